/*
 * Holds the shared network constants: the API base addresses, the HTTP header names, the keys used
 * in request and response maps, the result codes and the value codes. TRANSACTION_ID_FORMAT is a
 * shared, non-final SimpleDateFormat with the pattern yyyyMMddHHmmssSSS, which gives 4+2+2+2+2+2+3
 * = 17 digits down to milliseconds in the default locale. Each value is the exact string used on
 * the wire, so changing one changes what is sent or matched, not just the Java name. Many values
 * repeat under different constants (see the notes below), so a value should be compared through
 * the constant for its own key.
 */
package com.dormefen.app.network;

import java.text.SimpleDateFormat;

/**
 * Has only static members and no constructor of its own, so it is used through its fields and
 * never instantiated by design.
 */
public class CNetConst {

    //--------------------------------------------------------
    // BASE URL
    //--------------------------------------------------------
    public static final String API_BASE_URL_PROD    = "https://api.example/";
    /**
     * An alternative to the production address; it takes effect only when assigned to
     * API_BASE_URL.
     */
    public static final String API_BASE_URL_STG     = "https://api-staging.example/";
    /**
     * This one uses plain http with a port, unlike the other two addresses.
     */
    public static final String API_BASE_URL_TEST    = "http://203.0.113.10:8080/";

    /**
     * It is the only base address that is not final, so it can be reassigned at runtime. It starts
     * as the production address, and code that reads it before any reassignment gets that value.
     */
    public static String API_BASE_URL = CNetConst.API_BASE_URL_PROD;

    //--------------------------------------------------------
    // HTTP HEADER ITEM
    //--------------------------------------------------------
    public static final String HEADER_DEVICE_ID                 = "DEVICE_ID";
    public static final String HEADER_SESSION_ID                = "SESSION_ID";
    public static final String HEADER_TRANSACTION_ID            = "TRANSACTION_ID";
    /**
     * The constant name says LANGUAGE_CODE, but the header is sent as LANG.
     */
    public static final String HEADER_LANGUAGE_CODE             = "LANG";
    public static final String HEADER_CONTENT_TYPE              = "Content-Type";
    public static final String HEADER_APP_VERSION               = "APP_VERSION";
    public static final String HEADER_DEVICE_TYPE               = "DEVICE_TYPE";

    /**
     * This is the same one-letter literal as VALUE_APP_TYPE_A and VALUE_POST_TYPE_ALL, so a bare
     * "A" cannot tell these meanings apart.
     */
    public static final String DEVICE_TYPE_ANDROID              = "A";
    /**
     * The value sent under HEADER_CONTENT_TYPE.
     */
    public static final String CONTENT_TYPE_APP_JSON            = "application/json";

    //--------------------------------------------------------
    // ENCRYPT ITEM
    //--------------------------------------------------------
    public static final String KEY_ENCRYPT_DATA                 = "ENCRYPT_DATA";

    //--------------------------------------------------------
    // PARAM ITEM KEY
    //--------------------------------------------------------
    public static final String KEY_SESSION_ID                   = "SESSION_ID";

    /**
     * The request parameter keys below are bare upper-case names, the same style as the header
     * names.
     */
    public static final String KEY_DEVICE_ID                    = "DEVICE_ID";
    public static final String KEY_DEVICE_TYPE                  = "DEVICE_TYPE";
    public static final String KEY_OS_VERSION                   = "OS_VERSION";
    public static final String KEY_APP_VERSION                  = "APP_VERSION";
    public static final String KEY_DEVICE_MODEL                 = "DEVICE_MODEL";
    public static final String KEY_TIMEZONE                     = "TIMEZONE";
    public static final String KEY_PACKAGE_NAME                 = "PACKAGE_NAME";
    /**
     * PAGE_NO and ROW_COUNT are the two paging keys, and the response key TOTAL_COUNT pairs with
     * them.
     */
    public static final String KEY_PAGE_NO                      = "PAGE_NO";
    public static final String KEY_ROW_COUNT                    = "ROW_COUNT";

    //--------------------------------------------------------
    // RESPONSE ITEM KEY
    //--------------------------------------------------------
    public static final String KEY_RESULT_CODE                  = "RESULT_CODE";
    /**
     * This key is read together with KEY_RESULT_CODE, which holds one of the RESULT_CODE_* values.
     */
    public static final String KEY_RESULT_MESSAGE               = "RESULT_MESSAGE";
    public static final String KEY_RESULT_TYPE                  = "RESULT_TYPE";
    /**
     * Keys ending in _YN take VALUE_Y or VALUE_N.
     */
    public static final String KEY_DEVICE_CHANGE_YN             = "DEVICE_CHANGE_YN";
    public static final String KEY_ACTIVITY_SCORE               = "ACTIVITY_SCORE";
    /**
     * The list key is the single-score key with a _LIST suffix, which is the same naming used for
     * MDN_LIST and TAG_LIST.
     */
    public static final String KEY_ACTIVITY_SCORE_LIST          = "ACTIVITY_SCORE_LIST";

    public static final String KEY_APP_TYPE                     = "APP_TYPE";
    public static final String KEY_GENERAL_YN                   = "GENERAL_YN";
    public static final String KEY_TOTAL_COUNT                  = "TOTAL_COUNT";

    /**
     * The token key and its secret key are separate entries with distinct strings.
     */
    public static final String KEY_ACCESS_TOKEN                 = "ACCESS_TOKEN";
    public static final String KEY_ACCESS_TOKEN_SECRET          = "ACCESS_TOKEN_SECRET";

    //--------------------------------------------------------
    // VALUE / CODE
    //--------------------------------------------------------
    public static final String VALUE_Y = "Y";
    /**
     * "N" is the only negative flag value defined here, paired with VALUE_Y.
     */
    public static final String VALUE_N = "N";
    /**
     * A word value, unlike the one-letter flags above it.
     */
    public static final String VALUE_DEFAULT = "DEFAULT";

    /**
     * The app type values are single letters that overlap other one-letter codes in this class.
     */
    public static final String VALUE_APP_TYPE_A                 = "A";
    public static final String VALUE_APP_TYPE_S                 = "S";

    /**
     * Success is the string "0", while every other result code is a word, so results must be
     * compared as strings and not parsed as numbers.
     */
    public static final String RESULT_CODE_SUCCESS              = "0";
    public static final String RESULT_CODE_SYSTEM_INSPECT       = "SYSTEM_INSPECT";
    public static final String RESULT_CODE_GENERAL_DECLINE      = "GENERAL_DECLINE";
    public static final String RESULT_CODE_ALREADY_USER         = "ALREADY_USER";
    public static final String RESULT_CODE_OVERLAP_MDN          = "OVERLAP_MDN";
    public static final String RESULT_CODE_INVALID_MDN          = "INVALID_MDN";
    public static final String RESULT_CODE_INVALID_AGREEMENT    = "INVALID_AGREEMENT";
    public static final String RESULT_CODE_INVALID_USER         = "INVALID_USER";
    /**
     * INVALID_USER3 is its own code and is distinct from INVALID_USER.
     */
    public static final String RESULT_CODE_INVALID_USER3        = "INVALID_USER3";
    public static final String RESULT_CODE_LOCKED_SEND_SMS      = "LOCKED_SEND_SMS";
    /**
     * INVALID_PW and INVALID_PASSWORD are separate codes, and a check for one does not match the
     * other.
     */
    public static final String RESULT_CODE_INVALID_PW           = "INVALID_PW";
    public static final String RESULT_CODE_INVALID_AUTH_NUM     = "INVALID_AUTH_NUM";
    public static final String RESULT_CODE_UPGRADE_USER         = "UPGRADE_USER";
    public static final String RESULT_CODE_INVALID_BAN_WORD     = "INVALID_BAN_WORD";
    public static final String RESULT_CODE_INVALID_USER_NAME    = "INVALID_USER_NAME";
    public static final String RESULT_CODE_LINKAGE_ERROR        = "LINKAGE_ERROR";
    public static final String RESULT_CODE_EXPIRED_SESSION      = "EXPIRED_SESSION";
    public static final String RESULT_CODE_NOT_EXIST_CUSTOMER   = "NOT_EXIST_CUSTOMER";
    /**
     * It is the longest code name in the list and is matched exactly like the others.
     */
    public static final String RESULT_CODE_PASSWORD_FAIL_COUNT_OVER = "PASSWORD_FAIL_COUNT_OVER";
    public static final String RESULT_CODE_INVALID_PASSWORD     = "INVALID_PASSWORD";
    public static final String RESULT_CODE_ACCOUNT_ON_HOLD     = "ACCOUNT_ON_HOLD";
    public static final String RESULT_CODE_NO_SELF_RECOMMEND    = "NO_SELF_RECOMMEND";
    /**
     * Like the others it is a word code, distinct from INCORRECT-style variants.
     */
    public static final String RESULT_CODE_INCORRECT_PAYMENT_PASSWORD = "INCORRECT_PAYMENT_PASSWORD";

    //--------------------------------------------------------
    // API Field Data Format
    //--------------------------------------------------------
    public static SimpleDateFormat TRANSACTION_ID_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    //--------------------------------------------------------
    // USER DATA KEY
    //--------------------------------------------------------
    public static final String KEY_MDN                          = "MDN";
    /**
     * The list key is the single-value key with a _LIST suffix.
     */
    public static final String KEY_MDN_LIST                     = "MDN_LIST";
    public static final String KEY_EMAIL                        = "EMAIL";
    public static final String KEY_CUSTOMER_ID                  = "CUSTOMER_ID";
    public static final String KEY_CUSTOMER_LATITUDE            = "CUSTOMER_LATITUDE";
    public static final String KEY_CUSTOMER_LONGITUDE           = "CUSTOMER_LONGITUDE";
    public static final String KEY_RECOMMEND_ID                 = "RECOMMEND_ID";
    /**
     * Each _YN key from here to APP_LOCK_YN and ACCOUNT_LINK_YN expects VALUE_Y or VALUE_N.
     */
    public static final String KEY_CUSTOMER_MDN_YN              = "CUSTOMER_MDN_YN";
    public static final String KEY_EXIST_PAY_PASSWORD_YN        = "EXIST_PAY_PASSWORD_YN";
    public static final String KEY_APP_CLOSE_YN                 = "APP_CLOSE_YN";
    public static final String KEY_APP_LOCK_YN                  = "APP_LOCK_YN";
    public static final String KEY_ACCOUNT_LINK_YN              = "ACCOUNT_LINK_YN";
    public static final String KEY_WALLET_ADDRESS               = "WALLET_ADDRESS";
    public static final String KEY_PROFILE_NAME                 = "PROFILE_NAME";
    public static final String KEY_LAST_JOIN_DATE               = "LAST_JOIN_DATE";
    public static final String KEY_LOST_PW_TYPE                 = "LOST_PW_TYPE";
    /**
     * The order number key, kept apart from the card and payment keys further down.
     */
    public static final String KEY_ORDER_NO                     = "ORDER_NO";

    /**
     * These three keys go together: the new version string, a Y/N force flag and the URL to update
     * from.
     */
    public static final String KEY_NEW_APP_VERSION              = "NEW_APP_VERSION";
    public static final String KEY_FORCE_UPDATE_YN              = "FORCE_UPDATE_YN";
    public static final String KEY_UPDATE_URL                   = "UPDATE_URL";
    public static final String KEY_POST_LIST                    = "POST_LIST";

    /**
     * The two-digit codes "01" to "03" use the same literals as VALUE_LOST_PW_TYPE_* and
     * VALUE_THANK_TYPE_*, so what "01" means depends on the key it is stored under.
     */
    public static final String VALUE_CUSTOMER_USER_ASSOCIATE    = "01";
    public static final String VALUE_CUSTOMER_USER_REGULAR      = "02";
    public static final String VALUE_CUSTOMER_BIZ               = "03";

    /**
     * This value and "02" below go under KEY_LOST_PW_TYPE, going by the shared name.
     */
    public static final String VALUE_LOST_PW_TYPE_ACCOUNT       = "01";
    public static final String VALUE_LOST_PW_TYPE_PAYMENT       = "02";
    /**
     * Unlike its two siblings, this value is a word equal to its own name rather than a two-digit
     * code.
     */
    public static final String VALUE_LOST_PW_TYPE_PAYMENT_RESULT = "LOST_PW_TYPE_PAYMENT_RESULT";

    //--------------------------------------------------------
    // MEDIA ITEM KEY
    //--------------------------------------------------------
    public static final String KEY_MEDIA_LIST                   = "MEDIA_LIST";
    /**
     * Media and post fields follow. Keys in this group with a _LIST suffix hold collections, and
     * the rest hold single values.
     */
    public static final String KEY_POST_ID                      = "POST_ID";
    public static final String KEY_POST_TYPE                    = "POST_TYPE";
    public static final String KEY_HIDDEN_YN                    = "HIDDEN_YN";
    public static final String KEY_DISPLAY_YN                   = "DISPLAY_YN";
    public static final String KEY_TAG_LIST                     = "TAG_LIST";
    public static final String KEY_TAG_NAME                     = "TAG_NAME";
    public static final String KEY_IMAGE_URL                    = "IMAGE_URL";
    public static final String KEY_TITLE                        = "TITLE";
    public static final String KEY_SHOOTING_MESSAGE             = "SHOOTING_MESSAGE";
    public static final String KEY_INTRODUCTION                 = "INTRODUCTION";
    public static final String KEY_PROPERTY_ID                  = "PROPERTY_ID";
    /**
     * The constant name repeats KEY, but the value sent is PROPERTY_ID_LIST.
     */
    public static final String KEY_KEY_PROPERTY_ID_LIST         = "PROPERTY_ID_LIST";
    public static final String KEY_XPT                          = "XPT";
    /**
     * Height and width are separate keys and always come as a pair.
     */
    public static final String KEY_MEDIA_HEIGHT                 = "MEDIA_HEIGHT";
    public static final String KEY_MEDIA_WIDTH                  = "MEDIA_WIDTH";
    public static final String KEY_THUMBNAIL_URL                = "THUMBNAIL_URL";
    public static final String KEY_MOVIE_URL                    = "MOVIE_URL";

    /**
     * The same string as VALUE_CODE_CATEGORY_CODE; one is used as a field key and the other as a
     * code value.
     */
    public static final String KEY_CATEGORY_CODE                = "CATEGORY_CODE";
    public static final String KEY_SOCIAL_LIST                  = "SOCIAL_LIST";
    public static final String KEY_CUSTOMER_TYPE                = "CUSTOMER_TYPE";
    public static final String KEY_LAST_POST_ID                 = "LAST_POST_ID";

    /**
     * The post types are single letters. "A" for all is the same literal as DEVICE_TYPE_ANDROID
     * and VALUE_APP_TYPE_A.
     */
    public static final String VALUE_POST_TYPE_LIVESTREAM       = "L";
    public static final String VALUE_POST_TYPE_PHOTO            = "P";
    public static final String VALUE_POST_TYPE_VIDEO            = "V";
    public static final String VALUE_POST_TYPE_GIFT             = "G";
    public static final String VALUE_POST_TYPE_ALL              = "A";

    public static final String VALUE_PROPERTY_ID_ET01           = "ET01";
    public static final String VALUE_PROPERTY_ID_ET02           = "ET02";
    public static final String VALUE_PROPERTY_ID_ET03           = "ET03";

    /**
     * The social ID and social type keys come as a pair.
     */
    public static final String KEY_SOCIAL_ID                    = "SOCIAL_ID";
    public static final String KEY_SOCIAL_TYPE                  = "SOCIAL_TYPE";

    //--------------------------------------------------------
    // ETC ITEM KEY
    //--------------------------------------------------------
    public static final String VALUE_CODE_CATEGORY_CODE         = "CATEGORY_CODE";

    /**
     * The code list keys: the list, each item's value and its description.
     */
    public static final String KEY_CODE_LIST                    = "CODE_LIST";
    public static final String KEY_CODE_VALUE                   = "CODE_VALUE";
    public static final String KEY_M_CODE                       = "M_CODE";
    public static final String KEY_CODE_DESC                    = "CODE_DESC";
    /**
     * The notice fields, which sit beside the NOTICE_TITLE and NOTICE_CONTENTS keys further down.
     */
    public static final String KEY_NOTICE_LINK_URL              = "NOTICE_LINK_URL";
    public static final String KEY_MAIN_IMAGE_URL               = "MAIN_IMAGE_URL";
    public static final String KEY_MAIN_NOTICE_YN               = "MAIN_NOTICE_YN";
    public static final String KEY_PRODUCT_URL                  = "PRODUCT_URL";
    public static final String KEY_POST_YN                      = "POST_YN";
    public static final String KEY_NOTICE_TITLE                 = "NOTICE_TITLE";
    public static final String KEY_NOTICE_CONTENTS              = "NOTICE_CONTENTS";

    /**
     * The same string as KEY_DIAL_CODE below, the same pattern as the two CATEGORY_CODE constants.
     */
    public static final String VALUE_CODE_DIAL_CODE             = "DIAL_CODE";
    public static final String KEY_DIAL_CODE                    = "DIAL_CODE";

    //--------------------------------------------------------
    // CARD ITEM KEY
    //--------------------------------------------------------
    public static final String KEY_CARD_ID                      = "CARD_ID";
    /**
     * Thank-you card fields. The type key takes VALUE_THANK_TYPE_TEXT or VALUE_THANK_TYPE_VIDEO.
     */
    public static final String KEY_CARD_THANK_TYPE              = "CARD_THANK_TYPE";
    public static final String KEY_CARD_THANK_THUMBNAIL_URL     = "CARD_THANK_THUMBNAIL_URL";
    public static final String KEY_CARD_THANK_IMAGE_URL         = "CARD_THANK_IMAGE_URL";
    public static final String KEY_CARD_THANK_MESSAGE           = "CARD_THANK_MESSAGE";
    /**
     * Store payment fields: the approval ID, the purchase token, the payment date, the currency,
     * the amount and the time.
     */
    public static final String KEY_STORE_APPROVAL_ID            = "STORE_APPROVAL_ID";
    public static final String KEY_PURCHASE_TOKEN               = "PURCHASE_TOKEN";
    public static final String KEY_STORE_PAYMENT_DATE           = "STORE_PAYMENT_DATE";
    public static final String KEY_CURRENCY_CODE                = "CURRENCY_CODE";
    public static final String KEY_PAYMENT_AMOUNT               = "PAYMENT_AMOUNT";
    /**
     * The key under which a payment password is carried.
     */
    public static final String KEY_PAYMENT_PASSWORD             = "PAYMENT_PASSWORD";
    public static final String KEY_PAYMENT_TIME                 = "PAYMENT_TIME";

    public static final String VALUE_THANK_TYPE_TEXT            = "01";         // 텍스트
    public static final String VALUE_THANK_TYPE_VIDEO           = "02";         // 영상

    //--------------------------------------------------------
    // GIFT ITEM KEY
    //--------------------------------------------------------
    public static final String KEY_CONTENTS                     = "CONTENTS";
    /**
     * A Y/N flag key within the gift group.
     */
    public static final String KEY_PRODUCT_YN                   = "PRODUCT_YN";

    //--------------------------------------------------------
    // Shopping item Key
    //--------------------------------------------------------
    public static final String KEY_PRODUCT_LIST                 = "PRODUCT_LIST";
    /**
     * The product fields: ID, price, description and name.
     */
    public static final String KEY_PRODUCT_ID                   = "PRODUCT_ID";
    public static final String KEY_PRODUCT_PRICE                = "PRODUCT_PRICE";
    public static final String KEY_PRODUCT_DESC                 = "PRODUCT_DESC";
    public static final String KEY_PRODUCT_NAME                 = "PRODUCT_NAME";

    //--------------------------------------------------------
    // LIVE STREAMING item key
    //--------------------------------------------------------
    public static final String KEY_IMAGE_URL1                   = "IMAGE_URL1";
    /**
     * The three numbered image keys continue the IMAGE_URL1 pattern.
     */
    public static final String KEY_IMAGE_URL2                   = "IMAGE_URL2";
    public static final String KEY_IMAGE_URL3                   = "IMAGE_URL3";
    public static final String KEY_GIFT_ID                      = "GIFT_ID";

    /**
     * The device token key, kept apart from KEY_DEVICE_ID.
     */
    public static final String KEY_DEVICE_TOKEN                 = "DEVICE_TOKEN";

    //--------------------------------------------------------
    // Profile Key
    //--------------------------------------------------------
    public static final String KEY_PROFILE_IMAGE_URL            = "PROFILE_IMAGE_URL";
}

/*
 * Builds the encrypted profile update payload. Both constructors write name, introduction and
 * shooting message unconditionally, then apply the same rule to the profile and background image
 * URLs: null or empty omits the key, while the literal DEFAULT sends it as an empty string. The
 * longer constructor also sends thank-card settings, and either one stores only the SeedCbcCipher
 * result in ENCRYPT_DATA.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 회원정보 변경하기 위해 서버에 전송하는 데이터
 */
public class RequestCustomerInfoChange {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCustomerInfoChange(String customerName,
                                     String introduction,
                                     String navigationMessage,
                                     String profileImageUrl,
                                     String backgroundImageUrl) {

        JsonObject object = new JsonObject();
        object.addProperty("PROFILE_NAME", customerName);
        object.addProperty("INTRODUCTION", introduction);
        object.addProperty("SHOOTING_MESSAGE", navigationMessage);

        // Example: null omits PROFILE_IMAGE_URL, "DEFAULT" sends PROFILE_IMAGE_URL as an empty
        // string, "" omits it, and any other text is sent as given.
        if(profileImageUrl != null) {
            if(profileImageUrl.equals("DEFAULT")) {
                object.addProperty("PROFILE_IMAGE_URL", "");
            }else {
                if(!profileImageUrl.equals("")) object.addProperty("PROFILE_IMAGE_URL", profileImageUrl);
            }
        }

        // The background image follows the same rule but is sent under MAIN_IMAGE_URL.
        if(backgroundImageUrl != null) {
            if(backgroundImageUrl.equals("DEFAULT")) {
                object.addProperty("MAIN_IMAGE_URL", "");
            }else {
                if(!backgroundImageUrl.equals("")) object.addProperty("MAIN_IMAGE_URL", backgroundImageUrl);
            }
        }

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }

    /**
     * Same steps as the five-argument constructor, plus thank-card fields chosen by cardThankType.
     */
    public RequestCustomerInfoChange(String customerName,
                                     String introduction,
                                     String navigationMessage,
                                     String profileImageUrl,
                                     String backgroundImageUrl,
                                     String cardThankType,
                                     String cardThankScript,
                                     String cardThankThumbUrl,
                                     String cardThankImageUrl) {

        JsonObject object = new JsonObject();
        object.addProperty("PROFILE_NAME", customerName);
        object.addProperty("INTRODUCTION", introduction);
        object.addProperty("SHOOTING_MESSAGE", navigationMessage);

        if(profileImageUrl != null) {
            if(profileImageUrl.equals("DEFAULT")) {
                object.addProperty("PROFILE_IMAGE_URL", "");
            }else {
                if(!profileImageUrl.equals("")) object.addProperty("PROFILE_IMAGE_URL", profileImageUrl);
            }
        }

        if(backgroundImageUrl != null) {
            if(backgroundImageUrl.equals("DEFAULT")) {
                object.addProperty("MAIN_IMAGE_URL", "");
            }else {
                if(!backgroundImageUrl.equals("")) object.addProperty("MAIN_IMAGE_URL", backgroundImageUrl);
            }
        }

        // With a null type no card field is sent at all, even if a script or URLs are given. Type
        // 02 sends the thumbnail and image URLs; any other value sends only the script as
        // CARD_THANK_MESSAGE.
        if(cardThankType != null) {
            object.addProperty("CARD_THANK_TYPE", cardThankType);

            /* 이미지 */
            if("02".equals(cardThankType)){
                // Each card URL is still skipped when null, so type 02 with no URLs sends only
                // CARD_THANK_TYPE.
                if(cardThankThumbUrl != null) object.addProperty("CARD_THANK_THUMBNAIL_URL", cardThankThumbUrl);
                if(cardThankImageUrl != null) object.addProperty("CARD_THANK_IMAGE_URL", cardThankImageUrl);

            /* 텍스트 */
            }else {
                if(cardThankScript != null) object.addProperty("CARD_THANK_MESSAGE", cardThankScript);
            }
        }

        String customerData = object.toString();
        // If encryption fails the error is logged and ENCRYPT_DATA stays null.
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

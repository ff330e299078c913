/*
 * Holds the app-wide settings shared by screens, uploads and the WebView: server and storage
 * hosts, URL paths, intent extra keys, action strings, request and result codes, and storage keys.
 * Most members are compile-time constants. The server, market, bucket, storage-host, Ethereum-node
 * and video-limit fields are mutable statics, and GlobalApplication.setServerUrl overwrites
 * several of them at startup. The full page URLs are built from URL_SERVER plus a path only once,
 * when the class loads. They therefore go stale when URL_SERVER changes and must be rebuilt by
 * whoever changes it, as setServerUrl does.
 */
package com.dormefen.app;

public class Const {
    // 런타임 데이터 - URL, 마켓 정보
    public static String URL_SERVER = Const.URL_SERVER_PROD;
    public static String USE_MARKET = Const.USE_MARKET_GOOGLE;
    /**
     * These defaults equal BUCKET_NAME_IMAGE_PRD and BUCKET_NAME_VIDEO_PRD, and setServerUrl
     * reassigns both from those constants anyway.
     */
    public static String BUCKET_NAME_IMAGE = "s3-sample-sns-prd-image";
    public static String BUCKET_NAME_VIDEO = "s3-sample-sns-prd-video";
    /**
     * Base hosts for stored images and videos. setServerUrl replaces them with the override server
     * plus the bucket name and a slash when the dormefen.server property is set.
     */
    public static String URL_AWS_SERVER_IMAGE = Const.URL_SERVER_IMAGE_PRD;
    public static String URL_AWS_SERVER_VIDEO = Const.URL_SERVER_VIDEO_PRD;
    // The Ethereum node (JSON-RPC) that takes the cold wallet's signed transfers
    public static String URL_ETH_NODE = "https://eth-node.sample.example/";

    // 접속하는 마켓에 따라(구글, 삼성)
    public static final String USE_MARKET_GOOGLE = "USE_MARKET_GOOGLE";
    public static final String USE_MARKET_SAMSUNG = "USE_MARKET_SAMSUNG";

    // 테스트 모드인경우 테스트 메뉴가 보인다.
    public static boolean IS_TEST_MODE = false;
    /**
     * Durations in milliseconds, each a little longer than its name says: 31000 for 30 s, 62000
     * (60000 + 2000) for 1 min and 195000 (180000 + 15000) for 3 min.
     */
    public final static int TIME_30_SEC = 31000;
    public final static int TIME_1_MIN = 60000 + 2000;
    public final static int TIME_3_MIN = 180000 + 15000;

    /**
     * An empty array; with length zero, any loop over it does nothing.
     */
    public static final String[] URL_POP_LIST = new String[] {};

    //웹 서버 URL
    public static final String URL_SERVER_TEST = "http://203.0.113.10:8080/";
    public static final String URL_SERVER_STG = "https://web-stg.sample.example/";
    public static final String URL_SERVER_PROD = "https://web.sample.example/";
    /**
     * Relative paths with no leading slash, joined to URL_SERVER, which supplies the slash; for
     * example, the main page is URL_SERVER_PROD followed by web/index.
     */
    public static final String URL_MAIN_SUB = "web/index";                                             //메인
    public static final String URL_FEED_SUB = "web/main/mainPostList";                                             //피드 메인
    public static final String URL_RANKING_SUB = "web/reward/rankingMainView";                                             //랭킹 메인
    public static final String URL_WALLET_SUB = "web/wallet/walletMoneyInfo";                                               //지갑 메인
    public static final String URL_PROFILE_SUB = "web/customer/customerInfoView";                                           //프로필 메인
    public static final String URL_LOST_PW_AUTH_MDN_SUB = "web/setting/lostPwAuthNumberSendMain";               //비밀번호 찾기-팝업닫힌후 복귀주소

    // 서버 주소 + 하위 경로
    public static String URL_MAIN = Const.URL_SERVER + URL_MAIN_SUB;
    public static String URL_FEED = Const.URL_SERVER + URL_FEED_SUB;
    public static String URL_RANKING = Const.URL_SERVER + URL_RANKING_SUB;
    public static String URL_WALLET = Const.URL_SERVER + URL_WALLET_SUB;
    public static String URL_PROFILE = Const.URL_SERVER + URL_PROFILE_SUB;
    public static String URL_LOST_PW_AUTH_MDN = Const.URL_SERVER + URL_LOST_PW_AUTH_MDN_SUB;


    //이미지 소스경로
    public static final String URL_SERVER_IMAGE_STG = "https://image-stg.sample.example/";
    public static final String URL_SERVER_IMAGE_PRD = "https://image-prd.sample.example/";
    public static final String URL_SERVER_VIDEO_STG = "https://video-stg.sample.example/";
    public static final String URL_SERVER_VIDEO_PRD = "https://video-prd.sample.example/";

    /**
     * Folder prefixes, each ending in a slash so that a file name can follow directly.
     */
    public static final String URL_AWS_SERVER_THUMBNAIL_FOLDER = "thumbnail/";
    public static final String URL_AWS_SERVER_CARD_IMAGE_FOLDER = "card/";

    public static final String URL_AWS_SERVER_PROFILE_FOLDER = "profile/";
    public static final String URL_AWS_SERVER_IMAGE_FOLDER = "post/";
    public static final String URL_AWS_SERVER_VIDEO_FOLDER = "original/";
    public static final String URL_AWS_SERVER_CONVERT_FOLDER = "convert/";
    public static final String URL_AWS_SERVER_VIDEO_DOWNLOAD_FOLDER = "download/";

    /**
     * Bucket names per stage; the _PRD values equal the defaults of BUCKET_NAME_IMAGE and
     * BUCKET_NAME_VIDEO above.
     */
    public static final String BUCKET_NAME_IMAGE_STG = "s3-sample-sns-stg-image";
    public static final String BUCKET_NAME_IMAGE_PRD = "s3-sample-sns-prd-image";
    public static final String BUCKET_NAME_VIDEO_STG = "s3-sample-sns-stg-video";
    public static final String BUCKET_NAME_VIDEO_PRD = "s3-sample-sns-prd-video";

    public static final String URL_SCHEME = "dormefen://";
    public static final String URL_SCHEME_PERSONAL_CARD = URL_SCHEME+"card";
    public static final String URL_SCHEME_POST = URL_SCHEME+"post";
    public static final String URL_SCHEME_POST_DETAIL = URL_SCHEME+"postDetail";


    // 확장자 이름
    public static final String VALUE_EXTENSION_JPG_DOT = ".jpg";
    public static final String VALUE_EXTENSION_JPG = "jpg";

    public static final String VALUE_EXTENSION_JPEG_DOT = ".jpeg";
    public static final String VALUE_EXTENSION_JPEG = "jpeg";

    public static final String VALUE_EXTENSION_GIF_DOT = ".gif";
    public static final String VALUE_EXTENSION_GIF = "gif";

    public static final String VALUE_EXTENSION_PNG_DOT = ".png";
    public static final String VALUE_EXTENSION_PNG = "png";

    public static final String VALUE_EXTENSION_WEBP = "webp";

    public static final String FILE_EXTENSION_THUMBNAIL = "0000000.jpg";
    public static final String FILE_EXTENSION_VIDEO = "mp4";

    //기본
    public static final int DEFAULT_VIDEO_DURATION = 180;                            // 게시물 등록시 동영상 길이 제한

    //커스터마이징
    public static final int DEFAULT_TAG_INPUT_COUNT = 30;                            // 게시물 등록시 최대 태그 입력 개수

    //값
    public static final String VALUE_LANGUAGE_CODE_KOREA = "ko";
    public static final String VALUE_LANGUAGE_CODE_FRANCE = "fr";
    public static final String VALUE_LANGUAGE_CODE_GERMANY = "de";
    public static final String VALUE_LANGUAGE_CODE_JAPANESE = "ja";
    public static final String VALUE_LANGUAGE_CODE_SPAIN = "es";

    public static final String DEFAULT_LANGUAGE_CODE = "en";

    public static final String VALUE_GOOGLE = "GO";
    public static final String VALUE_FACEBOOK = "FA";
    public static final String VALUE_TWITTER = "TW";
    public static final String VALUE_KAKAO = "KA";


    //동영상 최대 길이(ms)
    public static int MAX_POST_VIDEO_DURATION = Const.TIME_1_MIN;               //게시물에 대한 최대 동영상 길이
    public static int MAX_GIFT_VIDEO_DURATION = Const.TIME_3_MIN;               //소개영상, 선물카드영상에서 사용하는 동영상 길이



    // 게시물 등록시 이미지 사이즈 구분
    public static final int DEFAULT_WIDTH_POST = 780;
    public static final int DEFAULT_WIDTH_THUMBNAIL = 300;


    // 다른 화면간 데이터 전달을 위하여
    public static final String EXTRA_SNS_TYPE = "EXTRA_SNS_TYPE";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_PROFILE_TYPE = "EXTRA_PROFILE_TYPE";
    public static final String EXTRA_REG_TYPE = "EXTRA_REG_TYPE";
    public static final String EXTRA_POST_TYPE = "EXTRA_POST_TYPE";
    public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    public static final String EXTRA_CARD_IMAGE_URL = "EXTRA_CARD_IMAGE_URL";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_VIDEO_THUMBNAIL = "EXTRA_VIDEO_THUMBNAIL";
    public static final String EXTRA_VIDEO_URL = "EXTRA_VIDEO_URL";
    public static final String EXTRA_CARD_VIDEO_ORIGINAL_URL = "EXTRA_CARD_VIDEO_ORIGINAL_URL";
    public static final String EXTRA_CARD_VIDEO_THUMNAIL_URL = "EXTRA_CARD_VIDEO_THUMNAIL_URL";
    public static final String EXTRA_CARD_VIDEO_CONVERT_URL = "EXTRA_CARD_VIDEO_CONVERT_URL";
    public static final String EXTRA_CARD_VIDEO_URL = "EXTRA_CARD_VIDEO_URL";
    public static final String EXTRA_CARD_FILE_TYPE = "EXTRA_CARD_FILE_TYPE";
    public static final String EXTRA_CARD_ID = "EXTRA_CARD_ID";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_MEDIA_LIST = "EXTRA_MEDIA_LIST";
    public static final String EXTRA_MEDIA_HASH_TAG = "EXTRA_MEDIA_HASH_TAG";
    public static final String EXTRA_MEDIA_CONTENTS = "EXTRA_MEDIA_CONTENTS";
    public static final String EXTRA_RESULT_TYPE = "EXTRA_RESULT_TYPE";
    public static final String EXTRA_PREVIEW_TYPE = "EXTRA_PREVIEW_TYPE";
    public static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";
    public static final String EXTRA_PRODUCT_LIST = "EXTRA_PRODUCT_LIST";
    public static final String EXTRA_POST_ID = "EXTRA_POST_ID";
    public static final String EXTRA_GIFT_ID = "EXTRA_GIFT_ID";
    public static final String EXTRA_WIDTH = "EXTRA_WIDTH";
    public static final String EXTRA_THRESHOLD = "EXTRA_THRESHOLD";
    public static final String EXTRA_HEIGHT_TYPE = "heightType";
    public static final String EXTRA_HIDDEN_YN = "EXTRA_HIDDEN_YN";
    public static final String EXTRA_FOLLOW_LIST = "EXTRA_FOLLOW_LIST";
    public static final String EXTRA_FRIEND_LIST = "EXTRA_FRIEND_LIST";
    public static final String EXTRA_CUSTOMER_ID = "EXTRA_CUSTOMER_ID";
    public static final String EXTRA_RECOMMEND_LIST = "EXTRA_RECOMMEND_LIST";
    public static final String EXTRA_FILTER = "EXTRA_FILTER";

    public static final String EXTRA_DIAL_CODE = "EXTRA_DIAL_CODE";
    public static final String EXTRA_DIAL_NUMBER = "EXTRA_DIAL_NUMBER";
    public static final String EXTRA_COUNTRY_NAME = "EXTRA_COUNTRY_NAME";

    public static final String EXTRA_LOST_PW_TYPE = "EXTRA_LOST_PW_TYPE";
    public static final String EXTRA_CHECK_PW = "EXTRA_CHECK_PW";

    /**
     * Media type codes: P for picture and V for video.
     */
    public static final String VALUE_PICTURE = "P";
    public static final String VALUE_VIDEO = "V";

    /**
     * The request and result codes 9999, 10003 to 10014, 88880 and 88881 are all distinct, so a
     * result handler can branch on them without clashes.
     */
    public static final int REQUEST_RESULT_CODE_ADD_INFO = 9999;

    /**
     * PARAM_LANGUAGE and HEADER_LANGUAGE share the value lang, and PARAM_DEVICE_INFO and
     * HEADER_DEVICE_INFO share DEVICE_INFO. PARAM_CLOSE_Y and PARAM_NAVI_HIDE_Y each hold a whole
     * name=value pair rather than just a name.
     */
    public static final String PARAM_LANGUAGE = "lang";
    public static final String PARAM_CLOSE_PARAM = "closeParam";
    public static final String PARAM_CLOSE_Y = "closeYn=Y";
    public static final String PARAM_CLOSE_SCRIPT = "closeScript";
    public static final String PARAM_NAVI_HIDE_Y = "naviHide=Y";
    public static final String PARAM_DEVICE_INFO = "DEVICE_INFO";

    public static final String WEBVIEW_BRIDGE = "DormefenBridge";

    // 파라마터
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_PARAMS_URL_SCHEME = "params_url_scheme";

    /**
     * Action strings, each equal to its constant name; the video-update and posting ones form
     * start, completed and failed triples.
     */
    public static final String ACTION_MOVE_ALBUM_PAGE = "ACTION_MOVE_ALBUM_PAGE";
    public static final String ACTION_MOVE_CAMERA_PAGE = "ACTION_MOVE_CAMERA_PAGE";
    public static final String ACTION_NOTIFICATION_ALARM = "ACTION_NOTIFICATION_ALARM";
    public static final String ACTION_CHANGE_ALBUM_MENU = "ACTION_CHANGE_ALBUM_MENU";

    public static final String ACTION_UPDATE_VIDEO_START = "ACTION_UPDATE_VIDEO_START";
    public static final String ACTION_UPDATE_VIDEO_COMPLETED = "ACTION_UPDATE_VIDEO_COMPLETED";
    public static final String ACTION_UPDATE_VIDEO_FAILED = "ACTION_UPDATE_VIDEO_FAILED";
    public static final String ACTION_POSTING_START = "ACTION_POSTING_START";
    public static final String ACTION_POSTING_COMPLETED = "ACTION_POSTING_COMPLETED";
    public static final String ACTION_POSTING_FAILED = "ACTION_POSTING_FAILED";

    public static final String ACTION_STATE_FOREGROUND = "ACTION_STATE_FOREGROUND";

    // 요청 코드
    public static final int REQ_CODE_LOCAL_CAMERA = 10003;
    public static final int REQ_CODE_LOCAL_GALLERY = 10004;
    public static final int REQ_CODE_LOCAL_CAMERA_BG = 10005;
    public static final int REQ_CODE_LOCAL_GALLERY_BG = 10006;
    public static final int REQ_CODE_LOCAL_CAMERA_POST = 10007;
    public static final int REQ_CODE_CROP_IMAGE = 10008;
    public static final int REQ_CODE_LOCAL_CAMERA_VIDEO = 10009;
    public static final int REQ_CODE_LOCAL_GALLERY_VIDEO = 10010;
    public static final int REQ_CODE_LOCAL_CAMERA_VIDEO_INTRO = 10011;
    public static final int REQ_CODE_LOCAL_GALLERY_VIDEO_INTRO = 10012;
    public static final int REQ_CODE_LOCAL_CAMERA_VIDEO_GIFT = 10013;
    public static final int REQ_CODE_LOCAL_GALLERY_VIDEO_GIFT = 10014;


    public static final String TYPE_PREVIEW_POST = "TYPE_PREVIEW_POST";
    public static final String TYPE_PREVIEW_ALBUM = "TYPE_PREVIEW_ALBUM";

    // 이미지 업로드를 위한 폴더 경로
    public static final String FOLDER_UPLOAD = "/DCIM/dormefen/.upload";

    public static final int RESULT_CODE_FINISH = 88880;
    public static final int RESULT_CODE_BACK = 88881;

    /**
     * Registration mode strings, each equal to its constant name.
     */
    public static final String REG_TYPE_POST = "REG_TYPE_POST";
    public static final String REG_TYPE_CREATE_PRODUCT = "REG_TYPE_CREATE_PRODUCT";
    public static final String REG_TYPE_POST_PRODUCT = "REG_TYPE_POST_PRODUCT";
    public static final String REG_TYPE_ADD_PRODUCT_UPDATE = "REG_TYPE_ADD_PRODUCT_UPDATE";
    public static final String REG_TYPE_POST_PRODUCT_UPDATE = "REG_TYPE_POST_PRODUCT_UPDATE";
    public static final String REG_TYPE_POST_REPLY = "REG_TYPE_POST_REPLY";
    public static final String REG_TYPE_POST_UPDATE = "REG_TYPE_POST_UPDATE";

    public static final String TYPE_PROFILE_CHANGE = "TYPE_PROFILE_CHANGE";
    public static final String TYPE_PROFILE_ADD = "TYPE_PROFILE_ADD";
    /**
     * Two-digit string codes, so they compare as text: 01 and 1 are different values.
     */
    public static final String VALUE_GIFT_CARD_TYPE_INTRODUCTION_REGISTER = "01";      //소개 입력하기
    public static final String VALUE_GIFT_CARD_TYPE_GIFT_REGISTER = "02";               //선물 입력하기
    public static final String VALUE_GIFT_CARD_TYPE_INTRODUCTION_MODIFY = "03";         //소개 수정/삭제 하기
    public static final String VALUE_GIFT_CARD_TYPE_GIFT_MODIFY = "04";                 //선물 수정/삭제 하기

    //헤더
    public static final String HEADER_LANGUAGE = "lang";
    public static final String HEADER_DEVICE_INFO = "DEVICE_INFO";


    //notification
    public static final String NOTIFICATION_CHANNEL_ID = "noti";


    //storage key
    public static final String SP_KEY_IS_CHECK_LOCATION             = "SP_KEY_IS_CHECK_LOCATION";
    public static final String SP_KEY_LANGUAGE_CODE                 = "SP_KEY_LANGUAGE_CODE";
    public static final String SP_KEY_ETH_ADDRESS                   = "SP_KEY_ETH_ADDRESS";
    public static final String SP_KEY_SESSION_ID                    = "SP_KEY_SESSION_ID";
    public static final String SP_KEY_TOKEN                         = "SP_KEY_TOKEN";
    public static final String SP_KEY_REFERRER                      = "SP_KEY_REFERRER";
    public static final String SP_KEY_TUTORIAL_YN                   = "SP_KEY_TUTORIAL_YN";
    public static final String SP_KEY_TWITTER_POST_YN               = "SP_KEY_TWITTER_POST_YN";
    public static final String SP_KEY_READ_CONTACTS                 = "SP_KEY_READ_CONTACTS";
    public static final String SP_KEY_CONTACTS_LAST_UPDATE_TIME     = "SP_KEY_CONTACTS_LAST_UPDATE_TIME";
}

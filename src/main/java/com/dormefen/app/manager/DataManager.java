/*
 * Holds app-wide state in a single lazily created instance. Fields on the object keep values that
 * last only as long as the process, such as the customer ID, the category list, pending push or
 * deep-link parameters, gallery lists and the SNS profile. Settings that must survive a restart,
 * such as language, FCM token, session ID, permission flags, referrer and tutorial flags, are read
 * and written through SharedPrefManager under fixed keys. Push data arrives through setPushData
 * from the intent that the messaging service builds, or through setUrlSchemeData. It is then read
 * through the getters until clearPushData runs.
 */
package com.dormefen.app.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dormefen.app.VO.CommonCodeData;
import com.dormefen.app.media.model.GalleryAlbums;
import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.DeviceUtils;
import com.dormefen.app.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 어플리케이션 내에서 사용되는 공유 데이터를 관리하는 메니저
 */
public class DataManager {
    Context mContext;
    /**
     * The shared instance, created by the first getInstance call and reused afterwards.
     */
    static DataManager dataManager;
    private SharedPrefManager spm;
    private String customerId = "";             // 고객 ID(사용자 ID)
    /**
     * Customer type starts as "01" until setCustomerType changes it.
     */
    private String customerType = "01";
    private List<CommonCodeData> categoryList = new ArrayList<>();
    /**
     * An empty string in these push fields means no push or deep-link target is pending.
     */
    private String pushType = "";
    private String pushUrl = "";
    private String pushParam = "";
    private String paramCardId = "";
    private String paramGiftId = "";
    private String paramJsonString = "";
    private ArrayList<GalleryAlbums> albumList = new ArrayList<>();
    private ArrayList<GalleryData> photoList = new ArrayList<>();
    private String email = "";
    private String snsId = "";
    private String profileImgUrl = "";
    private String snsType = "";

    /**
     * 생성자
     * param  => context
     */
    DataManager(Context context) {
        mContext = context;
        spm = SharedPrefManager.getInstance(mContext);
    }

    /**
     * DataManager 인스턴스 생성 함수
     * param  => context
     */
    public static DataManager getInstance(Context context) {
        // Only the first caller's context is stored, and it is kept for the lifetime of the
        // instance; contexts passed on later calls are ignored.
        if (dataManager == null) {
            dataManager = new DataManager(context);
        }
        return dataManager;
    }

    /**
     * 저장되어 있는 언어 코드
     * return => language-code
     */
    public String getLanguageCode() {
        // When no code is stored yet, the device locale decides. For example, "ja" is stored and
        // returned as is, while "it" becomes "en". The check ignores case, so "JA" is kept in its
        // original casing.
        String languageCode = spm.getSharedValueByString("SP_KEY_LANGUAGE_CODE", "");
        if (languageCode.equals("")) {
            languageCode = DeviceUtils.getLocaleLanguage(mContext);
            if (!languageCode.equalsIgnoreCase("ko")
                    && !languageCode.equalsIgnoreCase("de")
                    && !languageCode.equalsIgnoreCase("fr")
                    && !languageCode.equalsIgnoreCase("es")
                    && !languageCode.equalsIgnoreCase("ja")
            ) {
                languageCode = "en";
                spm.setSharedValueByString("SP_KEY_LANGUAGE_CODE", "en");
            } else {
                spm.setSharedValueByString("SP_KEY_LANGUAGE_CODE", languageCode);
            }
        }
        return languageCode;
    }

    /**
     * 언어 코드 저장 함수
     * param  => language-code
     */
    public void setLanguageCode(String languageCode) {
        // Null or empty input leaves the stored code unchanged. Any unsupported code, for example
        // "zh", is saved as "en".
        if (languageCode == null) return;
        if (languageCode.equals("")) return;
        CLOG.debug("setLanguageCode()=" + languageCode);
        if (!languageCode.equalsIgnoreCase("ko")
                && !languageCode.equalsIgnoreCase("de")
                && !languageCode.equalsIgnoreCase("fr")
                && !languageCode.equalsIgnoreCase("es")
                && !languageCode.equalsIgnoreCase("ja")
        ) {
            spm.setSharedValueByString("SP_KEY_LANGUAGE_CODE", "en");
        } else {
            spm.setSharedValueByString("SP_KEY_LANGUAGE_CODE", languageCode);
        }
    }

    /**
     * 토큰 저장 함수
     * param  => token
     */
    public void setToken(String token) {
        if (token == null) return;
        if (token.equals("")) return;
        spm.setSharedValueByString("SP_KEY_TOKEN", token);
    }

    /**
     * 저장되어 있는 토큰
     * return => token
     */
    public String getToken() {
        // Returns the marker "EMPTY" when no token has been stored yet.
        return spm.getSharedValueByString("SP_KEY_TOKEN", "EMPTY");
    }

    /**
     * 세션 아이디 저장 함수
     * param  => sessionId
     */
    public void setSessionId(String sessionId) {
        // Unlike setToken, an empty session ID is stored, so passing "" clears the saved value.
        if (sessionId == null) return;
        spm.setSharedValueByString("SP_KEY_SESSION_ID", sessionId);
    }

    /**
     * 저장되어 있는 세션 아이디
     * return => sessionId
     */
    public String getSessionId() {
        return spm.getSharedValueByString("SP_KEY_SESSION_ID", "");
    }

    /**
     * 고객 ID (사용자 ID)
     * return => customerId
     */
    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public List<CommonCodeData> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CommonCodeData> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * 저장되어 있는 연락처 마지막 업데이트 시간
     * return => Long
     */
    public Long getContactsLastUpdateTime() {
        // Returns 0 when contacts have never been updated.
        return spm.getSharedValueByLong("SP_KEY_CONTACTS_LAST_UPDATE_TIME", 0L);
    }

    public void setContactsLastUpdateTime(Long time) {
        spm.setSharedValueByLong("SP_KEY_CONTACTS_LAST_UPDATE_TIME", time);
    }

    /**
     * 연락처 읽기 여부 저장 함수
     * param  => checked
     */
    public void setCheckReadContactsPermission(boolean isChecked) {
        spm.setSharedValueByBoolean("SP_KEY_READ_CONTACTS", isChecked);
    }

    /**
     * 저장되어 있는 연락처 읽기 여부
     * return => boolean
     */
    public boolean isCheckReadContactsPermission() {
        // Both permission flags read as true until a value has been explicitly saved.
        return spm.getSharedValueByBoolean("SP_KEY_READ_CONTACTS", true);
    }

    /**
     * 현재 위치 정보 상태 저장 함수
     * param  => checked
     */
    public void setCheckLocationPermission(boolean isChecked) {
        spm.setSharedValueByBoolean("SP_KEY_IS_CHECK_LOCATION", isChecked);
    }

    /**
     * 저장되어 있는 현재 위치 정보 상태
     * return => boolean
     */
    public boolean isCheckLocationPermission() {
        return spm.getSharedValueByBoolean("SP_KEY_IS_CHECK_LOCATION", true);
    }

    /**
     * 리퍼러 저장
     * param  => referrer
     */
    public void setReferrer(String referrer) {
        // The referrer is appended as the query of a URI so that Uri can parse out utm_source. For
        // example, "utm_source=abc&utm_medium=x" stores "abc". A referrer without utm_source is
        // stored as given.
        String uri = "dormefen://card?" + referrer;
        String referrerCode = Uri.parse(uri).getQueryParameter("utm_source");
        if (referrerCode != null && !referrerCode.isEmpty()) {
            spm.setSharedValueByString("SP_KEY_REFERRER", referrerCode);
        } else {
            spm.setSharedValueByString("SP_KEY_REFERRER", referrer);
        }
    }

    /**
     * 저장되어 있는 리퍼러
     * return => String
     */
    public String getReferrer() {
        return spm.getSharedValueByString("SP_KEY_REFERRER", "");
    }

    public void setTwitterPostYn(boolean post) {
        spm.setSharedValueByBoolean("SP_KEY_TWITTER_POST_YN", post);
    }

    public boolean getTwitterPostYn() {
        return spm.getSharedValueByBoolean("SP_KEY_TWITTER_POST_YN", false);
    }

    /**
     * 이더리움 주소 저장
     * param  => ethAddress
     */
    public void setEthAddress(String ethAddress) {
        spm.setSharedValueByString("SP_KEY_ETH_ADDRESS", ethAddress);
    }

    /**
     * 저장되어 있는 이더리움 주소
     * return => String
     */
    public String getEthAddress() {
        return spm.getSharedValueByString("SP_KEY_ETH_ADDRESS", "");
    }

    /**
     * 튜토리얼 아이템별 보여주기 끄기
     * param  => tutorialId
     */
    public void setTutorialShowN(String tutorialId) {
        // Each tutorial gets its own key, the prefix followed by the tutorial ID.
        // getTutorialShowYn reads "Y" for it until this method saves "N".
        spm.setSharedValueByString("SP_KEY_TUTORIAL_YN" + tutorialId, "N");
    }

    /**
     * 튜토리얼 아이템별 가져오기
     * param  => tutorialId
     */
    public String getTutorialShowYn(String tutorialId) {
        return spm.getSharedValueByString("SP_KEY_TUTORIAL_YN" + tutorialId, "Y");
    }

    /**
     * 푸시 데이터 저장
     * param  => intent
     */
    public void setPushData(Intent intent) {
        // Only the extras that are present overwrite the matching field; a missing key keeps the
        // previous value. The intent data is only logged. The keys must match the PARAM_ constants
        // used by the messaging service.
        if (intent == null) return;
        try {
            if (intent.hasExtra("TYP")) {
                pushType = intent.getStringExtra("TYP");
                CLOG.debug("setPushData()pushType = " + pushType);
            }

            if (intent.hasExtra("URL")) {
                pushUrl = intent.getStringExtra("URL");
                CLOG.debug("setPushData()pushUrl = " + pushUrl);
            }

            if (intent.hasExtra("SEQ")) {
                pushParam = intent.getStringExtra("SEQ");
                CLOG.debug("setPushData()pushParam = " + pushParam);
            }

            if (intent.getData() != null) {
                CLOG.debug("getData() = " + intent.getData());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets only the three push fields; the deep-link card ID, gift ID and JSON string keep their
     * values.
     */
    public void clearPushData() {
        pushType = "";
        pushUrl = "";
        pushParam = "";
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }


    public String getPushType() {
        return pushType;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushParam(String pushParam) {
        this.pushParam = pushParam;
    }

    public String getPushParam() {
        return pushParam;
    }

    /**
     * Writes into the same pushType and pushUrl fields as the push path, so deep links and pushes
     * are read through the same getters; pushParam is left untouched.
     */
    public void setUrlSchemeData(String paramType, String paramUrl, String paramString, String paramValue) {
        pushType = paramType;
        pushUrl = paramUrl;
        paramJsonString = paramString;
        paramCardId = paramValue;
    }

    public String getParamCardId() {
        return paramCardId;
    }

    public String getParamGiftId() {
        return paramGiftId;
    }

    public void setParamGiftId(String paramGiftId) {
        this.paramGiftId = paramGiftId;
    }

    public String getParamJsonString() {
        return paramJsonString;
    }

    public void setParamJsonString(String paramJsonString) {
        this.paramJsonString = paramJsonString;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSnsId() {
        return snsId;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public String getSnsType() {
        return snsType;
    }

    public void setSnsType(String snsType) {
        this.snsType = snsType;
    }

    /**
     * Returns the held list itself, so any change made through it is seen by every other reader.
     * The setter likewise stores the caller's list rather than copying it.
     */
    public ArrayList<GalleryAlbums> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(ArrayList<GalleryAlbums> albumList) {
        this.albumList = albumList;
    }

    public ArrayList<GalleryData> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<GalleryData> photoList) {
        this.photoList = photoList;
    }
}

/*
 * Assembles a subscriber's extra profile data as JSON and keeps only its SeedCbcCipher ciphertext
 * under ENCRYPT_DATA. Name, introduction and shooting message are always written, while the image
 * URL and referrer id are sent only when given.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 가입자 부가 정보등록   전송하기 위해 서버에 전송하는 데이터
 */
public class RequestCustomerAddInfo {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCustomerAddInfo(String profileName,
                                  String introduction,
                                  String shootingMessage,
                                  String profileImageUri,
                                  String referrerId) {

        JsonObject object = new JsonObject();
        object.addProperty("PROFILE_NAME", profileName);
        object.addProperty("INTRODUCTION", introduction);
        object.addProperty("SHOOTING_MESSAGE", shootingMessage);
        // A null or empty profile image URL or referrer id is left out entirely rather than sent
        // as an empty value; the referrer goes under RECOMMEND_ID.
        if(profileImageUri != null && !profileImageUri.equals("")) object.addProperty("PROFILE_IMAGE_URL", profileImageUri);
        if(referrerId != null && !referrerId.equals("")) object.addProperty("RECOMMEND_ID", referrerId);

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

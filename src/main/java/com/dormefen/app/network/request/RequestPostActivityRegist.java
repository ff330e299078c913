/*
 * Encrypts a post action report into the ENCRYPT_DATA field, pairing POST_ID with an ACTIVITY_TYPE
 * code.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 포스팅액션 전송하기 위해 서버에 전송하는 데이터
 */
public class RequestPostActivityRegist {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestPostActivityRegist(String postId, String type) {
        JsonObject object = new JsonObject();
        // Neither value is checked, so a null postId or type is still passed to addProperty rather
        // than skipped.
        object.addProperty("POST_ID", postId);
        object.addProperty("ACTIVITY_TYPE", type);

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }

}

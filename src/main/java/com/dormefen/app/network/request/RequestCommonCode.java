/*
 * Wraps a single M_CODE value in a JSON object and stores its SeedCbcCipher encryption in the
 * ENCRYPT_DATA field that Gson serializes.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 공통코드 조회하기 위해  서버에 전송하는 데이터
 */
public class RequestCommonCode {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCommonCode(String mcode) {

        JsonObject object = new JsonObject();
        object.addProperty("M_CODE", mcode);

        String infoData = object.toString();
        // If encryption throws, the error is only logged and mEncryptData is left null.
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(infoData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

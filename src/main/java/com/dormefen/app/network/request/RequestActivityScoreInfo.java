/*
 * Builds the encrypted request body for an activity score lookup: each given property id is
 * wrapped as an object with one PROPERTY_ID key inside a PROPERTY_ID_LIST array. The JSON text is
 * then passed through SeedCbcCipher, and only the ciphertext is kept in ENCRYPT_DATA.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 활동점수 조회하기 위해 서버에 전송하는 데이터
 */
public class RequestActivityScoreInfo {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestActivityScoreInfo(String[] propertyIds) {

        // propertyIds must not be null; an empty array still produces an empty PROPERTY_ID_LIST.
        JsonArray propertyIdArray = new JsonArray();
        for (String propertyId : propertyIds) {
            JsonObject container = new JsonObject();
            container.addProperty("PROPERTY_ID", propertyId);
            propertyIdArray.add(container);
        }

        JsonObject outer = new JsonObject();
        outer.add("PROPERTY_ID_LIST", propertyIdArray);
        String infoData = outer.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(infoData);
        } catch (Exception e){
            // When the cipher throws, the error is only logged and mEncryptData stays null.
            CLOG.error(e);
        }
    }

}

/*
 * Encrypts a one-key JSON object for a member info lookup and exposes the ciphertext as
 * ENCRYPT_DATA.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 회원정보를 조회하기 위해 서버에 전송하는 데이터
 */
public class RequestCustomerInfo {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCustomerInfo(String customerId) {
        JsonObject object = new JsonObject();
        // The customer id is sent under the M_CODE key, so the server receives it by that name.
        object.addProperty("M_CODE", customerId);

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

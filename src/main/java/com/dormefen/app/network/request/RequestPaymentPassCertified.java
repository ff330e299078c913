/*
 * Builds the encrypted payload for verifying a payment password: the password is run through
 * ShaEncryptor.getSHA256 and placed under PAYMENT_PASSWORD, and the resulting JSON is then
 * SeedCbcCipher-encrypted into ENCRYPT_DATA.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.security.ShaEncryptor;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 서버에 비밀번호 검증을 위해 보내는 데이터
 */
public class RequestPaymentPassCertified {
    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestPaymentPassCertified(String password) {
        // Only the digest string goes into the JSON; the raw password is not written to the
        // payload.
        String encString = ShaEncryptor.getSHA256(password);
        JsonObject object = new JsonObject();
        object.addProperty("PAYMENT_PASSWORD", encString);

        String passData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(passData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

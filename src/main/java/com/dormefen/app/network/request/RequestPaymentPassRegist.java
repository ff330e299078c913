/*
 * Produces the encrypted body for registering a payment password, using the same hash-then-encrypt
 * steps as password verification, so both requests carry a comparable PAYMENT_PASSWORD value.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.security.ShaEncryptor;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 결제암호 등록을 위해 서버에 전송하는 데이터
 */
public class RequestPaymentPassRegist {
    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestPaymentPassRegist(String password) {
        // The password is hashed before it enters the JSON, so the payload carries the getSHA256
        // result instead of the typed text.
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

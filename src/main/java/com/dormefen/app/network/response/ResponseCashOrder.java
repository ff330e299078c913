/*
 * Response to a cash order. The product ID and the payment time are each read by decrypting the
 * whole payload and looking up one key, giving "" when either step fails.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;

public class ResponseCashOrder extends CommonResponse {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public String getProductId() {
        return getValueSeedDecrypt(mEncryptData,"PRODUCT_ID");
    }

    public String getPaymentTime() {
        return getValueSeedDecrypt(mEncryptData,"PAYMENT_TIME");
    }

    @Override
    public String toString() {
        // The result shows only the encrypted text, and a decryption failure is only logged.
        String result = "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
        try {
            SeedCbcCipher.getSeedDecryptData(mEncryptData);
        } catch (Exception ex) {
            CLOG.error(ex);
        }
        return result;
    }

}

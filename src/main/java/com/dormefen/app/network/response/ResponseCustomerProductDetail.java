/*
 * Holds one server response whose only payload field, filled by Gson from the ENCRYPT_DATA JSON
 * key, stays an encrypted string. Each product getter passes that string and one key name to the
 * inherited getValueSeedDecrypt and returns the result as a String. Nothing is cached, so every
 * getter call repeats that lookup on the full payload. toString runs
 * SeedCbcCipher.getSeedDecryptData only so that a failure is logged through CLOG, then returns
 * just the result code and the still-encrypted text.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;

public class ResponseCustomerProductDetail extends CommonResponse {
    /**
     * Gson leaves this null when the response has no ENCRYPT_DATA key, and every getter then
     * passes null to getValueSeedDecrypt.
     */
    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public String getProductId () {
        return getValueSeedDecrypt(mEncryptData, "PRODUCT_ID");
    }

    public String getCategoryCode () {
        return getValueSeedDecrypt(mEncryptData, "CATEGORY_CODE");
    }

    public String getProductName () {
        return getValueSeedDecrypt(mEncryptData, "PRODUCT_NAME");
    }

    public String getProductDesc () {
        return getValueSeedDecrypt(mEncryptData, "PRODUCT_DESC");
    }

    public String getProductPrice () {
        return getValueSeedDecrypt(mEncryptData, "PRODUCT_PRICE");
    }

    public String getProductUrl () {
        return getValueSeedDecrypt(mEncryptData, "PRODUCT_URL");
    }

    public String getImageUrl1 () {
        return getValueSeedDecrypt(mEncryptData, "IMAGE_URL1");
    }

    public String getImageUrl2 () {
        return getValueSeedDecrypt(mEncryptData, "IMAGE_URL2");
    }

    public String getImageUrl3 () {
        return getValueSeedDecrypt(mEncryptData, "IMAGE_URL3");
    }

    public String getDisplayYn () {
        return getValueSeedDecrypt(mEncryptData, "DISPLAY_YN");
    }

    public String getPostYn () {
        return getValueSeedDecrypt(mEncryptData, "POST_YN");
    }

    @Override
    public String toString() {
        try {
            SeedCbcCipher.getSeedDecryptData(mEncryptData);
        } catch (Exception e) {
            CLOG.error(e);
        }

        return "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
    }

}

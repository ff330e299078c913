/*
 * Response listing cash products: getProductList decrypts the payload, takes PRODUCT_LIST and
 * parses it into ProductData through getArrayList.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.VO.ProductData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ResponseCashProductList extends CommonResponse {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public ArrayList<ProductData> getProductList(){
        // Returns null when the key is missing, and throws on malformed list JSON because
        // getArrayList has no catch.
        return getArrayList(getValueSeedDecrypt(mEncryptData,"PRODUCT_LIST"), new TypeToken<ArrayList<ProductData>>(){}.getType());
    }

    @Override
    public String toString() {
        // The decrypted text is only logged at debug level, and the returned string keeps the
        // encrypted payload.
        String result = "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
        try {
            String tempDecryptData = SeedCbcCipher.getSeedDecryptData(mEncryptData);
            CLOG.debug("encrypt=" + tempDecryptData);
        } catch (Exception ex) {
            CLOG.error(ex);
        }
        return result;
    }

}

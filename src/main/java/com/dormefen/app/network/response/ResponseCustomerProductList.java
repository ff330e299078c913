/*
 * Holds a product list response whose encrypted ENCRYPT_DATA payload is read by key on demand.
 * getTotalCount returns the TOTAL_COUNT value as a String. getProductList passes the PRODUCT_LIST
 * value and a target type to the inherited getList.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.VO.ProductData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ResponseCustomerProductList extends CommonResponse {
    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public String getTotalCount() {
        return getValueSeedDecrypt(mEncryptData, "TOTAL_COUNT");
    }

    public List<ProductData> getProductList() {
        // The anonymous TypeToken subclass carries ArrayList<ProductData> with its element type,
        // which erasure would otherwise drop.
        return getList(getValueSeedDecrypt(mEncryptData, "PRODUCT_LIST"), new TypeToken<ArrayList<ProductData>>() {
        }.getType());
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

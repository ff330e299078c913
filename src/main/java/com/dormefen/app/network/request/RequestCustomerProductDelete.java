/*
 * Builds the encrypted body for deleting a product, holding at most the PRODUCT_ID key inside the
 * ciphertext stored in ENCRYPT_DATA.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 제품정보를 서버에서 삭제하기 위해  서버에 전송하는 데이터
 */
public class RequestCustomerProductDelete {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCustomerProductDelete(String productId) {
        JsonObject object = new JsonObject();
        // A null or empty productId is dropped, leaving an encrypted empty object.
        if(productId != null && !productId.equals("")) object.addProperty("PRODUCT_ID", productId);

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

/*
 * Encrypts paging parameters for the product list request into ENCRYPT_DATA.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 제품정보 정보를 조회하기 위해  서버에 전송하는 데이터
 */
public class RequestCustomerProductList {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCustomerProductList(int rowCount, int pageNo) {
        JsonObject object = new JsonObject();
        // Both numbers are sent as JSON strings, not numbers: rowCount 20 and pageNo 1 become
        // ROW_COUNT "20" and PAGE_NO "1" before encryption.
        object.addProperty("ROW_COUNT", rowCount+"");
        object.addProperty("PAGE_NO", pageNo+"");

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

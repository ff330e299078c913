/*
 * Encrypts the request for one post's details into ENCRYPT_DATA; POST_ID is always written, while
 * the customer id and hidden flag are optional.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 가입자 포스팅 상세정보를 조회하기 위해 서버에 전송하는 데이터
 */
public class RequestCustomerPostDetail {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCustomerPostDetail(String postId, String customerId, String hiddenYn) {
        JsonObject object = new JsonObject();
        object.addProperty("POST_ID", postId);

        // Null or empty customerId and hiddenYn are omitted, so passing null for both sends only
        // POST_ID.
        if (customerId != null && !customerId.isEmpty()) object.addProperty("CUSTOMER_ID", customerId);
        if (hiddenYn != null && !hiddenYn.isEmpty()) object.addProperty("HIDDEN_YN", hiddenYn);

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

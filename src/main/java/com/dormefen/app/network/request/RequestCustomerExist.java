/*
 * Builds the encrypted payload for a member or non-member check. One constructor takes any mix of
 * email, phone number, dial code and customer id, the other a customer id alone; both end by
 * encrypting the JSON into ENCRYPT_DATA.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 회원, 비회원 여부 확인을 위해 서버에 전송하는 데이터
 */
public class RequestCustomerExist {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCustomerExist(String email, String mdn, String dialCode, String customerId) {
        // Each lookup key is added only when non-null and non-empty, so passing four blank values
        // encrypts an empty object.
        JsonObject object = new JsonObject();
        if(email != null && !email.equals("")) object.addProperty("EMAIL", email);
        if(mdn != null && !mdn.equals("")) object.addProperty("MDN", mdn);
        if(dialCode != null && !dialCode.equals("")) object.addProperty("DIAL_CODE", dialCode);
        if(customerId != null && !customerId.equals("")) object.addProperty("CUSTOMER_ID", customerId);

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }

    /**
     * Unlike the four-argument form, this one writes CUSTOMER_ID without a blank check.
     */
    public RequestCustomerExist(String customerId) {
        JsonObject object = new JsonObject();
        object.addProperty("CUSTOMER_ID", customerId);

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

/*
 * Sends the device's phone number list: Gson turns the ContactData list into a JSON array under
 * MDN_LIST, and the whole object is encrypted into ENCRYPT_DATA.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.VO.ContactData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Description : 휴대전화 정보를 등록하기 위해 서버에 전송하는 데이터
 */
public class RequestCustomerMdnUpdate {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestCustomerMdnUpdate(ArrayList<ContactData> mdnList) {
        // Element keys come from ContactData's field names or their @SerializedName values, so
        // renaming those fields changes what the server receives.
        JsonArray jsonArray = new Gson().toJsonTree(mdnList).getAsJsonArray();
        JsonObject object = new JsonObject();
        object.add("MDN_LIST", jsonArray);

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

/*
 * Encrypts the paging parameters for the following feed's post list into ENCRYPT_DATA.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 팔로잉 업로드에 대한 포스트목록를 요청하기 위해 서버에 전송하는 데이터
 */
public class RequestMainFollowingList {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestMainFollowingList(int rowCount, int pageNo, String lastPostId) {
        JsonObject object = new JsonObject();
        // Counts are sent as strings, so rowCount 10 and pageNo 2 give "10" and "2". LAST_POST_ID
        // is added only when lastPostId is non-blank, so null or "" sends just the two paging
        // keys.
        object.addProperty("ROW_COUNT", rowCount+"");
        object.addProperty("PAGE_NO", pageNo+"");
        if(lastPostId != null && !lastPostId.equals("")) object.addProperty("LAST_POST_ID", lastPostId);

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

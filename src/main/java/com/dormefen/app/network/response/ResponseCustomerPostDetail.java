/*
 * Response for a customer's post detail. getLastPostId and getPostList each decrypt the whole
 * payload, and getPostData indexes into a freshly parsed list on every call.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.VO.PostData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ResponseCustomerPostDetail extends CommonResponse {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public String getLastPostId() {
        return getValueSeedDecrypt(mEncryptData,"LAST_POST_ID");
    }

    public List<PostData> getPostList(){
        // Malformed POST_LIST gives an empty list, while a missing key gives null.
        return getList(getValueSeedDecrypt(mEncryptData,"POST_LIST"),new TypeToken<ArrayList<PostData>>(){}.getType());
    }

    public PostData getPostData(int position){
        // A null list or an out-of-range position is caught and returns null; for example,
        // position 5 in a three-post list gives null.
        List<PostData> list = getPostList();
        try{
            return list.get(position);
        }catch(Exception ex){
            return null;
        }
    }

    @Override
    public String toString() {
        // The result holds only the encrypted text, and the decrypted form goes to the debug log.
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

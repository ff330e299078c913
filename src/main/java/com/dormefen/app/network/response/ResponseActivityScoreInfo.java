/*
 * Response for activity scores. Gson fills the encrypted payload, and getActivityScoreList
 * decrypts it, takes the ACTIVITY_SCORE_LIST value and parses it into ActivityScoreData objects
 * through the base-class helpers.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.VO.ActivityScoreData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ResponseActivityScoreInfo extends CommonResponse {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public ArrayList<ActivityScoreData> getActivityScoreList(){
        // A missing key gives "" and so null, and malformed list JSON throws instead of returning
        // an empty list.
        return getArrayList(getValueSeedDecrypt(mEncryptData,"ACTIVITY_SCORE_LIST"), new TypeToken<ArrayList<ActivityScoreData>>(){}.getType());
    }

    @Override
    public String toString() {
        // The returned text holds the still-encrypted payload, while the decrypted form goes only
        // to the debug log.
        String result = "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
        try {
            String tempDecryptData = SeedCbcCipher.getSeedDecryptData(mEncryptData);
            CLOG.debug("toString()=" + tempDecryptData);
        } catch (Exception ex) {
            CLOG.error(ex);
        }
        return result;
    }

}

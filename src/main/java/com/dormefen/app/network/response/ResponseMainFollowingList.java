/*
 * Holds one reply of the main following feed, with its encrypted payload mapped from ENCRYPT_DATA.
 * getMainFollowingList turns the POST_LIST value into MainFollowData items through the inherited
 * getArrayList. getLastPostId returns LAST_POST_ID as a String. toString logs the decrypted
 * payload at debug level and returns the result code with the encrypted payload.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.VO.MainFollowData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ResponseMainFollowingList extends CommonResponse {
    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public ArrayList<MainFollowData> getMainFollowingList() {
        // The TypeToken subclass keeps the MainFollowData element type, which erasure would
        // otherwise drop.
        return getArrayList(getValueSeedDecrypt(mEncryptData, "POST_LIST"), new TypeToken<ArrayList<MainFollowData>>() {
        }.getType());
    }

    public String getLastPostId() {
        return getValueSeedDecrypt(mEncryptData, "LAST_POST_ID");
    }

    @Override
    public String toString() {
        try {
            String decryptData = SeedCbcCipher.getSeedDecryptData(mEncryptData);
            CLOG.debug("toString()="+decryptData);
        } catch (Exception e) {
            CLOG.error(e);
        }

        return "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
    }
}

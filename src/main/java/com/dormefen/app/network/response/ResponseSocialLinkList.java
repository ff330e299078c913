/*
 * Holds a social link reply whose encrypted ENCRYPT_DATA payload has no raw getter. getSocialList
 * converts the SOCIAL_LIST value into SocialData items through the inherited getArrayList, using a
 * TypeToken for the element type. toString logs the decrypted payload at debug level and returns
 * the result code and encrypted text.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.VO.SocialData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ResponseSocialLinkList extends CommonResponse {
    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public ArrayList<SocialData> getSocialList() {
        return getArrayList(getValueSeedDecrypt(mEncryptData, "SOCIAL_LIST"), new TypeToken<ArrayList<SocialData>>() {
        }.getType());
    }

    @Override
    public String toString() {
        try {
            String decryptData = SeedCbcCipher.getSeedDecryptData(mEncryptData);
            CLOG.debug("encrypt="+decryptData);
        } catch (Exception e) {
            CLOG.error(e);
        }

        return "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
    }
}

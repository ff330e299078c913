/*
 * Builds the encrypted request body for linking a social account from the four values of one
 * SocialData. The JSON text goes through SeedCbcCipher and the result is kept in mEncryptData.
 * Null values are sent as JSON null, and a failed encryption leaves the field null.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.VO.SocialData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class RequestSocialLink {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public RequestSocialLink(SocialData data) {
        JsonObject obj = new JsonObject();
        obj.addProperty("SOCIAL_TYPE",data.getSOCIAL_TYPE());
        obj.addProperty("SOCIAL_ID",data.getSOCIAL_ID());
        obj.addProperty("ACCOUNT_LINK_YN",data.getACCOUNT_LINK_YN());
        obj.addProperty("POST_YN",data.getPOST_YN());

        try{
            mEncryptData = SeedCbcCipher.getSeedEncryptData(obj.toString());
        }catch (Exception ex){
            CLOG.error(ex);
        }
    }

}

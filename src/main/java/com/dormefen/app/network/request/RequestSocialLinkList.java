/*
 * Builds the encrypted request body for listing social links, optionally filtered by type; a null
 * or empty socialType sends an empty JSON object. The result of SeedCbcCipher is kept in
 * mEncryptData, which stays null on failure.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class RequestSocialLinkList {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public RequestSocialLinkList(String socialType) {
        JsonObject obj = new JsonObject();

        if(socialType!=null && !socialType.isEmpty()){
            obj.addProperty("SOCIAL_TYPE",socialType);
        }

        try{
            mEncryptData = SeedCbcCipher.getSeedEncryptData(obj.toString());
        }catch (Exception ex){
            CLOG.error(ex);
        }
    }

}

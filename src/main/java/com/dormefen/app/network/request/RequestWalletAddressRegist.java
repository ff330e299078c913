/*
 * Wraps a wallet address in a one-field JSON object, passes its text to SeedCbcCipher and keeps
 * the result in mEncryptData, which stays null if encryption throws. A null address is sent as
 * JSON null.
 */
package com.dormefen.app.network.request;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class RequestWalletAddressRegist {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public RequestWalletAddressRegist(String address) {
        JsonObject obj = new JsonObject();

        obj.addProperty("WALLET_ADDRESS",address);

        try{
            mEncryptData = SeedCbcCipher.getSeedEncryptData(obj.toString());
        }catch (Exception ex){
            CLOG.error(ex);
        }
    }

}

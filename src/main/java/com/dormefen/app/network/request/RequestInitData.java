/*
 * Encrypts the app's store type and version name into ENCRYPT_DATA for the initial check request.
 * Only the ciphertext is kept; an encryption error is logged and leaves it null.
 */
package com.dormefen.app.network.request;

import android.content.Context;

import com.dormefen.app.Const;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.DeviceUtils;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 업데이트 버전 확인을 위해 서버에 전송하는 데이터
 */
public class RequestInitData {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestInitData(Context context) {
        JsonObject object = new JsonObject();
        // The market setting in Const.USE_MARKET picks APP_TYPE: S on the Samsung branch, A on the
        // other.
        if(Const.USE_MARKET == "USE_MARKET_SAMSUNG") {
            object.addProperty("APP_TYPE", "S");
        }else {
            object.addProperty("APP_TYPE", "A");
        }
        object.addProperty("APP_VERSION", DeviceUtils.getAppVersionName(context));

        String deviceData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(deviceData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

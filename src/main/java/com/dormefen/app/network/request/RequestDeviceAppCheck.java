/*
 * Turns the JSON device description from WebUtils.getDeviceInfoJson into the encrypted
 * ENCRYPT_DATA body of an update version check.
 */
package com.dormefen.app.network.request;

import android.content.Context;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.webview.WebUtils;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 업데이트 버전 확인을 위해 서버에 전송하는 데이터
 */
public class RequestDeviceAppCheck {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestDeviceAppCheck(Context context) {
        JsonObject object = WebUtils.getDeviceInfoJson(context);
        String deviceData = object.toString();
        try {
            // On failure the exception is logged and mEncryptData remains null; nothing is thrown
            // to the caller.
            mEncryptData = SeedCbcCipher.getSeedEncryptData(deviceData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

/*
 * Wraps the device and app check reply: Gson maps ENCRYPT_DATA into mEncryptData, and each getter
 * reads one named value from it through the inherited getValueSeedDecrypt. The values cover device
 * change, latest app version, forced update, update URL, app lock and session id. The Yn getters
 * return the raw text rather than a boolean, so callers compare strings themselves. toString tries
 * decryption only to log any exception and returns the result code with the encrypted payload.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;

public class ResponseDeviceAppCheck extends CommonResponse {
    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public String getDeviceChangeYn() {
        return getValueSeedDecrypt(mEncryptData, "DEVICE_CHANGE_YN");
    }

    public String getNewAppVersion() {
        return getValueSeedDecrypt(mEncryptData, "NEW_APP_VERSION");
    }

    public String getForceUpdateYn() {
        return getValueSeedDecrypt(mEncryptData, "FORCE_UPDATE_YN");
    }

    public String getUpdateUrl() {
        return getValueSeedDecrypt(mEncryptData, "UPDATE_URL");
    }

    public String getAppLockYn() {
        return getValueSeedDecrypt(mEncryptData, "APP_LOCK_YN");
    }

    public String getSessionId() {
        return getValueSeedDecrypt(mEncryptData, "SESSION_ID");
    }

    @Override
    public String toString() {
        try {
            // Decrypted data holds the session id, so it is not logged
            SeedCbcCipher.getSeedDecryptData(mEncryptData);
        } catch (Exception e) {
            CLOG.error(e);
        }

        return "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
    }
}

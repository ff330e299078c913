/*
 * Holds the startup reply: the latest app version with force-update flag and URL, an app-close
 * flag, and a main notice with its flag, title, contents and link. Each getter reads one key from
 * the encrypted ENCRYPT_DATA payload through the inherited getValueSeedDecrypt. toString decrypts
 * the whole payload and writes it to CLOG.debug, sends any exception to CLOG.error, and returns
 * the result code with the encrypted payload.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;

public class ResponseInitData extends CommonResponse {
    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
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

    public String getMainNoticeYn() {
        return getValueSeedDecrypt(mEncryptData, "MAIN_NOTICE_YN");
    }

    public String getAppCloseYn() {
        return getValueSeedDecrypt(mEncryptData, "APP_CLOSE_YN");
    }

    public String getNoticeTitle() {
        return getValueSeedDecrypt(mEncryptData, "NOTICE_TITLE");
    }

    public String getNoticeContents() {
        return getValueSeedDecrypt(mEncryptData, "NOTICE_CONTENTS");
    }

    public String getNoticeLinkUrl() {
        return getValueSeedDecrypt(mEncryptData, "NOTICE_LINK_URL");
    }

    @Override
    public String toString() {
        try {
            // The decrypted text is used only for the debug line, so the string toString returns
            // never contains it.
            String decryptData = SeedCbcCipher.getSeedDecryptData(mEncryptData);
            CLOG.debug("toString()="+decryptData);
        } catch (Exception e) {
            CLOG.error(e);
        }

        return "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
    }
}

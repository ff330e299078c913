/*
 * Wraps a reply carrying one wallet address inside the encrypted ENCRYPT_DATA payload.
 * getWalletAddress reads the WALLET_ADDRESS key through getValueSeedDecrypt on every call.
 * toString decrypts only so that errors reach the log, and returns the result code with the
 * encrypted payload.
 */
package com.dormefen.app.network.response;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.google.gson.annotations.SerializedName;

public class ResponseWalletAddressInfo extends CommonResponse {
    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public String getEncryptData() {
        return mEncryptData;
    }

    public String getWalletAddress() {
        return getValueSeedDecrypt(mEncryptData, "WALLET_ADDRESS");
    }

    @Override
    public String toString() {
        try {
            SeedCbcCipher.getSeedDecryptData(mEncryptData);
        } catch (Exception e) {
            CLOG.error(e);
        }

        return "RESULT_CODE:" + getResCode() + ", ENCRYPT_DATA:" + mEncryptData;
    }
}

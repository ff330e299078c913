// Stand-in for the Samsung cold-wallet (blockchain keystore) SDK's com.samsung.android.sdk.coldwallet.ScwService.
// No wallet app on this machine: the setting dormefen.coldwallet (an ETH address) stands for a device whose wallet
// holds that address; without it getInstance() answers null, as for a device without the keystore.
package com.samsung.android.sdk.coldwallet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ScwService {

    public interface ScwCheckForMandatoryAppUpdateCallback {
        void onMandatoryAppUpdateNeeded(boolean mandatoryAppUpdateNeeded);
    }

    private final String address;

    private ScwService(String address) {
        this.address = address;
    }

    public static ScwService getInstance() {
        String address = System.getProperty("dormefen.coldwallet");
        return address == null ? null : new ScwService(address);
    }

    public int getKeystoreApiLevel() {
        return 1;
    }

    public void checkForMandatoryAppUpdate(ScwCheckForMandatoryAppUpdateCallback callback) {
        callback.onMandatoryAppUpdateNeeded(false);
    }

    public String getSeedHash() throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(address.getBytes(StandardCharsets.UTF_8)));
    }

    public String getAddress() {
        return address;
    }

    /** The wallet's signature of an unsigned transaction (keyed by the wallet's address). */
    public byte[] signTransaction(byte[] unsignedTransaction) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(address.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(unsignedTransaction);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}

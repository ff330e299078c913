// Stand-in for the Samsung cold-wallet (blockchain keystore) SDK's com.samsung.android.sdk.coldwallet.ScwService.
// No wallet app on this machine: getInstance() answers null, as for a device without the keystore.
package com.samsung.android.sdk.coldwallet;

public class ScwService {

    public interface ScwCheckForMandatoryAppUpdateCallback {
        void onMandatoryAppUpdateNeeded(boolean mandatoryAppUpdateNeeded);
    }

    private ScwService() {}

    public static ScwService getInstance() {
        return null;
    }
}

package com.dormefen.app.coldwallet.util.qr;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts the QR scanner; its result comes back to the activity's onActivityResult, where
 * IntentIntegrator.parseActivityResult reads it.
 */
public class ScanIntegrator {
    private final Activity activity;

    public ScanIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void startScan() {
        new IntentIntegrator(activity)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setOrientationLocked(false)
                .setBeepEnabled(false)
                .initiateScan();
    }
}

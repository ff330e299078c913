package com.dormefen.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormefen.app.manager.DataManager;

/**
 * Keeps the install referrer that the store broadcasts (com.android.vending.INSTALL_REFERRER) for
 * the page's getRefererId.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) DataManager.getInstance(context).setReferrer(referrer);
    }
}

// Stand-in for the Facebook SDK's FacebookSdk: start-up, and which request codes are its own (the 100 from its login screen's).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {}

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= FacebookActivity.LOGIN_REQUEST_CODE && requestCode < FacebookActivity.LOGIN_REQUEST_CODE + 100;
    }
}

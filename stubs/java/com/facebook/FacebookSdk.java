// Stand-in for the Facebook SDK's FacebookSdk: which request codes are its own (the 100 from its login screen's).
package com.facebook;

public final class FacebookSdk {
    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= FacebookActivity.LOGIN_REQUEST_CODE && requestCode < FacebookActivity.LOGIN_REQUEST_CODE + 100;
    }
}

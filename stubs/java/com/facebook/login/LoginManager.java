// Stand-in for the Facebook SDK's LoginManager: opens the login screen (FacebookActivity) for a result; the result,
// handed back through the host's CallbackManager, signs the account in (current AccessToken) or fails or cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /**
     * No check that the permissions are read permissions; the SDK throws a FacebookException for
     * publish ones.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, FacebookActivity.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(FacebookActivity.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED || data == null) {
                callback.onCancel();
            } else if (data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
            } else {
                // The token records no granted or declined permissions, unlike the SDK's, whose
                // LoginResult lists them.
                AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_ID),
                        data.getStringExtra(FacebookActivity.EXTRA_EMAIL), data.getStringExtra(FacebookActivity.EXTRA_NAME));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

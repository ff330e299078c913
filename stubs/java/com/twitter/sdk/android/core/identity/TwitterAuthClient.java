// Stand-in for Twitter Kit's TwitterAuthClient: no Twitter login here; authorize signs in the dormefen.account.TW account
// ("id,email,name[,imageUrl]") as the active session and answers through the callback (main thread), else failure().
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    public TwitterAuthClient() {
        if (!Twitter.isInitialized()) throw new IllegalStateException("Twitter.initialize() has not been called");
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        TwitterSession session = null;
        String value = System.getProperty("dormefen.account.TW");
        String[] fields = value == null ? new String[0] : value.split(",", -1);
        if (fields.length >= 3) {
            try {
                long userId = Long.parseLong(fields[0].trim());
                // token "tw.<id>" names the account; FirebaseAuth's stand-in signs in the account it names
                session = new TwitterSession(new TwitterAuthToken("tw." + userId, UUID.randomUUID().toString()),
                        userId, fields[2].trim());
            } catch (NumberFormatException e) {
                session = null;
            }
        }
        final TwitterSession signedIn = session;
        if (signedIn != null) TwitterCore.getInstance().getSessionManager().setActiveSession(signedIn);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (signedIn != null) callback.success(new Result<>(signedIn));
            else callback.failure(new TwitterException("no Twitter account: set dormefen.account.TW to id,email,name"));
        });
    }

    /** authorize answers through its callback at once; no login screen returns results here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in screen's intent (GoogleSignInActivity) and sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, GoogleSignInActivity.class)
                .putExtra(GoogleSignInActivity.EXTRA_EMAIL, options.email)
                .putExtra(GoogleSignInActivity.EXTRA_ID_TOKEN_CLIENT, options.idTokenClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        // Returns an already completed Task; the real client's sign-out finishes asynchronously.
        return Tasks.forResult(null);
    }
}

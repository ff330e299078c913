// Stand-in for Google Sign-In's GoogleSignIn: clients, the account in a sign-in result (from GoogleSignInActivity)
// and the last signed-in account, kept in memory.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Fails with an ApiException when the sign-in screen gave no account (no data, cancelled or failed). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInActivity.accountOf(data);
        if (account == null) {
            int code = data == null ? CommonStatusCodes.INTERNAL_ERROR
                    : data.getIntExtra(GoogleSignInActivity.EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
            return Tasks.forException(new ApiException(new Status(code)));
        }
        return Tasks.forResult(account);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    static synchronized void setLastSignedInAccount(GoogleSignInAccount account) {
        lastAccount = account;
    }
}

// Stand-in for Kakao SDK v1 com.kakao.usermgmt.UserManagement: requestMe answers the profile of the account
// signed in by Session.open; requestLogout closes the session. Answers come on the main thread.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public final class UserManagement {
    private UserManagement() {}

    public static void requestMe(final MeResponseCallback callback) {
        final String[] account = Session.getCurrentSession().getAccount();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                callback.onSessionClosed(new ErrorResult("session is closed"));
                return;
            }
            String email = account[1].trim();
            String image = account.length > 3 && !account[3].trim().isEmpty() ? account[3].trim() : null;
            callback.onSuccess(new UserProfile(Long.parseLong(account[0].trim()),
                    email.isEmpty() ? null : email, account[2].trim(), image));
        });
    }

    public static void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        new Handler(Looper.getMainLooper()).post(callback::onCompleteLogout);
    }
}

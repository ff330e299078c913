/*
 * Callback contract for Google sign-in, reporting the signed-in account, a cancellation or an
 * exception.
 */
package com.dormefen.app.login;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * 구글 연동모듈 콜백을 위한 interface
 */
public interface CGoogleCallback {
    void onSuccess(GoogleSignInAccount account);
    void onCancel();
    void onError(Exception exception);
}

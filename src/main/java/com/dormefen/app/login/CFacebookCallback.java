/*
 * Callback contract for the Facebook login flow: success delivers the login result together with
 * the Graph response, with separate cancel and error outcomes.
 */
package com.dormefen.app.login;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

/**
 * 페이스북 연동모듈 콜백을 위한 interface
 */
public interface CFacebookCallback {
    void onSuccess(LoginResult loginResult, JSONObject graphResponse);
    void onCancel();
    void onError(FacebookException error);
}

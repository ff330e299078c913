/*
 * Wraps Facebook SDK login for one activity. requestLogin starts a read-permission login and
 * registers a callback on this instance's CallbackManager, which fires only once the host activity
 * forwards its results through onActivityResult. On success the LoginResult is stored, then a
 * Graph "me" request fetches profile fields and hands the JSON, together with the stored result,
 * to the caller's CFacebookCallback. The display name is cached in the app's SharedPreferences
 * under FB_NAME and cleared by signOut. isLogin and getToken read the SDK's current access token,
 * not anything this class stores.
 */
package com.dormefen.app.login

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.dormefen.app.utils.CLOG

import java.util.Arrays

class LoginFacebook(val activity: AppCompatActivity) {
    /**
     * The activity's results must reach this same manager, because it is the one the login
     * callback is registered on.
     */
    var callbackManager: CallbackManager = CallbackManager.Factory.create()
    lateinit var result: LoginResult

    companion object {
        /**
         * Needs no instance and does no network call: it is true only for a non-null, unexpired
         * current token.
         */
        fun isLogin(): Boolean {
            val accessToken = AccessToken.getCurrentAccessToken()
            CLOG.debug("accessToken=$accessToken")
            return accessToken != null && !accessToken.isExpired
        }
    }

    /**
     * Call from the host activity's onActivityResult; a true return means the result was handed to
     * the SDK.
     */
    fun onActivityResult(requestCode: Int,resultCode: Int,data: Intent?): Boolean {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data)
            return true
        }
        return false
    }

    fun requestLogin(callback: CFacebookCallback) {
        try {
            val loginManager = LoginManager.getInstance()

            loginManager.logInWithReadPermissions(activity,
                Arrays.asList("public_profile", "email"))

                // Registering after the login launch still comes before the result, which reaches
                // this callback only when onActivityResult forwards it.
                loginManager.registerCallback(callbackManager, object: FacebookCallback<LoginResult> {

                    override fun onSuccess(result: LoginResult?) {
                        CLOG.debug("onSuccess()")
                        // Stored first because the "me" request's completion passes this stored
                        // result to the caller.
                        this@LoginFacebook.setLoginResult(result!!)
                        this@LoginFacebook.newMeRequest(result.accessToken, callback)
                    }

                    override fun onCancel() {
                        CLOG.debug("onCancel()")
                        callback?.onCancel()
                    }

                    override fun onError(error: FacebookException?) {
                        CLOG.debug("onError() error=$error")
                        callback?.onError(error)
                    }
                })
        } catch (e: Exception) {
            CLOG.error(e)
            callback.onError(FacebookException(e.message!!))
        }
    }

    fun newMeRequest(accessToken: AccessToken, callback: CFacebookCallback) {
        val request = GraphRequest.newMeRequest(
            accessToken) {json, response ->

            CLOG.debug((response.toString()))
            try {
                // When the name is absent or the JSON is null, the exception is swallowed and the
                // previously cached name is kept.
                setUserName(json.getString("name"))

            } catch (e: Exception) { }

            // Nothing is delivered once the activity is finishing, so the caller gets no callback
            // at all in that case. A failed request has no JSON and is reported as an error.
            if ( !activity.isFinishing && callback != null ) {
                if (json == null) callback.onError(FacebookException(response.toString()))
                else callback.onSuccess(result, json)
            }

        }
        val parameters = Bundle()
        // Limits the Graph response to these profile fields; the JSON the caller gets holds only
        // these.
        parameters.putString("fields", "id,name,email,gender,birthday")
        request.parameters = parameters
        request.executeAsync()
    }

    fun signOut() {
        LoginManager.getInstance().logOut()
        // Clears the cache to "", the same value getUserName returns when nothing was stored.
        setUserName("")
    }

    fun setLoginResult(result: LoginResult) {
        this.result = result
    }

    /**
     * Throws if no login has succeeded on this instance, since result is lateinit.
     */
    fun getLoginResult(): LoginResult {
        return result
    }

    fun getToken(): AccessToken? {
        return AccessToken.getCurrentAccessToken()
    }

    fun setUserName(name: String) {
        // The preferences file is named after the package and opened with mode 0 (private).
        // LoginKakao uses the same file under the key KA_NAME.
        val SP_NAME = activity.applicationInfo.packageName
        val sp = activity.getSharedPreferences(SP_NAME, 0)

        try {
            val editor = sp.edit()

            editor.putString("FB_NAME", name)
            // commit writes synchronously, so a following getUserName sees the new value.
            editor.commit()

        } catch (e: Exception) { }
    }

    fun getUserName(): String {
        val SP_NAME = activity.applicationInfo.packageName
        val sp = activity.getSharedPreferences(SP_NAME, 0)

        try {
            return sp.getString("FB_NAME", "")
        } catch (e: Exception) { }

        return ""
    }

}

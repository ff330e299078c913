/*
 * Drives Kakao login through the SDK's global Session. requestLogin stores the caller's
 * CKakaoCallback, attaches sessionCallback to the current session, and opens it either from a
 * cached token or through Kakao account login. Once the session opens, requestMe fetches the user
 * profile, forwards each outcome to the stored callback and caches the nickname under KA_NAME.
 * That key lives in the SharedPreferences file named after the package, the same file
 * LoginFacebook uses. logout asks the SDK to log out and clears the cached name only when that
 * completes.
 */
package com.dormefen.app.login

import android.support.v7.app.AppCompatActivity

import com.dormefen.app.utils.CLOG
import com.kakao.auth.AuthType
import com.kakao.auth.ISessionCallback
import com.kakao.auth.Session
import com.kakao.network.ErrorResult
import com.kakao.usermgmt.UserManagement
import com.kakao.usermgmt.callback.LogoutResponseCallback
import com.kakao.usermgmt.callback.MeResponseCallback
import com.kakao.usermgmt.response.model.UserProfile
import com.kakao.util.exception.KakaoException

class LoginKakao(val activity: AppCompatActivity) {

    companion object {
        fun isLogin(): Boolean {
            // Uses the same implicit open as requestLogin, so a call can open the session from a
            // stored token as a side effect.
            return Session.getCurrentSession().checkAndImplicitOpen()
        }
    }

    /**
     * Set by requestLogin. The session and profile callbacks read it, so they rely on requestLogin
     * having run first.
     */
    private lateinit var callback : CKakaoCallback

    fun requestLogin(callback: CKakaoCallback) {
        this.callback = callback

        // Added before either open, so the outcome of that open reaches sessionCallback.
        Session.getCurrentSession().addCallback(sessionCallback)
        // A cached token is tried first. Only without one does the explicit open start Kakao
        // account login.
        if (!Session.getCurrentSession().checkAndImplicitOpen()) {
            Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, activity)
        }
    }

    fun logout() {
        UserManagement.requestLogout(object: LogoutResponseCallback() {
            override fun onCompleteLogout() {
                CLOG.debug("onCompleteLogout()")
                // The cache is cleared only here, after the logout completes.
                setUserName("")
            }
        })
    }

    fun getSession(): Session? {
        try {
            // Returns null only when getCurrentSession throws.
            return Session.getCurrentSession()
        } catch (e: Exception) { }

        return null
    }

    fun setUserName(name: String) {
        val SP_NAME = activity.applicationInfo.packageName
        val sp = activity.getSharedPreferences(SP_NAME, 0)

        try {
            val editor = sp.edit()

            editor.putString("KA_NAME", name)
            editor.commit()
        } catch (e: Exception) { }
    }

    fun getUserName(): String {
        val SP_NAME = activity.applicationInfo.packageName
        val sp = activity.getSharedPreferences(SP_NAME, 0)

        try {
            // Returns "" when no nickname has been cached yet.
            return sp.getString("KA_NAME", "")
        } catch (e: Exception) { }

        return ""
    }


    /**
     * One object per instance. It removes itself on every outcome, so each requestLogin must add
     * it again.
     */
    private val sessionCallback: ISessionCallback = object : ISessionCallback {

        override fun onSessionOpened() {
            // Each successful open fetches the profile. Failures go straight to the callback.
            // Either outcome removes this callback from the global session, so a later open
            // does not reach this instance or its activity.
            Session.getCurrentSession().removeCallback(this)
            requestMe()
        }

        override fun onSessionOpenFailed(exception: KakaoException?) {
            Session.getCurrentSession().removeCallback(this)
            CLOG.error("onSessionOpenFailed : " + exception!!.message)
            if ( callback != null ) {
                callback.onError(exception)
            }
        }
    }
    /**
     * Kakao me api
     */
    private fun requestMe() {
        CLOG.debug("requestMe()")
        // Each of the four MeResponseCallback outcomes maps one-to-one onto the CKakaoCallback
        // method of the same kind.
        UserManagement.requestMe(object: MeResponseCallback() {

            override fun onSessionClosed(errorResult: ErrorResult) {
                CLOG.error("onSessionClosed : " + errorResult.errorMessage)
                if ( callback != null ) {
                    callback.onSessionClosed(errorResult)
                }
            }

            override fun onNotSignedUp() {
                CLOG.error("onNotSignedUp")
                if ( callback != null ) {
                    callback.onNotSignedUp()
                }
            }

            override fun onSuccess(userProfile: UserProfile) {
                CLOG.debug("onSuccess")
                if ( callback != null ) {
                    // The caller is notified before the nickname is cached, so getUserName called
                    // inside its onSuccess still returns the old name.
                    callback.onSuccess(userProfile)
                }
                try {
                    // A null nickname throws and is swallowed, which leaves the previously cached
                    // name in place.
                    setUserName(userProfile.nickname!!)
                } catch (e: Exception) { }
            }

            override fun onFailure(errorResult: ErrorResult?) {
                CLOG.error("onFailure : " + errorResult!!.errorMessage)
                if ( callback != null ) {
                    callback.onFailure(errorResult)
                }
            }

        })
    }

}

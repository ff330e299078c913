/*
 * Signs a user into Firebase through Twitter, either by reusing an active Twitter session or by
 * starting Twitter authorization in the given activity. The constructor configures and initializes
 * the Twitter SDK before it creates the auth client. requestLogin stores a callback and obtains a
 * session. handleTwitterSession turns the session's token and secret into a Firebase credential,
 * and the sign-in outcome goes to the stored callback. The host activity must pass its results to
 * onActivityResult. signOut clears both Firebase and Twitter sessions, and the getters return
 * null, "" or -1 when no session can be read.
 */
package com.dormefen.app.login

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.dormefen.app.R
import com.dormefen.app.utils.CLOG
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.TwitterAuthProvider
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

class LoginTwitter (val activity: AppCompatActivity) {
    private lateinit var auth: FirebaseAuth
    private lateinit var twitterAuthClient: TwitterAuthClient
    /**
     * Assigned on each requestLogin call. Every later success or failure report goes to the most
     * recent callback, so a second call redirects results that are still pending.
     */
    private lateinit var callback: CTwitterCallback

    init {
        CLOG.debug("init()")
        auth = FirebaseAuth.getInstance()
        val config = TwitterAuthConfig(
            activity.getString(R.string.com_twitter_sdk_android_CONSUMER_KEY),
            activity.getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET)
        )
        val twitterConfig = TwitterConfig.Builder(activity)
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(config)
            .debug(true)
            .build()
        // Must run before TwitterAuthClient is constructed on the next line and before any session
        // manager lookup in this class.
        Twitter.initialize(twitterConfig)
        twitterAuthClient = TwitterAuthClient()
    }

    /**
     * The authorization flow that requestLogin starts delivers its result through this forwarded
     * call. Without it, the authorize callback is never reached.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        twitterAuthClient.onActivityResult(requestCode, resultCode, data)
    }

    fun requestLogin (callback: CTwitterCallback) {
        CLOG.debug("requestLogin()")
        this.callback = callback
        try {
            // An already active session skips the authorization screen and goes straight to the
            // Firebase sign-in.
            val twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession()
            if (twitterSession != null) {
                handleTwitterSession(twitterSession)
            } else {
                twitterAuthClient.authorize(activity, object : Callback<TwitterSession>() {
                    override fun success(result: Result<TwitterSession>?) {
                        CLOG.debug("setCallback.success() result=$result")
                        if (result != null) {
                            handleTwitterSession(result.data)
                        } else {
                            // A null result is reported as a failure with no exception, the same
                            // as the catch branch below.
                            this@LoginTwitter.callback.onFailure(null)
                        }
                    }

                    override fun failure(exception: TwitterException?) {
                        CLOG.warning("setCallback.failure() exception=$exception")
                        this@LoginTwitter.callback.onFailure(exception)
                    }
                })
            }
        } catch (e: Exception) {
            // Any exception from the session lookup or from starting authorization lands here and
            // is reported without its cause.
            callback.onFailure(null)
        }
    }

    private fun handleTwitterSession(session: TwitterSession) {
        CLOG.debug("handleTwitterSession()")
        val credential = TwitterAuthProvider.getCredential(
            session.authToken.token,
            session.authToken.secret)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(activity) { task ->
                CLOG.debug("addOnCompleteListener() task.isSuccessful=${task.isSuccessful}")
                if (task.isSuccessful) {
                    this@LoginTwitter.callback.onSuccess(task, auth)
                } else {
                    CLOG.warning("signInWithCredential:failure", task.exception)
                    this@LoginTwitter.callback.onFailure(task.exception)
                }
            }
    }

    fun signOut() {
        auth.signOut()
        // Both sign-outs are needed; otherwise the next requestLogin would reuse the cached
        // Twitter session.
        TwitterCore.getInstance().getSessionManager().clearActiveSession()
    }

    fun getSession(): TwitterSession? {
        try {
            return TwitterCore.getInstance().getSessionManager().getActiveSession()
        } catch (e: Exception) {
            return null
        }
    }

    fun getAuthToken(): String {
        return try {
            // With no active session, the !! throws; the catch then returns an empty string
            // instead of null.
            getSession()!!.authToken.token
        } catch (e: Exception) {
            ""
        }
    }

    fun getUserId(): Long {
        return try {
            // A null session makes the userId access throw, which maps to -1.
            TwitterCore.getInstance().getSessionManager().getActiveSession().userId
        } catch (e: Exception) {
            -1L
        }
    }

    companion object {
        fun getActiveSession():TwitterSession? {
            return try {
                TwitterCore.getInstance().getSessionManager().getActiveSession()
            } catch (e: Exception) {
                null
            }
        }
    }
}

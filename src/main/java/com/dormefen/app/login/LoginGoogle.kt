/*
 * Wraps Google Sign-In for one activity. The constructor builds a client that also requests the
 * email, and googleSignIn stores the listener and launches the sign-in screen. The activity must
 * forward its result to onActivityResult, which pulls the account from the returned intent and
 * reports it through that stored listener. onActivityResult therefore depends on googleSignIn
 * having run first, because the listener is lateinit. Sign-out and the last signed-in account go
 * straight to the Google library.
 */
package com.dormefen.app.login

import android.content.Intent
import android.support.v7.app.AppCompatActivity

import com.dormefen.app.utils.CLOG
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener

class LoginGoogle(val activity: AppCompatActivity): GoogleApiClient.OnConnectionFailedListener {

    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var listenerAuthResult: CGoogleCallback
    private val RC_SIGN_IN = 1000

    companion object {
        val GOOGLE_RC_SIGN_IN = 1000
    }

    init {
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        googleSignInClient = GoogleSignIn.getClient(activity, gso)
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        TODO("not implemented")
    }

    /**
     * The caller picks requestCode. onActivityResult ignores it, so the caller must forward only
     * the matching result.
     */
    fun googleSignIn(requestCode: Int, listener: CGoogleCallback) {
        listenerAuthResult = listener
        val signInIntent = googleSignInClient.signInIntent
        activity.startActivityForResult(signInIntent, requestCode)
    }

    fun googleSignOut(listener: OnCompleteListener<Void>) {
        googleSignInClient.signOut().addOnCompleteListener(activity, listener)
    }

    fun onActivityResult(requestCode: Int,resultCode: Int,data: Intent?): Boolean {
        CLOG.debug("onActivityResult() data =$data ")

        try {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // getResult throws the ApiException carried by a failed or cancelled sign-in, which
            // sends control to the catch branch below.
            val account = task.getResult(ApiException::class.java)

            authWithGoogle(account!!)

            // A true return means the account went to the listener; a false return follows an
            // ApiException that was passed to onError.
            return true

        } catch (e: ApiException) {
            CLOG.error(e)

            if (listenerAuthResult != null) {
                listenerAuthResult.onError(e!!)
            }
        }

        return false
    }

    private fun authWithGoogle(acct: GoogleSignInAccount) {

        CLOG.debug("authWithGoogle:" + acct!!.id!!)

        if (acct != null) {
            if (listenerAuthResult != null) {
                listenerAuthResult.onSuccess(acct)
            }
        } else {
            CLOG.debug("signInWithCredential:failure")

            if (listenerAuthResult != null) {
                listenerAuthResult.onError(Exception())
            }
        }
    }
    fun getLastSignedInAccount(): GoogleSignInAccount? {
        return GoogleSignIn.getLastSignedInAccount(activity)
    }

    fun getUserName(): String {
        try {
            // Returns "" when no account is signed in or it has no display name, through the
            // caught exception.
            return getLastSignedInAccount()!!.displayName!!
        } catch (e: Exception) { }

        return ""
    }
}

/*
 * Runs the app's entry screen, which hosts a WebView login page and feeds it results from native
 * code. onCreate stores any push extras, starts fetching the push token and shows a splash. Once
 * the device is online it clears WebView cookies, sets up the WebView and its JavaScript bridge,
 * and waits for the phone-state permission before requesting init data. The init response decides
 * between opening the store, showing a notice dialog or POSTing to the login page. Methods such as
 * loginSocial, getContactsList and goSetProfilePage take a script name from the page and report
 * back by loading a "javascript:" URL that calls it. loginComplete leads to the main screens.
 */
package com.dormefen.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.dormefen.app.login.CFacebookCallback
import com.dormefen.app.login.CGoogleCallback
import com.dormefen.app.login.CKakaoCallback
import com.dormefen.app.login.CTwitterCallback
import com.dormefen.app.login.LoginFacebook
import com.dormefen.app.login.LoginGoogle
import com.dormefen.app.login.LoginKakao
import com.dormefen.app.login.LoginTwitter
import com.dormefen.app.manager.DataManager
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.network.request.RequestInitData
import com.dormefen.app.network.response.ResponseDeviceAppCheck
import com.dormefen.app.network.response.ResponseInitData
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.Connectivity
import com.dormefen.app.utils.PermissionUtils
import com.dormefen.app.view.dialog.CommonDialog
import com.dormefen.app.view.dialog.CommonDialogCallback
import com.dormefen.app.webview.CWebChromeClient
import com.dormefen.app.webview.CWebClient
import com.dormefen.app.webview.WebUtils
import com.dormefen.app.webview.WebViewBridge
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.kakao.network.ErrorResult
import com.kakao.usermgmt.response.model.UserProfile

import org.jetbrains.anko.doAsync
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity: BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {

    }

    /**
     * These three are assigned only when the matching login method runs. onActivityResult reaches
     * them inside a try block, so a result that arrives before assignment is dropped by its catch.
     */
    lateinit var loginFacebook: LoginFacebook
    lateinit var loginGoogle: LoginGoogle
    lateinit var loginTwitter: LoginTwitter
    /**
     * True while a contacts fetch is running, so repeated getContactsList calls return early until
     * the UI-thread block sets it back to false.
     */
    var isGetContacts: Boolean = false
    /**
     * Holds the page callback name while the contacts permission request is pending, so
     * onRequestPermissionsResult can resume getContactsList with it.
     */
    var contactsResponseScript: String = ""
    /**
     * Set by goSetProfilePage and read by sendJSProfilePage after the profile activity returns
     * RESULT_OK.
     */
    var inputProfileResponseScript: String = ""
    /**
     * Created in initView. onActivityResult also passes it to sendJSCountryCode.
     */
    lateinit var webViewBridge: WebViewBridge


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        CLOG.debug("onCreate()")
        setContentView(R.layout.activity_login)
        setMActivity(this)

        // Only an intent carrying a "TYP" extra is handed to DataManager as push data.
        if (intent != null) {
            if (intent.hasExtra("TYP")) {
                DataManager.getInstance(this).setPushData(intent)
            }
        }

        // The token arrives asynchronously, so it may be stored after the init request below has
        // already gone out.
        getToken()
        // The splash is shown before checkNetwork, so it covers the WebView until loadLoginPage
        // hides it.
        startSplash()
        checkNetwork()
    }

    /**
     * Asks Firebase for the instance ID and stores its token in DataManager from the completion
     * listener. Both the synchronous call and the listener body swallow exceptions, so a failure
     * only shows up in the log.
     */
    fun getToken() {
        try {
            var instanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance()
            instanceId.instanceId.addOnCompleteListener(object: OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    // An unsuccessful task is logged and returns without touching DataManager.
                    if (task.isSuccessful == false) {
                        CLOG.debug("getInstanceId failed", task.exception)
                        return
                    }
                    try {
                        // The token is null if the task has no result, and it is passed on as is.
                        var token: String? = task.result?.token
                        CLOG.debug("getToken=" + token)
                        DataManager.getInstance(this@LoginActivity).setToken(token)
                    } catch (e: Exception) {
                    }
                }
            })

        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Cookies are cleared before initView, so the login page starts without cookies left from an
     * earlier session.
     */
    fun checkNetwork() {
        CLOG.debug("Connectivity.isConnected=" + Connectivity.isConnected(this))

        if (Connectivity.isConnected(this)) {
            clearCookies()
            initView()

        } else {
            // Each dismissal of this dialog runs checkNetwork again, so it keeps reappearing until
            // the device reports a connection.
            showOneDialog(R.string.network_error, object: CommonDialogCallback {
                override fun onCallback(key: Int, value: Any?) {
                    checkNetwork()
                }

            })
        }
    }

    override fun onPause() {
        CLOG.debug("onPause()")
        super.onPause()
    }

    override fun onDestroy() {
        CLOG.debug("onDestroy()")
        // Closes any progress dialog still open from a login or contacts fetch before the activity
        // is torn down.
        dismissProgressDialog()
        super.onDestroy()
    }

    /**
     * Attaches the WebView settings, both clients and the bridge before any URL is loaded, since
     * the page is only loaded later by sendInitData's callbacks. Without the permission,
     * sendInitData is deferred to onRequestPermissionsResult.
     */
    fun initView() {
        CLOG.debug("initView()")

        WebUtils.setWebViewSettings(findViewById<WebView>(R.id.loginWebview))
        findViewById<WebView>(R.id.loginWebview).webViewClient = CWebClient(this, findViewById<WebView>(R.id.loginWebview))
        findViewById<WebView>(R.id.loginWebview).webChromeClient = CWebChromeClient(this, findViewById<WebView>(R.id.loginWebview))
        webViewBridge = WebViewBridge(this, findViewById(R.id.loginWebview))
        // Scripts on the loaded page reach webViewBridge through the name DormefenBridge.
        findViewById<WebView>(R.id.loginWebview).addJavascriptInterface(webViewBridge , "DormefenBridge")

        CLOG.debug("isReadPhoneStatePermitted=" + PermissionUtils.isReadPhoneStatePermitted(this))

        if (PermissionUtils.isReadPhoneStatePermitted(this)) {
            sendInitData()

        } else {
            // The returned flag is only logged. The permission result itself arrives in
            // onRequestPermissionsResult.
            var isPopup: Boolean = PermissionUtils.checkReadPhoneStatePermission(this)
            CLOG.debug("isPopup=" + isPopup)
        }
    }


    /**
     * Shows the splash layout and plays the raw splash2 resource through Glide. loadLoginPage's
     * delayed task later hides both views.
     */
    fun startSplash() {

        findViewById<LinearLayout>(R.id.loginSplashLayout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.loginSplashImageview).visibility = View.VISIBLE
        Glide.with(this).load(R.raw.splash2).into(findViewById<ImageView>(R.id.loginSplashImageview))
    }

    /**
     * Hides only the image. loadLoginPage hides the surrounding layout itself.
     */
    fun endSplash() {
        CLOG.debug("endSplash() ")
        try {
            findViewById<ImageView>(R.id.loginSplashImageview).visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    /**
     * Back on any of the four join pages closes the app instead of stepping back through the
     * sign-up steps. Elsewhere it goes back in WebView history, and only with no history does it
     * use the default behaviour.
     */
    override fun onBackPressed() {
        try {
            CLOG.debug("onBackPressed() loginWebview.url=" + findViewById<WebView>(R.id.loginWebview).url)
            if (findViewById<WebView>(R.id.loginWebview).url.contains("web/join/customerRegist")
                || findViewById<WebView>(R.id.loginWebview).url.contains("web/join/linkMdnList")
                || findViewById<WebView>(R.id.loginWebview).url.contains("web/join/completeSetProfile")
                || findViewById<WebView>(R.id.loginWebview).url.contains("web/join/tutorialView")) {
                closeApp()
                return

            } else {
                if (findViewById<WebView>(R.id.loginWebview).canGoBack()) {
                    findViewById<WebView>(R.id.loginWebview).goBack()
                } else {
                    super.onBackPressed()
                }
            }
        } catch (e: Exception) {
            CLOG.error(e)
        }

    }


    /**
     * Sends each result to the handler for its request code. Facebook codes are tested first
     * through FacebookSdk.isFacebookRequestCode, and code 140 goes to loginTwitter. Any exception
     * is swallowed.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CLOG.debug("onActivityResult() requestCode=" + requestCode + " / resultCode=" + resultCode + " ")

        try {
            if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                loginFacebook.onActivityResult(requestCode, resultCode, data)
            } else if (requestCode == LoginGoogle.GOOGLE_RC_SIGN_IN) {
                loginGoogle.onActivityResult(requestCode, resultCode, data)
            } else if (requestCode == 140) {
                // Needs non-null data. A null one throws and is absorbed by the catch below.
                loginTwitter.onActivityResult(requestCode, resultCode, data!!)
            } else if (requestCode == REQUEST_CODE_COUNTRY_CODE) {
                // The country code and profile results reach the page only on RESULT_OK. Any other
                // result leaves the page without a callback.
                if (resultCode == Activity.RESULT_OK) {
                    sendJSCountryCode(data!!, findViewById<WebView>(R.id.loginWebview), webViewBridge)
                }
            } else if (requestCode == REQUEST_CODE_INPUT_PROFILE) {
                if (resultCode == Activity.RESULT_OK) {
                    sendJSProfilePage()
                }
            }
        } catch (e: Exception) {
        }

    }


    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Denying phone state ends the activity, because initView proceeds to sendInitData only
        // once this permission is granted.
        if (requestCode == PermissionUtils.PERMISSIONS_READ_PHONE_STATE) {
            if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                CLOG.debug("onRequestPermissionsResult() PERMISSIONS_READ_PHONE_STATE = true")
                sendInitData()
            } else {
                CLOG.debug("onRequestPermissionsResult() finish()")
                finish()
            }
        } else if (requestCode == PermissionUtils.PERMISSIONS_READ_CONTACTS) {
            // Granting contacts resumes getContactsList with the saved callback name. Denial does
            // nothing, so the page's callback is never called.
            if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                getContactsList(contactsResponseScript)
            }
        }

    }

    /**
     * Only a successful response with resCode "0" can divert the flow. A network failure, an error
     * status or any other resCode loads the login page. A forced update takes precedence over the
     * notice. For example, resCode "0", forceUpdateYn "N" and mainNoticeYn "Y" open the notice
     * dialog, and the page loads only after it is confirmed.
     */
    fun sendInitData() {
        CLOG.debug("sendInitData()")
        var request: RequestInitData = RequestInitData(this)
        getNetManager()!!.requestInitData(request, object : Callback<ResponseInitData> {
            override fun onFailure(call: Call<ResponseInitData>, t: Throwable) {
                loadLoginPage()
            }

            override fun onResponse(
                call: Call<ResponseInitData>, response: Response<ResponseInitData>) {


                if (response.isSuccessful && response.body().resCode.equals("0")) {

                    if (response.body().forceUpdateYn.equals("Y")) {
                        // Returns without loading the login page, so the WebView stays behind the
                        // splash.
                        goMarket(response.body().updateUrl!!)
                        return

                    } else if (response.body().mainNoticeYn.equals("Y")) {
                        showDialogMainNotice(response.body())
                        return
                    }
                }
                loadLoginPage()
            }
        })
    }

    /**
     * POSTs WebUtils.getPostParameter to Const.URL_MAIN. The splash is removed after a fixed 2000
     * ms whether or not the page has finished loading, and errors while hiding it are ignored.
     */
    fun loadLoginPage() {

        var url: String = Const.URL_MAIN
        CLOG.debug("url=" + url)
        findViewById<WebView>(R.id.loginWebview).postUrl(url, WebUtils.getPostParameter(this))

        Handler().postDelayed( {
            try {
                endSplash()
                findViewById<LinearLayout>(R.id.loginSplashLayout).visibility = View.GONE
            } catch (e: Exception) {
            }
        }, 2000)
    }



    /**
     * Ignores the response contents and always calls goMainActivity.
     */
    override fun callbackDeviceAppCheck(response: ResponseDeviceAppCheck?) {
        CLOG.debug("callbackDeviceAppCheck()")
        goMainActivity()
    }

    /**
     * Calls the page function named responseScript with the escaped referrer as one single-quoted
     * argument. The function name is inserted without escaping.
     */
    fun getRefererId(responseScript: String, referrer: String) {

        var javascriptUrl = "'" + escapeJs(referrer) + "'"
        var url = "javascript:" + responseScript + "(" + javascriptUrl + ")"
        CLOG.debug("getRefererId() javascriptUrl=" + url)
        findViewById<WebView>(R.id.loginWebview).loadUrl(url)
    }

    /**
     * Shows progress, then picks the provider by its two-letter code 500 ms later. An unmatched
     * code starts no login and leaves the progress dialog up. The catch covers only the posting,
     * not the delayed block.
     */
    fun loginSocial(responseScript: String, socialType: String) {
        try {
            showProgressDialog()

            Handler().postDelayed( {
                when (socialType) {
                    "FA" -> loginFacebook(responseScript)
                    "GO" -> loginGoogle(responseScript)
                    "KA" -> loginKakao(responseScript)
                    "TW" -> loginTwitter(responseScript)
                }
            }, 500)

        } catch (e: Exception) {
            CLOG.error(e)
            dismissProgressDialog()
        }
    }

    fun loginFacebook(responseScript: String) {
        CLOG.debug("loginFacebook()")

        // A new instance is created on each call and kept in the field, so onActivityResult can
        // forward the SDK's result to it.
        loginFacebook = LoginFacebook(this)
        loginFacebook!!.requestLogin(object : CFacebookCallback {
            override fun onError(error: FacebookException?) {
                failedLogin(error!!)
            }

            // Cancel and error both go to failedLogin. The page callback is called only on
            // success.
            override fun onCancel() {
                 failedLogin(responseScript)
            }

            override fun onSuccess(result: LoginResult?, jsonResult: JSONObject?) {
                dismissProgressDialog()

                var userProfileImgUrl: String = ""
                var email: String = ""
                var snsId: String = ""

                try {
                    // A missing "id" or "email" leaves an empty string. The picture URL is still
                    // built from snsId even when it is empty.
                    if (jsonResult!!.has("id")) {
                        snsId = jsonResult.getString("id")
                    }
                    if (jsonResult.has("email")) {
                        email =jsonResult.getString("email")
                    }
                    userProfileImgUrl = "https://graph.facebook.com/" + snsId + "/picture?type=large"
                } catch (e: Exception) {
                }
                sendSocialLoginInfo(responseScript, "FA", email, snsId, userProfileImgUrl)
            }
        })
    }



    fun loginGoogle(responseScript: String) {

        // Started with GOOGLE_RC_SIGN_IN, the code that onActivityResult routes back to
        // loginGoogle.
        loginGoogle = LoginGoogle(this)
        loginGoogle.googleSignIn(LoginGoogle.GOOGLE_RC_SIGN_IN, object: CGoogleCallback {
            override fun onError(e: Exception?) {
            failedLogin(e!!)
            }

            override fun onCancel() {
                failedLogin(responseScript)
            }

            override fun onSuccess(acct: GoogleSignInAccount) {
                dismissProgressDialog()

                var snsId: String = ""
                var email: String = ""
                var personPhotoUrl: String = ""
                try {

                    // Any null account field stays an empty string in what is sent to the page.
                    if (acct.id != null) {
                        snsId = acct.id!!
                    }
                    if (acct.email != null) {
                        email = acct.email!!
                    }
                    if (acct.photoUrl != null) {
                        personPhotoUrl = acct.photoUrl.toString()
                    }
                } catch (e: Exception) {
                }

                sendSocialLoginInfo(responseScript, "GO", email, snsId, personPhotoUrl)
            }
        })

    }

    fun loginKakao(responseScript: String) {

        // Kept only in a local, unlike the other providers, because onActivityResult has no branch
        // for this one.
        var loginKakao: LoginKakao = LoginKakao(this)
        loginKakao!!.requestLogin(object : CKakaoCallback {
            override fun onSuccess(userProfile: UserProfile?) {
                dismissProgressDialog()

                var email: String = ""
                var userProfileImgUrl: String = ""
                var snsId: String = ""

                try {
                    // A null profile jumps to the catch, so the page still receives "KA" with an
                    // empty email, id and image URL.
                    if (userProfile == null) {
                        throw NullPointerException()
                    }
                    var id: Long = userProfile!!.id
                    // The numeric id becomes its decimal string, so an id of 12345 is sent as
                    // "12345".
                    snsId = "" + userProfile!!.id
                    if (userProfile!!.email != null) {
                        email = userProfile!!.email!!
                    }
                    if (userProfile!!.profileImagePath != null) {
                        userProfileImgUrl = userProfile!!.profileImagePath!!
                    }
                    CLOG.debug("" + email)
                    CLOG.debug("" + userProfileImgUrl)
                    CLOG.debug("" + snsId)
                } catch (e: Exception) {

                }

                sendSocialLoginInfo(responseScript, "KA", email, snsId, userProfileImgUrl)
            }

            override fun onError(error: Exception?) {
                failedLogin(error!!)
            }

            // Closed session, not signed up and failure all show the same failed-login dialog.
            override fun onSessionClosed(errorResult: ErrorResult?) {
                failedLogin(responseScript)
            }
            override fun onNotSignedUp() {
                failedLogin(responseScript)
            }
            override fun onFailure(errorResult: ErrorResult?) {

                failedLogin(responseScript)
            }
        })
    }

    fun loginTwitter(responseScript: String) {
        loginTwitter = LoginTwitter(this)
        loginTwitter!!.requestLogin(object : CTwitterCallback {
            override fun onSuccess(task: Task<AuthResult>?, auth: FirebaseAuth?) {

                dismissProgressDialog()

                var user: FirebaseUser? = auth!!.currentUser

                var email: String = ""
                var personPhotoUrl: String = ""
                var snsId: String = ""
                try {
                    // A user id of -1 is treated as failure: the dialog is shown and nothing is
                    // sent to the page.
                    if (loginTwitter.getUserId() == -1L) {
                        failedLogin(responseScript)
                        return
                    }

                    // snsId is set before the user is read, so a null currentUser throws at the
                    // next line and the page still gets the id, but with an empty email and photo.
                    snsId = loginTwitter.getUserId().toString()
                    if (user!!.email != null) {
                        email = user.email!!
                    }
                    if (user.photoUrl != null) {
                        personPhotoUrl = user.photoUrl.toString()
                    }

                    CLOG.debug("loginTwitter:success() userId=" + snsId)
                    CLOG.debug("loginTwitter:success() user.email=" + user.email)
                    CLOG.debug("loginTwitter:success() user.photoUrl=" + user.photoUrl)
                    CLOG.debug("loginTwitter:success() user.providerId=" + user.providerId)
                    CLOG.debug("loginTwitter:success() user.uid=" + user.uid)

                } catch (e: Exception) {
                }

                sendSocialLoginInfo(responseScript, "TW", email, snsId, personPhotoUrl)
            }

            override fun onFailure(e: Exception?) {
                failedLogin(e)
            }
        })
    }

    /**
     * Stores all four values in DataManager, then calls the page with type, email and id only. The
     * profile URL is stored but not passed. With script cb, type GO, email x and id 7, the URL is
     * javascript:cb('GO' ,'x', '7'), provided escapeJs leaves those values unchanged.
     */
    fun sendSocialLoginInfo(responseScript: String, type: String, email: String, id: String, profileUrl: String) {
        RunOnUiThread(this).safely {
            DataManager.getInstance(this).setEmail(email)
            DataManager.getInstance(this).setSnsId(id)
            DataManager.getInstance(this).setSnsType(type)
            DataManager.getInstance(this).setProfileImgUrl(profileUrl)

            var javascriptUrl = "'" + type + "' ,'" + escapeJs(email) + "', '" + escapeJs(id) + "'"
            var url = "javascript:" + responseScript + "(" + javascriptUrl + ")"
            CLOG.debug("javascriptUrl=" + url)
            findViewById<WebView>(R.id.loginWebview).loadUrl(url)
        }
    }

    /**
     * Ignores responseScript, so the page gets no failure callback from native code. The user only
     * sees the dialog.
     */
    fun failedLogin(responseScript: String) {
        CLOG.debug("failedLogin()")
        dismissProgressDialog()
        showOneDialog(R.string.dialog_error_failed_login)
    }

    /**
     * Same result as the other overload. The exception is only logged.
     */
    fun failedLogin(e: Exception?) {
        CLOG.debug("failedLogin() e=" + e)
        dismissProgressDialog()
        showOneDialog(R.string.dialog_error_failed_login)
    }

    /**
     * Only starts sendDeviceAppCheck. Navigation happens in callbackDeviceAppCheck, not here.
     */
    fun loginComplete() {

        CLOG.debug("loginComplete()")
        sendDeviceAppCheck()
    }

    fun goMainActivity() {

        CLOG.debug("goMainActivity() ")
        dismissProgressDialog()
        // Finishes the activities in this task first, so the two screens started below begin a
        // fresh stack.
        ActivityCompat.finishAffinity(this)

        try {
            var intent: Intent = Intent(this, MainRankingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)

        } catch (e: Exception) {
        }

        // MainActivity starts 200 ms after MainRankingActivity, so it opens on top of it. This
        // activity finishes only after that start.
        Handler().postDelayed({
            try {
                var intent: Intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } catch (e: Exception) {}
        }, 200)
    }

    /**
     * Saves the callback name before starting the profile screen, because the result comes back
     * later through onActivityResult under REQUEST_CODE_INPUT_PROFILE.
     */
    fun goSetProfilePage(responseScript: String) {
        inputProfileResponseScript = responseScript
        var intent = Intent(this, AddInfo3ProfileActivity::class.java)
        intent.putExtra("EXTRA_PROFILE_TYPE", "TYPE_PROFILE_ADD")
        startActivityForResult(intent, REQUEST_CODE_INPUT_PROFILE)
    }

    fun sendJSProfilePage() {
        // Calls the saved function with no arguments.
        findViewById<WebView>(R.id.loginWebview).loadUrl("javascript:" + inputProfileResponseScript + "()")
    }

    /**
     * Without contacts permission, saves the callback name, asks for the permission and returns.
     * onRequestPermissionsResult resumes on a grant.
     */
    fun getContactsList(responseScript: String) {

        CLOG.debug("getContactsList()")
        if (PermissionUtils.isReadContactsPermitted(this) == false) {
            contactsResponseScript = responseScript
            PermissionUtils.checkReadContactsPermission(this)
            return
        }
        if (isGetContacts) {
            return
        }
        isGetContacts = true

        showProgressDialog()
        // getSubContacts runs off the main thread. Building the JSON and calling the WebView
        // happen back on the UI thread.
        doAsync {
            var contactsLists = getSubContacts()
            RunOnUiThread(baseContext).safely {
                var deviceData = WebUtils.getDeviceInfoJson(this@LoginActivity).toString()
                var contactsList = Gson().toJson(contactsLists)
                var languageCode = DataManager.getInstance(this@LoginActivity).getLanguageCode()
                // Passes three single-quoted, escaped arguments in order: device info JSON, the
                // contacts list as Gson JSON, and the language code.
                var javascriptUrl = "'" + escapeJs(deviceData) + "','" + escapeJs(contactsList) + "','" + escapeJs(languageCode.toString()) + "'"

                CLOG.debug("getContactsList() = " + javascriptUrl)
                findViewById<WebView>(R.id.loginWebview).loadUrl("javascript:" + responseScript + "(" + javascriptUrl + ")")

                CLOG.debug("lastUpdateTime= " + lastUpdateTime)
                // The contacts update time is saved only when it is positive, so a zero or
                // negative value leaves the stored time unchanged.
                if (lastUpdateTime > 0) {
                    DataManager.getInstance(this@LoginActivity).setContactsLastUpdateTime(lastUpdateTime)

                }

                // Resetting the flag here, after the page call, is what lets a later
                // getContactsList run again.
                isGetContacts = false
                dismissProgressDialog()
            }
        }

    }


    fun showDialogMainNotice(response: ResponseInitData) {
        CLOG.debug("showDialogMainNotice()")

        var dialog: CommonDialog = CommonDialog(this, false)

        // A zero-length title hides the title area. Contents are set only when non-empty.
        if (response!!.noticeTitle!!.length ==0) {
            dialog.isShowTitle(false)
        } else {
            dialog.setTitleText(response.noticeTitle)
        }

        if (!response.noticeContents.isNullOrEmpty()) {
            dialog.setContentText(response.noticeContents)
        }

        dialog.setConfirmButton(object : CommonDialogCallback {
            override fun onCallback(key: Int, value: Any?) {
                // Confirming with appCloseYn "Y" ends the activity. Any other value loads the
                // login page.
                if (response!!.appCloseYn.equals("Y")) {
                    this@LoginActivity.finish()

                } else {
                    loadLoginPage()
                }
            }
        })

        dialog.show()
    }

    fun clearCookies() {

        // On API 22 and later, removes cookies asynchronously, logging whether any were removed,
        // then flushes them to storage. Older versions do the removal between CookieSyncManager
        // startSync and stopSync, then sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(object : ValueCallback<Boolean> {
                override fun onReceiveValue(value: Boolean?) {
                    CLOG.debug("onReceiveValue() = " + value)
                }
            })
            CookieManager.getInstance().flush()
        } else {
            var cookieSyncMngr: CookieSyncManager = CookieSyncManager.createInstance(this)
            cookieSyncMngr.startSync()
            var cookieManager: CookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }
}

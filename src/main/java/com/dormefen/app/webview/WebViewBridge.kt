/*
 * Lets JavaScript in a WebView drive the native app: each @JavascriptInterface method can be
 * called from page script, logs its arguments, and usually posts its work to the UI thread with
 * runOnUiThread, because these calls arrive on a WebView worker thread. Most methods check the
 * host activity's concrete type (LoginActivity, MainBaseActivity, SubWebViewActivity or
 * BaseActivity), forward to a method of the same purpose there, and do nothing when the type does
 * not match. Results go back to the page by loading a "javascript:" URL that calls the function
 * named in responseScript; this happens either here or in the activity that receives that name.
 * Stored values such as language code, session id, referrer and tutorial flags live in the
 * DataManager and DBManager singletons, which are fetched per call with the activity as context.
 * The remaining methods start activities directly with Intents.
 */
package com.dormefen.app.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dormefen.app.BaseActivity
import com.dormefen.app.LoginActivity
import com.dormefen.app.MainBaseActivity
import com.dormefen.app.MainRankingActivity
import com.dormefen.app.R
import com.dormefen.app.SnsAccountLinkActivity
import com.dormefen.app.WalletManagerActivity
import com.dormefen.app.db.DBManager
import com.dormefen.app.manager.DataManager
import com.dormefen.app.utils.CLOG

/**
 * One bridge is tied to one host activity and one WebView: the activity's runtime type decides
 * which calls have an effect, and the webView receives every callback script loaded directly by
 * this class.
 */
class WebViewBridge(val activity: Activity, val webView: WebView) {

    /**
     * Replies with the device info JSON and the current language code by calling the page function
     * named in responseScript.
     */
    @JavascriptInterface
    fun getDeviceInfo(responseScript: String) {
        CLOG.debug("getDeviceInfo() responseScript=$responseScript")
        // WebView.loadUrl must run on the UI thread, so the device info and language are read
        // inside the posted block, just before the reply is built.
        activity.runOnUiThread {
            val jsonObj = WebUtils.getDeviceInfoJson(activity)
            val languageCode = DataManager.getInstance(activity).languageCode
            // Both values are put inside single quotes, so the page receives two strings. For
            // example, responseScript "onInfo" gives javascript:onInfo('{...}', 'en'), and the
            // page must parse the first argument as JSON itself.
            webView.loadUrl("javascript:$responseScript('$jsonObj', '$languageCode')")
        }
    }

    @JavascriptInterface
    fun getCountryCode(responseScript: String) {
        CLOG.debug("getCountryCode() responseScript=$responseScript")
        activity.runOnUiThread {
            // Only a BaseActivity host reacts; it is handed the callback name, and no reply is
            // sent from this class.
            when (activity) {
                is BaseActivity -> { activity.moveCountryCodeActivity(responseScript) }
            }
        }
    }

    /**
     * Stores login data sent by the page, then calls responseScript with no arguments so the page
     * can continue once the values are saved.
     */
    @JavascriptInterface
    fun setCustomerInfo(responseScript:String, xpt:String, sessionId:String, languageCode:String) {
        CLOG.debug("setCustomerInfo() responseScript=$responseScript, languageCode=$languageCode")
        activity.runOnUiThread {
            // Inside run, the receiver is the DBManager instance, so insertUserXPT resolves to
            // DBManager's method.
            DBManager.getInstance(activity).run {
                // An empty xpt skips the insert and leaves any stored value unchanged.
                if (xpt != "" ) {
                    insertUserXPT(activity, xpt)
                }
                // An empty language code leaves the stored language as it was.
                if (languageCode.isNotEmpty()) {
                    DataManager.getInstance(activity).languageCode = languageCode
                }
                // The session id is saved on every call, even when it is empty.
                DataManager.getInstance(activity).setSessionId(sessionId)
                webView.loadUrl("javascript:$responseScript()")
            }
        }
    }

    /**
     * Only a MainBaseActivity host answers; the reply to responseScript is sent from that
     * activity.
     */
    @JavascriptInterface
    fun getCustomerInfo(responseScript: String) {
        CLOG.debug("getCustomerInfo() responseScript=$responseScript")
        activity.runOnUiThread {
            when (activity) {
                is MainBaseActivity -> {
                    activity.getCustomerInfo(responseScript)
                }
            }
        }
    }

    /**
     * Social login is handled only when the host is LoginActivity; socialType is passed through
     * unchanged.
     */
    @JavascriptInterface
    fun loginSocial(responseScript: String, socialType: String) {
        CLOG.debug("loginSocial() responseScript=$responseScript, socialType=$socialType ")
        activity.runOnUiThread {
            when (activity) {
                is LoginActivity -> {
                    activity.loginSocial(responseScript, socialType)
                }
            }
        }
    }

    /**
     * Hides the native navigation of a MainBaseActivity host; other hosts ignore the call.
     */
    @JavascriptInterface
    fun hideNavigation() {
        CLOG.debug("hideNavigation() ")
        activity.runOnUiThread {
            when (activity) {
                is MainBaseActivity -> {
                    activity.hideNavigation()
                }
            }
        }
    }

    @JavascriptInterface
    fun showNavigation() {
        CLOG.debug("showNavigation() ")
        activity.runOnUiThread {
            when (activity) {
                is MainBaseActivity -> {
                    activity.showNavigation()
                }
            }
        }
    }

    /**
     * Opens a popup WebView screen for url. heightType and params are added as extras only when
     * non-empty, so the receiving activity finds them absent rather than empty.
     */
    @JavascriptInterface
    fun showPopupWebView(url: String, heightType: String, params: String) {
        CLOG.debug("showPopupWebView() ")
        activity.runOnUiThread {
            val intent = Intent(activity, SubWebViewActivity::class.java)
            intent.putExtra("EXTRA_URL", url)
            if (heightType != "") intent.putExtra("heightType", heightType)
            if (params != "") intent.putExtra("params", params)
            activity.startActivity(intent)
        }
    }

    /**
     * Closes the popup only when this bridge lives in a SubWebViewActivity; responseScript and
     * params are not used here.
     */
    @JavascriptInterface
    fun closePopupWebView(responseScript: String, params: String) {
        CLOG.debug("showPopupWebView() ")
        activity.runOnUiThread {
            when (activity) {
                is SubWebViewActivity -> {
                    activity.finish()
                }
            }
        }
    }

    /**
     * Passes url and params to a MainBaseActivity host, which shows the navigation popup.
     */
    @JavascriptInterface
    fun showNavigationPopup(url: String, params: String) {
        CLOG.debug("showNavigationPopup() ")
        activity.runOnUiThread {
            when (activity) {
                is MainBaseActivity -> {
                    activity.showNavigationPopup(url, params)
                }
            }
        }
    }

    /**
     * Both the callback name and params are handed to the host, which answers the page itself.
     */
    @JavascriptInterface
    fun closeNavigationPopup(responseScript: String, params: String) {
        CLOG.debug("closeNavigationPopup() responseScript=$responseScript / params=$params")
        activity.runOnUiThread {
            when (activity) {
                is MainBaseActivity -> {
                    activity.closeNavigationPopup(responseScript, params)
                }
            }
        }
    }

    /**
     * Sends a system back press to any host type. Unlike goBack, this can finish the activity
     * instead of stepping through WebView history.
     */
    @JavascriptInterface
    fun backHistory() {
        CLOG.debug("backHistory() ")
        activity.runOnUiThread {
            activity.onBackPressed()
        }
    }

    /**
     * The contacts request works in both LoginActivity and MainBaseActivity hosts; each receives
     * the callback name and replies itself.
     */
    @JavascriptInterface
    fun getMdnList(responseScript: String) {
        CLOG.debug("getMdnList() ")
        activity.runOnUiThread {
            if (activity is LoginActivity) {
                activity.getContactsList(responseScript)
            } else if (activity is MainBaseActivity) {
                activity.getContactsList(responseScript)
            }
        }
    }

    @JavascriptInterface
    fun getRefererId(responseScript: String) {
        CLOG.debug("getRefererId() responseScript=" + responseScript)
        // The referrer is read on the calling thread before posting, and the value is then handed
        // to whichever host type matches.
        val referrer = DataManager.getInstance(activity).referrer
        activity.runOnUiThread {
            if (activity is LoginActivity) {
                activity.getRefererId(responseScript, referrer)
            } else if (activity is MainBaseActivity) {
                activity.getRefererId(responseScript, referrer)
            }
        }
    }

    /**
     * Tutorial state for viewType is returned to the page by a MainBaseActivity host.
     */
    @JavascriptInterface
    fun getTutorial(viewType: String, responseScript: String) {
        CLOG.debug("getTutorial() viewType=$viewType / responseScript=$responseScript")
        activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.getTutorial(viewType, responseScript)
            }
        }
    }

    /**
     * This runs directly on the calling thread without runOnUiThread, because it only writes a
     * DataManager flag for viewType.
     */
    @JavascriptInterface
    fun setTutorial(viewType: String) {
        CLOG.debug("setTutorial() viewType=" + viewType)
        DataManager.getInstance(activity).setTutorialShowN(viewType)
    }

    /**
     * Opens profile setup from either a login or a main host, and passes on the callback name.
     */
    @JavascriptInterface
    fun goSetProfilePage(responseScript: String) {
        CLOG.debug("goSetProfilePage() ")
        activity.runOnUiThread {
            if (activity is LoginActivity) {
                activity.goSetProfilePage(responseScript)
            } else if (activity is MainBaseActivity) {
                activity.goSetProfilePage(responseScript)
            }
        }
    }

    /**
     * Ends the login flow via loginComplete; it has an effect only while the host is
     * LoginActivity.
     */
    @JavascriptInterface
    fun goMainPage() {
        CLOG.debug("goMainPage() ")
        activity.runOnUiThread {
            when (activity) {
                is LoginActivity -> {
                    activity.loginComplete()
                }
            }
        }
    }

    /**
     * Logs the user back to the start screen.
     */
    @JavascriptInterface
    fun goIndexPage() {
        CLOG.debug("goIndexPage() ")
        activity.runOnUiThread {
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity, so LoginActivity starts with the old screens gone.
            ActivityCompat.finishAffinity(activity)
            val intent = Intent(activity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        }
    }

    @JavascriptInterface
    fun goSetWalletPage() {
        CLOG.debug("goSetWalletPage() ")
        activity.runOnUiThread {
            val intent = Intent(activity, WalletManagerActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing MainRankingActivity forward instead of stacking a second
     * one, SINGLE_TOP keeps it from being recreated when it is already on top, and NO_ANIMATION
     * suppresses the transition.
     */
    @JavascriptInterface
    fun goRankPage() {
        CLOG.debug("goRankPage() ")
        activity.runOnUiThread {
            val intent = Intent(activity, MainRankingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivity(intent)
        }
    }

    @JavascriptInterface
    fun goSetCustomerProduct(productId: String) {
        CLOG.debug("goSetCustomerProduct() productId=$productId")
        activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goSetCustomerProduct(productId)
            }
        }
    }

    /**
     * Opens inputUrl in an external app through ACTION_VIEW.
     */
    @JavascriptInterface
    fun goExternalBrowser(inputUrl: String) {
        CLOG.debug("goExternalBrowser() url=$inputUrl")
        val activity = this.activity
        this.activity.runOnUiThread {
            try {
                var url = inputUrl
                if (!url.startsWith("http")) {
                    url = "http://$url"
                }
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.startActivity(i)
            } catch (e: Exception) {
                CLOG.error(e)
            }
        }
    }

    /**
     * Like the other go* forwarders below, this has an effect only while the host is
     * MainBaseActivity, and it passes its arguments through unchanged.
     */
    @JavascriptInterface
    fun goUpdatePost(postId: String, hiddenYn: String) {
        CLOG.debug("goUpdatePost() postId=$postId, hiddenYn=$hiddenYn")
        activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goUpdatePost(postId, hiddenYn)
            }
        }
    }

    /**
     * Pay password confirmation is started by the host, which replies to responseScript.
     */
    @JavascriptInterface
    fun goPayPassConfirmPage(responseScript: String) {
        CLOG.debug("goPayPassConfirmPage() responseScript=$responseScript")
        activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goPayPassConfirmPage(responseScript)
            }
        }
    }

    @JavascriptInterface
    fun goPayPassRegPage(responseScript: String) {
        CLOG.debug("goPayPassRegPage() responseScript=$responseScript")
        activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goPayPassRegPage(responseScript)
            }
        }
    }

    /**
     * Starts the SNS account link screen from any host type.
     */
    @JavascriptInterface
    fun goSetSocialLinkPage() {
        CLOG.debug("goSetSocialLinkPage() ")
        val activity = this.activity
        this.activity.runOnUiThread {
            val intent = Intent(activity, SnsAccountLinkActivity::class.java)
            activity.startActivity(intent)
        }
    }

    @JavascriptInterface
    fun goInAppBillingPage() {
        CLOG.debug("goInAppBillingPage() ")
        val activity = this.activity
        this.activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goInAppBillingPage()
            }
        }
    }

    /**
     * The callback name goes to the host, which handles image selection and the reply.
     */
    @JavascriptInterface
    fun goCardImageRegistPage(responseScript: String) {
        CLOG.debug("goCardImageRegistPage() responseScript=$responseScript")
        this.activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goCardImageRegistPage(responseScript)
            }
        }
    }

    @JavascriptInterface
    fun goCardImageUpdatePage(responseScript: String, oldImageUrl: String) {
        CLOG.debug("goCardImageUpdatePage() responseScript=$responseScript / oldImageUrl=$oldImageUrl")
        this.activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goCardImageUpdatePage(responseScript, oldImageUrl)
            }
        }
    }

    /**
     * All six strings are passed on as given; the host decides how pageType and fileType are read.
     */
    @JavascriptInterface
    fun goUploadFilePage(responseScript: String, pageType: String, fileType: String, originalFile: String, convertFile: String, thumbnailFile: String) {
        CLOG.debug("goUploadFilePage() responseScript=$responseScript / pageType=$pageType / fileType=$fileType / originalFile=$originalFile / convertFile=$convertFile / thumbnailFile=$thumbnailFile")
        activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goUploadFilePage(responseScript, pageType, fileType, originalFile, convertFile, thumbnailFile)
            }
        }
    }

    /**
     * Posting data (file URLs and ids) is forwarded in the same order as received.
     */
    @JavascriptInterface
    fun goPostingPage(responseScript: String, postType: String, videoFileURL: String, imageFileURL: String, thumbnailFileURL: String, customerId: String, cardId: String, giftId: String) {
        CLOG.debug("goPostingPage() ")
        activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goPostingPage(responseScript, postType, videoFileURL, imageFileURL, thumbnailFileURL, customerId, cardId, giftId)
            }
        }
    }

    /**
     * Cold wallet send, receive and register screens are started only from a MainBaseActivity
     * host.
     */
    @JavascriptInterface
    fun goSendColdWallet() {
        CLOG.debug("goSendColdWallet() ")
        activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goSendColdWallet()
            }
        }
    }

    @JavascriptInterface
    fun goReceiveColdWallet() {
        CLOG.debug("goReceiveColdWallet() ")
        activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goReceiveColdWallet()
            }
        }
    }

    @JavascriptInterface
    fun goRegistColdWallet() {
        CLOG.debug("goRegistColdWallet() ")
        activity.runOnUiThread {
            if (activity is MainBaseActivity) {
                activity.goRegistColdWallet()
            }
        }
    }

    /**
     * Shows the system chooser for sharing shareText as plain text, with the chooser title taken
     * from R.string.share.
     */
    @JavascriptInterface
    fun share(shareText: String) {
        CLOG.debug("share() shareText=$shareText")
        activity.runOnUiThread {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, shareText)
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent,
                    activity.getString(R.string.share))
            activity.startActivity(shareIntent)
        }
    }

    /**
     * Reports the result of password recovery to a SubWebViewActivity host; other hosts ignore it.
     */
    @JavascriptInterface
    fun completeAuthLostPw(lostPwType: String, resultType: String) {
        CLOG.debug("completeAuthLostPw() lostPwType=$lostPwType / resultType=$resultType")
        activity.runOnUiThread {
            when (activity) {
                is SubWebViewActivity -> {
                    activity.completeAuthLostPw(lostPwType, resultType)
                }
            }
        }
    }

    /**
     * Saves the new language code and then restarts the app at LoginActivity.
     */
    @JavascriptInterface
    fun setLanguageCodeAndRestart(languageCode: String) {
        CLOG.debug("setLanguageCodeAndRestart() languageCode=$languageCode")
        activity.runOnUiThread {
            DataManager.getInstance(activity).run {
                this.languageCode = languageCode
                // The language is stored before the task is closed, so the restarted LoginActivity
                // reads the new value.
                ActivityCompat.finishAffinity(activity)
                val intent = Intent(activity, LoginActivity::class.java)
                // Setting flags replaces any earlier flags. NO_HISTORY keeps LoginActivity out of
                // the back stack once the user leaves it.
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                activity.startActivity(intent)
            }
        }
    }

    @JavascriptInterface
    fun reloadPage() {
        CLOG.debug("reloadPage() ")
        // The try covers only the posting of the block; webView.reload runs later on the UI
        // thread, outside this handler.
        try {
            activity.runOnUiThread {
                webView.reload()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The arguments are only logged; on the UI thread, the block returns early when a
     * MainBaseActivity host is finishing.
     */
    @JavascriptInterface
    fun userAuth(authType: String, len: String, checkType: String) {
        CLOG.debug("userAuth() authType=$authType, len=$len,  checkType=$checkType")
        activity.runOnUiThread {
            when (activity) {
                is MainBaseActivity -> {
                    if (activity.isFinishing) return@runOnUiThread
                }
            }
        }
    }

    @JavascriptInterface
    fun offKeypad() {
        CLOG.debug("offKeypad() ")
        activity.runOnUiThread {
            when (activity) {
                is MainBaseActivity -> {
                    if (activity.isFinishing) return@runOnUiThread
                }
            }
        }
    }

    /**
     * Steps back in WebView history for a MainBaseActivity host; when there is no history, nothing
     * happens.
     */
    @JavascriptInterface
    fun goBack() {
        CLOG.debug("goBack() ")
        activity.runOnUiThread {
            when (activity) {
                is MainBaseActivity -> {
                    // The activity may start finishing between the JavaScript call and the moment
                    // the posted block runs, so the WebView is not touched in that case.
                    if (activity.isFinishing) return@runOnUiThread

                    if (webView.canGoBack()) {
                        webView.goBack()
                    }
                }
            }
        }
    }

    /**
     * Finishes only the current MainBaseActivity, not the whole task as finishAffinity does in
     * goIndexPage. A host that is already finishing is left alone.
     */
    @JavascriptInterface
    fun closeApp() {
        CLOG.debug("closeApp() ")
        activity.runOnUiThread {
            when (activity) {
                is MainBaseActivity -> {
                    if (activity.isFinishing) return@runOnUiThread

                    activity.finish()
                }
            }
        }
    }

}

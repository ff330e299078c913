/*
 * Base activity for the bottom-tab screens. It builds a FragmentManagerStack over
 * mainFragmentLayout, wires the add button and the four tab buttons, and switches between the tab
 * activities with reorder-to-front intents. Most paths end by calling a named script on the
 * WebviewFragment at the top of fmStack, so results from child activities, permission prompts and
 * local broadcasts all flow back into that web page. Script names supplied by the page are kept in
 * the responseJs fields before a child activity starts, and onActivityResult reads them back.
 * onCreate must create fmStack before any method that peeks or pops it runs.
 */
package com.dormefen.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.dormefen.app.coldwallet.ColdWalletManager
import com.dormefen.app.coldwallet.ReceiveColdWalletActivity
import com.dormefen.app.coldwallet.SendColdWalletActivity
import com.dormefen.app.manager.DataManager
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.CLocationManager
import com.dormefen.app.utils.PermissionUtils
import com.dormefen.app.view.PostFragment
import com.dormefen.app.view.stack.FragmentManagerStack
import com.dormefen.app.view.viewpager.SwipeViewPager
import com.dormefen.app.webview.WebUtils
import com.dormefen.app.webview.WebviewFragment

import com.google.gson.Gson

import org.jetbrains.anko.doAsync

/**
 * Open so that each tab activity can extend it. getTabIndex and the tab-button handlers work out
 * the current tab by testing mActivity against MainRankingActivity, MainWalletActivity and
 * MainProfileActivity.
 */
open class MainBaseActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set in onCreate before initView runs. Any method that touches fmStack before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fmStack : FragmentManagerStack

    /**
     * Stops getContactsList from starting a second fetch while one is running. It is set just
     * before the background work starts and cleared on the UI thread after the page has the
     * result.
     */
    var isGetContacts = false

    /**
     * Sent to PickerActivity both as an intent extra and as the request code for the result.
     */
    val REQUEST_RESULT_CODE = 101
    val PERMISSIONS_CAMERA_REQUEST_CODE_GIFT_CARD = 19001

    /**
     * These hold script names that wait on a user action. onRequestPermissionsResult or
     * onActivityResult reads them back later. Each field keeps only the latest caller's name, so a
     * second request made before the first returns replaces it.
     */
    var contactsResponseScript = ""
    var responseJsPayPassConfirm = ""
    var responseJsPayPassReg  = ""
    var responseJsCardImageRegistPage = ""
    var responseJsCardImageUpdatePage = ""
    var responseJsUploadFilePage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Passing zero for both animations removes the transition, which matches the NO_ANIMATION
        // flag used when switching tabs.
        overridePendingTransition(0, 0)

        // The stack has to exist before initView and registerBroadcast, because clicks and
        // broadcasts reach methods that peek fmStack.
        fmStack = FragmentManagerStack(this.supportFragmentManager, R.id.mainFragmentLayout)
        initView()
        registerBroadcast()
    }

    fun initView() {
        // The pager stays in the layout but is hidden. Content is shown through fmStack in
        // mainFragmentLayout instead.
        var swipeViewPager : SwipeViewPager  = findViewById(R.id.mainViewPager)
        swipeViewPager.visibility = View.GONE
        findViewById<Button>(R.id.mainAddButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mainHomeButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mainRankingButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mainWalletButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.mainProfileButton).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        CLOG.debug("onResume()")
        overridePendingTransition(0, 0)
        // The bottom bar is refreshed first. The page is then told which tab was last shown and
        // which one is shown now. Example: moving from profile to wallet gives onResumeTab(3, 2),
        // and currentIndex becomes 2.
        checkNavigationState()
        onResumeTab(currentIndex, getTabIndex())
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with registerBroadcast in onCreate, so each instance drops its own receiver.
        unregisterBroadcast()
    }

    override fun onClick(v: View?) {
        // Tapping the tab of the activity already on screen resets it through checkRoot. Tapping
        // any other tab starts that tab's activity.
        when (v!!.id) {

            R.id.mainAddButton -> {
                // The add button does nothing while the posting progress bar is visible, so a new
                // post cannot begin during an upload.
                if(findViewById<ProgressBar>(R.id.mainTopProgressbar).visibility == View.GONE) {
                    checkCustomerNPermission()
                }
            }
            R.id.mainHomeButton -> {

                var activity = mActivity
                if(activity is MainActivity)
                    checkRoot()
                else {
                    goMainActivity(false)
                }
            }
            R.id.mainRankingButton -> {

                var activity = mActivity
                if(activity is MainRankingActivity)
                    checkRoot()
                else {
                    goRankingActivity()
                }
            }
            R.id.mainWalletButton -> {

                var activity = mActivity
                if(activity is MainWalletActivity)
                    checkRoot()
                else {

                    // A DataManager flag runs the location check only once. On that first tap, a
                    // missing permission triggers a request. The flag is then cleared, so every
                    // later tap opens the wallet directly.
                    var dataManager = DataManager.getInstance(this)
                    if(dataManager.isCheckLocationPermission()) {
                        if(PermissionUtils.isLocationPermitted(this)) {
                            goWalletActivity()
                        } else {
                            // The wallet opens from onRequestPermissionsResult once the
                            // PERMISSIONS_LOCATION result arrives, whether or not the user granted
                            // it.
                            PermissionUtils.checkLocationPermission(this)
                        }

                        dataManager.setCheckLocationPermission(false)
                    } else {
                        goWalletActivity()
                    }
                }
            }
            R.id.mainProfileButton -> {

                var activity = mActivity
                if(activity is MainProfileActivity)
                    checkRoot()
                else {
                    goProfileActivity()
                }
            }
        }
    }

    /**
     * At the root, a WebviewFragment on top is scrolled to the top. Otherwise the stack is unwound
     * to its root and the page receives onResumeTab with the current tab as both indices, for
     * example '2','2' on the wallet tab.
     */
    fun checkRoot() {
        CLOG.debug("fmStack.isRoot=" + fmStack.isRoot())
        if(fmStack.isRoot()) {
            if (fmStack.peek() is WebviewFragment) {
                (fmStack.peek() as WebviewFragment).scrollToTop()
            }
        } else {
            fmStack.goRoot()
            onResumeTab(getTabIndex(), getTabIndex())
        }
    }

    /**
     * The page is told the tab is pausing toward index 0 before the intent fires. SINGLE_TOP
     * together with REORDER_TO_FRONT brings an existing instance forward instead of creating a new
     * one, so each tab activity keeps its own fmStack. Passing true keeps the transition
     * animation, as the post-success path in hidePostingProgressbar does.
     */
    fun goMainActivity(isAnimation : Boolean) {

        onPauseTab(getTabIndex(), 0)
        var intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        if(!isAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }

        startActivity(intent)
    }

    /**
     * Same pattern as goMainActivity, with target index 1 and no animation.
     */
    fun goRankingActivity() {

        onPauseTab(getTabIndex(), 1)
        var intent = Intent(this, MainRankingActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
    }

    fun goWalletActivity() {

        onPauseTab(getTabIndex(), 2)

        var manager = CLocationManager.getInstance(this)

        // A location request starts here if nothing is cached yet, before the wallet opens.
        if(manager.getMyLocation() == null)
            manager.requestMyLocation()

        var intent = Intent(this, MainWalletActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
    }

    /**
     * Same pattern, with target index 3.
     */
    fun goProfileActivity() {

        onPauseTab(getTabIndex(), 3)
        var intent = Intent(this, MainProfileActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
    }

    /**
     * Temporary post data is cleared just before the picker opens. If storage permission is
     * missing, it is requested instead, and a granted result comes back here so the picker opens
     * on the second pass.
     */
    fun checkCustomerNPermission() {
        if (PermissionUtils.isReadWriteExternalStoragePermitted(this)) {

            PostFragment.clearTempData()
            var intent = Intent(this, PickerActivity::class.java)
            intent.putExtra("REQUEST_RESULT_CODE", REQUEST_RESULT_CODE)
            startActivityForResult(intent, REQUEST_RESULT_CODE)
        } else {
            PermissionUtils.checkReadWriteExternalStoragePermission(this)
        }
    }

    /**
     * Results are routed by request code. Storage retries the picker, location always goes on to
     * the wallet, and contacts retries getContactsList with the script saved when permission was
     * asked. Other codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        if (requestCode == PermissionUtils.PERMISSIONS_READ_WRITE_EXTERNAL_STORAGE) {
            if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                checkCustomerNPermission()
            }
        } else if (requestCode == PermissionUtils.PERMISSIONS_LOCATION) {
            goWalletActivity()
        } else if (requestCode == PermissionUtils.PERMISSIONS_READ_CONTACTS) {
            if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                getContactsList(contactsResponseScript)
            }
        }
    }

    /**
     * Each branch matches a request code started by one of the go* methods below. On RESULT_OK it
     * reports back to the top WebviewFragment, either by reloading it or by calling the script
     * name saved before the child activity started. Nothing in this method acts on other codes or
     * on results that are not OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        CLOG.debug("onActivityResult() requestCode=" + requestCode + " / resultCode=" + resultCode)
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_CHANGE_PROFILE) {
            if(resultCode ==  Activity.RESULT_OK) {
                if (fmStack.peek() is WebviewFragment) {
                    // Only a page at Const.URL_PROFILE is reloaded, so any other page keeps its
                    // state.
                    if ((fmStack.peek() as WebviewFragment).getCurrentUrl() == Const.URL_PROFILE) {
                        (fmStack.peek() as WebviewFragment).reload()
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_COUNTRY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (fmStack.peek() is WebviewFragment) {
                    val fragment = fmStack.peek() as WebviewFragment
                    // data is assumed non-null when the result is OK.
                    sendJSCountryCode(data!!, fragment.webView, fragment.webViewBridge)
                }
            }
        } else if (requestCode == REQUEST_CODE_CHECK_PW) {

            if(resultCode ==  Activity.RESULT_OK) {
                if (fmStack.peek() is WebviewFragment) {
                    (fmStack.peek() as WebviewFragment).responseScript(responseJsPayPassConfirm)
                }
            }
        } else if (requestCode == REQUEST_CODE_CHECK_PW_NOT_REG) {

            if(resultCode ==  Activity.RESULT_OK) {
                if (fmStack.peek() is WebviewFragment) {
                    (fmStack.peek() as WebviewFragment).responseScript(responseJsPayPassReg)
                }
            }
        } else if (requestCode == REQUEST_CODE_MAKE_CARD) {

            if(resultCode == Activity.RESULT_OK) {

                // The URL is wrapped in single quotes to make one string argument. For example,
                // x.png becomes 'x.png' in the script call.
                if (data!!.hasExtra("EXTRA_CARD_IMAGE_URL")) {
                    var imageUrl = data.getStringExtra("EXTRA_CARD_IMAGE_URL")
                    if (fmStack.peek() is WebviewFragment) {
                        (fmStack.peek() as WebviewFragment).responseScriptParams(responseJsCardImageRegistPage, "'" + imageUrl + "'")
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CHANGE_CARD) {

            if(resultCode == Activity.RESULT_OK) {

                if (data!!.hasExtra("EXTRA_CARD_IMAGE_URL")) {
                    var imageUrl = data.getStringExtra("EXTRA_CARD_IMAGE_URL")
                    if (fmStack.peek() is WebviewFragment) {
                        (fmStack.peek() as WebviewFragment).responseScriptParams(responseJsCardImageUpdatePage, "'" + imageUrl + "'")
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_GIFT_CARD) {

            CLOG.debug("====REQUEST_CODE_GIFT_CARD==== ")
            if(resultCode == Activity.RESULT_OK) {
                try {
                    // Four extras become one comma-separated list of quoted arguments: file type,
                    // original video URL, video URL, then thumbnail URL. An extra that is missing
                    // shows up as the text null inside its quotes, because that is how Kotlin
                    // concatenates a null String. Any exception, such as data being null, is
                    // caught, and the page is not called.
                    var params =  "'" + data!!.getStringExtra("EXTRA_CARD_FILE_TYPE") + "'," +
                            "'" + data.getStringExtra("EXTRA_CARD_VIDEO_ORIGINAL_URL") + "'," +
                            "'" + data.getStringExtra("EXTRA_CARD_VIDEO_URL") + "'," +
                            "'" + data.getStringExtra("EXTRA_CARD_VIDEO_THUMNAIL_URL") + "'"

                    CLOG.debug("++ params=" + params)
                    if (fmStack.peek() is WebviewFragment) {
                        (fmStack.peek() as WebviewFragment).responseScriptParams(responseJsUploadFilePage, params)
                    }
                } catch (e : Exception) {

                }
            }
        } else if (requestCode == REQUEST_CODE_CHANGE_POST) {

            // A changed post, an added product or a finished cold-wallet send only reloads the top
            // page.
            if(resultCode ==  Activity.RESULT_OK) {
                reload()
            }
        } else if (requestCode == REQUEST_CODE_ADD_PRODUCT) {

            if(resultCode ==  Activity.RESULT_OK) {
                reload()
            }
        } else if (requestCode == REQUEST_CODE_COLD_WALLET_SEND) {

            if(resultCode ==  Activity.RESULT_OK) {
                reload()
            }
        } else if (requestCode == REQUEST_CODE_INAPP) {

            if(resultCode ==  Activity.RESULT_OK) {

                if (fmStack.peek() is WebviewFragment) {
                    var fragment = fmStack.peek() as WebviewFragment
                    // After a purchase, the main post list keeps its state, and any other web page
                    // is reloaded.
                    if(!fragment.getCurrentUrl().contains("web/main/mainPostList"))
                        reload()
                }
            }
        }
    }

    /**
     * Back is handed to the system only when fmStack is empty. With a WebviewFragment on top, a
     * URL containing closeYn=Y is closed as a popup. Otherwise the fragment gets the first chance
     * to handle back, then the stack pops one level, and with a single entry left the app closes.
     * A fragment on top that is not a WebviewFragment makes back do nothing.
     */
    override fun onBackPressed() {
        CLOG.debug("onBackPressed() ")
        if (fmStack.isEmpty) {
            super.onBackPressed()
            return
        } else  {
            val fragment = fmStack.peek()
            if (fragment is WebviewFragment) {

                var url = fragment.getCurrentUrl()
                if (url.contains("closeYn=Y")) {
                    closeSendCloseScript(url)
                } else {
                    if(fragment.onBackPressed()) {
                        checkNavigationState()
                    } else {

                        if (fmStack.size() > 1) {
                            popBackStack()
                            checkNavigationState()
                        } else {
                            closeApp()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads closeScript and closeParam from the query and passes them to closeNavigationPopup,
     * which pops this page and calls the script on the page below. Example: a query of
     * closeYn=Y&closeScript=done&closeParam=7 ends with done('7') on the revealed page.
     */
    fun closeSendCloseScript(url : String) {
        CLOG.debug("closeSendCloseScript() url=" + url)

        var uri = Uri.parse(url)
        var closeScript : String = ""
        var closeParam : String = ""
        // a missing query parameter leaves the empty default
        try {
            closeScript = uri.getQueryParameter("closeScript")
        } catch (e : Exception) {
        }

        try {
            closeParam = uri.getQueryParameter("closeParam")
        } catch (e : Exception) {
        }
        closeNavigationPopup(closeScript, closeParam)
    }

    fun reload() {
        if(fmStack.peek() is WebviewFragment) {
            var fragment = fmStack.peek() as WebviewFragment
            fragment.reload()
        }
    }

    /**
     * Pushes a new WebviewFragment for url onto fmStack. The two-argument overload also passes
     * params to newInstance.
     */
    fun add(url: String) {
        var fragment = WebviewFragment.newInstance(url)
        fmStack.add(fragment)
    }

    fun add(url: String, params:String) {
        var fragment = WebviewFragment.newInstance(url, params)
        fmStack.add(fragment)
    }

    fun popBackStack() {
        CLOG.debug("popBackStack()")
        fmStack.popBackStack()
        // The page revealed by the pop receives the onClosePopup script call.
        onClosePopup()
    }

    /**
     * Resets all four tab icons to their plain drawables, then fills the one for index 0 home, 1
     * ranking, 2 wallet or 3 profile. This is the same numbering getTabIndex returns. Any other
     * index leaves every icon plain.
     */
    fun setNavigation(index :Int) {
        findViewById<ImageButton>(R.id.mainHomeButton).setImageResource(R.drawable.btn_main_home)
        findViewById<ImageButton>(R.id.mainRankingButton).setImageResource(R.drawable.btn_main_ranking)
        findViewById<ImageButton>(R.id.mainWalletButton).setImageResource(R.drawable.btn_main_wallet)
        findViewById<ImageButton>(R.id.mainProfileButton).setImageResource(R.drawable.btn_main_profile)

        when(index) {
            0 -> findViewById<ImageButton>(R.id.mainHomeButton).setImageResource(R.drawable.home_fill)
            1 -> findViewById<ImageButton>(R.id.mainRankingButton).setImageResource(R.drawable.ranking_fill)
            2 -> findViewById<ImageButton>(R.id.mainWalletButton).setImageResource(R.drawable.wallet_fill)
            3 -> findViewById<ImageButton>(R.id.mainProfileButton).setImageResource(R.drawable.mypage_on)
        }
    }

    /**
     * The bottom bar is hidden only when the top page's URL contains naviHide=Y. A null URL or any
     * other URL shows it. An empty stack or a non-web fragment leaves the bar unchanged.
     */
    fun checkNavigationState() {
        CLOG.debug("checkNavigationState()")
        if(fmStack.peek() != null) {
            val fragment = fmStack.peek()

            if (fragment is WebviewFragment) {
                CLOG.debug("++ url = " + fragment.getCurrentUrl())

                if(fragment.getCurrentUrl() != null) {

                    if (fragment.getCurrentUrl().contains("naviHide=Y")) {
                        hideNavigation()
                    } else {
                        showNavigation()
                    }
                } else {
                    showNavigation()
                }
            }
        }
    }

    /**
     * Handles the five actions added in registerBroadcast. Any other action falls through the when
     * without effect.
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            when (intent!!.getAction()) {
                "ACTION_POSTING_START" -> {
                    showPostingProgressbar()
                }
                "ACTION_POSTING_COMPLETED" -> {
                    hidePostingProgressbar(true)
                }

                "ACTION_POSTING_FAILED" -> {
                    hidePostingProgressbar(false)
                }

                "ACTION_NOTIFICATION_ALARM" -> {
                    checkNotiAndRequest()
                }

                "ACTION_STATE_FOREGROUND" -> {
                    checkDeviceApp()
                }
            }
        }
    }

    fun registerBroadcast() {
        // Registration goes through LocalBroadcastManager, so only broadcasts sent inside this app
        // reach the receiver. Every live tab activity registers its own receiver, which is why the
        // handlers check mActivity before acting.
        val intentFilter = IntentFilter("ACTION_POSTING_START")
        intentFilter.addAction("ACTION_POSTING_COMPLETED")
        intentFilter.addAction("ACTION_NOTIFICATION_ALARM")
        intentFilter.addAction("ACTION_STATE_FOREGROUND")
        intentFilter.addAction("ACTION_POSTING_FAILED")

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter)
    }

    fun unregisterBroadcast() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver)
        } catch (e : Exception) {}
    }

    /**
     * The cast throws when the top fragment is not a WebviewFragment or peek gives nothing, and
     * the catch turns either case into a no-op.
     */
    fun checkNotiAndRequest() {
        CLOG.debug("checkNotiAndRequest()")
        try {

            var myFragment = fmStack.peek() as WebviewFragment
            myFragment.setPushAlarmFlag()
        } catch (e : Exception) {
        }
    }

    /**
     * Only the home-tab activity sends the device check. Other tab activities that receive the
     * same broadcast ignore it.
     */
    fun checkDeviceApp() {
        CLOG.debug("checkDeviceApp()")
        try {

            if(mActivity is MainActivity) {
                sendDeviceAppCheck()
            }
        } catch (e : Exception) {
        }
    }

    fun showPostingProgressbar() {
        val progress = findViewById<ProgressBar>(R.id.mainTopProgressbar)
        progress.visibility = View.VISIBLE
    }

    /**
     * Each receiving activity hides its bar. On success, the home activity shows a toast and
     * brings itself forward with animation. After 100 ms it resets to its root, and after 200 ms
     * it calls setCookie with fixed arguments and reloads, so the reset always comes before the
     * reload. On failure it only shows a toast. The profile activity reloads its top page on
     * success. Exceptions are swallowed.
     */
    fun hidePostingProgressbar(isSuccess : Boolean) {

        try {
            val progress = findViewById<ProgressBar>(R.id.mainTopProgressbar)
            progress.visibility = View.GONE

            if(mActivity is MainActivity) {
                if (isSuccess) {
                    showToast(R.string.post_info_success_posting)

                    goMainActivity(true)

                    Handler().postDelayed({
                        checkRoot()

                    }, 100)

                    Handler().postDelayed({

                        if (fmStack.peek() is WebviewFragment) {

                            (fmStack.peek() as WebviewFragment).responseScriptParams("setCookie", "'FEED_TAB_TYPE','02','1'")
                            (fmStack.peek() as WebviewFragment).reload()
                        }

                    }, 200)

                } else {
                    showToast(R.string.dialog_error_failed_upload)
                }
            }

            if(isSuccess) {
                if(mActivity is MainProfileActivity) {

                    if (fmStack.peek() is WebviewFragment) {
                        (fmStack.peek() as WebviewFragment).reload()
                    }
                }
            }
        } catch (e : Exception) {}
    }

    /**
     * Maps the runtime type of mActivity to a tab number: ranking 1, wallet 2, profile 3, and
     * anything else, including MainActivity, 0. setNavigation, onPauseTab and onResumeTab use the
     * same numbering.
     */
    fun getTabIndex() : Int{

        if(mActivity is MainRankingActivity)
            return 1
        else if(mActivity is MainWalletActivity)
            return 2
        else if(mActivity is MainProfileActivity)
            return 3

        return 0
    }

    /**
     * Builds the same four-argument layout as the gift-card branch of onActivityResult. The first
     * argument is fixed as 'V', and the second is a download URL made from
     * Const.URL_AWS_SERVER_VIDEO, download/ and the server filename. The result goes to the script
     * saved by goUploadFilePage.
     */
    fun sendGiftVideoUrl(data: GalleryData) {
        CLOG.debug("sendGiftVideoUrl()")

        try {
            var videoFilename = Const.URL_AWS_SERVER_VIDEO + "download/" + data.serverFilename
            var params =  "'V','" + videoFilename + "'," +
                    "'" + data.serverMediaUri + "'," +
                    "'" + data.thumbnail + "'"

            CLOG.debug("++ params=" + params)
            if (fmStack.peek() is WebviewFragment) {
                (fmStack.peek() as WebviewFragment).responseScriptParams(responseJsUploadFilePage, params)
            }
        } catch (e : Exception) {

        }
    }

    fun showExceptionUpload() {
        showOneDialog(R.string.dialog_exception_upload_msg)
    }

    /**
     * A popup is simply another WebviewFragment pushed onto fmStack, and closeNavigationPopup
     * removes it.
     */
    fun showNavigationPopup(url : String, params: String ) {
        add(url, params)
    }

    /**
     * The pop happens first, so the page below gets onClosePopup and then this script. A non-empty
     * param is sent quoted as the single argument, so param 7 calls responseScript('7'). An empty
     * param calls the script with no arguments.
     */
    fun closeNavigationPopup(responseScript : String, param : String) {
        popBackStack()
        checkNavigationState()

        if(fmStack.peek() is WebviewFragment) {
            if(param.length > 0)
                (fmStack.peek() as WebviewFragment).responseScriptParams(responseScript, "'" + param + "'")
            else
                (fmStack.peek() as WebviewFragment).responseScript(responseScript)
        }
    }

    /**
     * The spacer and the bar are always shown or hidden together, here and in hideNavigation.
     */
    fun showNavigation() {
        val bottomSpace = findViewById<FrameLayout>(R.id.mainBottomSpaceLayout)
        bottomSpace.visibility = View.VISIBLE

        val navigationLayout = findViewById<RelativeLayout>(R.id.mainBottomNavigationLayout)
        navigationLayout.visibility = View.VISIBLE
    }

    fun hideNavigation() {
        val bottomSpace = findViewById<FrameLayout>(R.id.mainBottomSpaceLayout)
        bottomSpace.visibility = View.GONE

        val navigationLayout = findViewById<RelativeLayout>(R.id.mainBottomNavigationLayout)
        navigationLayout.visibility = View.GONE
    }

    fun getCustomerInfo(responseScript : String) {
        if(fmStack.peek() is WebviewFragment) {
            (fmStack.peek() as WebviewFragment).getCustomerInfo(responseScript)
        }
    }

    /**
     * refererId is sent quoted as the callback's single string argument.
     */
    fun getRefererId(responseScript : String, refererId : String) {
        if(fmStack.peek() is WebviewFragment) {
            (fmStack.peek() as WebviewFragment).responseScriptParams(responseScript, "'" + refererId + "'")
        }
    }

    fun getTutorial(viewType: String, responseScript : String) {
        
        // The stored tutorial flag for viewType is read from DataManager and sent quoted to the
        // page's callback.
        var tutorialYn = DataManager.getInstance(this).getTutorialShowYn(viewType)
        if(fmStack.peek() is WebviewFragment) {
            (fmStack.peek() as WebviewFragment).responseScriptParams(responseScript, "'" + tutorialYn + "'")
        }
    }

    /**
     * The result comes back under REQUEST_CODE_CHANGE_PROFILE, where onActivityResult reloads only
     * a page at the profile URL.
     */
    fun goSetProfilePage(responseScript : String) {
        val intent = Intent(this, AddInfo3ProfileActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("EXTRA_PROFILE_TYPE", "TYPE_PROFILE_CHANGE")

        startActivityForResult(intent, REQUEST_CODE_CHANGE_PROFILE)
    }

    /**
     * Both overloads report back through REQUEST_CODE_CHANGE_POST, which reloads the top page on
     * RESULT_OK. The second overload also passes hiddenYn.
     */
    fun goUpdatePost(postId : String) {
        val intent = Intent(this, PostUpdateActivity::class.java)
        intent.putExtra("EXTRA_POST_ID", postId)
        startActivityForResult(intent, REQUEST_CODE_CHANGE_POST)
    }

    fun goUpdatePost(postId : String, hiddenYn : String) {
        val intent = Intent(this, PostUpdateActivity::class.java)
        intent.putExtra("EXTRA_POST_ID", postId)
        intent.putExtra("EXTRA_HIDDEN_YN", hiddenYn)
        startActivityForResult(intent, REQUEST_CODE_CHANGE_POST)
    }

    fun goSetCustomerProduct(productId : String) {
        val intent = Intent(this, AddOrChangeProductActivity::class.java)
        intent.putExtra("EXTRA_PRODUCT_ID", productId)
        startActivityForResult(intent, REQUEST_CODE_ADD_PRODUCT)
    }

    /**
     * The script is stored before launching because onActivityResult calls it only on RESULT_OK.
     * The confirm and register flows differ in EXIST_PAY_PASSWORD_YN and request code, and each
     * has its own saved script, so one cannot answer for the other.
     */
    fun goPayPassConfirmPage(responseScript : String) {
        val intent = Intent(this, PasswordActivity::class.java)
        responseJsPayPassConfirm = responseScript
        intent.putExtra("EXIST_PAY_PASSWORD_YN", true)
        intent.putExtra("EXTRA_CHECK_PW", true)
        startActivityForResult(intent, REQUEST_CODE_CHECK_PW)
    }

    fun goPayPassRegPage(responseScript : String) {

        val intent = Intent(this, PasswordActivity::class.java)
        responseJsPayPassReg = responseScript
        intent.putExtra("EXIST_PAY_PASSWORD_YN", false)
        intent.putExtra("EXTRA_CHECK_PW", true)
        startActivityForResult(intent, REQUEST_CODE_CHECK_PW_NOT_REG)
    }

    /**
     * A purchase result under REQUEST_CODE_INAPP reloads the page unless it is the main post list.
     */
    fun goInAppBillingPage() {
        val intent = Intent(this, InAppListActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_INAPP)
    }

    /**
     * Registering and updating a card both use MakePersonalCardActivity but have separate request
     * codes and saved scripts. Only the update passes the current image in, and both expect the
     * new URL back in EXTRA_CARD_IMAGE_URL.
     */
    fun goCardImageRegistPage(responseScript : String) {
        responseJsCardImageRegistPage = responseScript
        val intent = Intent(this, MakePersonalCardActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_MAKE_CARD)
    }

    fun goCardImageUpdatePage(responseScript : String, imageUrl: String) {
        responseJsCardImageUpdatePage = responseScript
        val intent = Intent(this, MakePersonalCardActivity::class.java)
        intent.putExtra("EXTRA_CARD_IMAGE_URL", imageUrl)
        startActivityForResult(intent, REQUEST_CODE_CHANGE_CARD)
    }

    /**
     * Refused with a dialog while the posting progress bar is visible. pageType picks the screen:
     * 01 and 03 open MakeGiftCardActivity, 02 and 04 open PreviewGiftCardActivity. Types 03 and 04
     * also pass the file type and video URLs, with videoUrl sent as EXTRA_CARD_VIDEO_CONVERT_URL.
     * Any other value starts nothing, although the script is still saved. All four report back
     * through REQUEST_CODE_GIFT_CARD.
     */
    fun goUploadFilePage(responseScript : String,
                         pageType : String,
                         fileType : String,
                         originalVideoUrl : String,
                         videoUrl : String,
                         videoThumnail : String) {

        val progress = findViewById<ProgressBar>(R.id.mainTopProgressbar)
        if(progress.visibility == View.VISIBLE) {
            showExceptionUpload()
            return
        }

        responseJsUploadFilePage = responseScript
        if(pageType.equals("01")) {

            val intent = Intent(this, MakeGiftCardActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_GIFT_CARD)

        } else if(pageType.equals("03")) {

            val intent = Intent(this, MakeGiftCardActivity::class.java)
            intent.putExtra("EXTRA_CARD_FILE_TYPE", fileType)
            intent.putExtra("EXTRA_CARD_VIDEO_CONVERT_URL", videoUrl)
            intent.putExtra("EXTRA_CARD_VIDEO_ORIGINAL_URL", originalVideoUrl)
            intent.putExtra("EXTRA_CARD_VIDEO_THUMNAIL_URL", videoThumnail)

            startActivityForResult(intent, REQUEST_CODE_GIFT_CARD)

        } else if(pageType.equals("02")) {
            val intent = Intent(this, PreviewGiftCardActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_GIFT_CARD)

        } else if(pageType.equals("04")) {
            val intent = Intent(this, PreviewGiftCardActivity::class.java)
            intent.putExtra("EXTRA_CARD_FILE_TYPE", fileType)
            intent.putExtra("EXTRA_CARD_VIDEO_CONVERT_URL", videoUrl)
            intent.putExtra("EXTRA_CARD_VIDEO_ORIGINAL_URL", originalVideoUrl)
            intent.putExtra("EXTRA_CARD_VIDEO_THUMNAIL_URL", videoThumnail)
            startActivityForResult(intent, REQUEST_CODE_GIFT_CARD)
        }
    }

    /**
     * A non-empty address from DataManager opens the send screen, whose RESULT_OK reloads the
     * page. With no stored address, checkEthWalletAddress runs and ColdWalletManager is given a
     * fixed deep-link string.
     */
    fun goSendColdWallet() {

        var dataManager = DataManager.getInstance(this)
        var ethAddress =  dataManager.getEthAddress()
        if(ethAddress.length > 0) {
            startActivityForResult(Intent(this, SendColdWalletActivity::class.java), REQUEST_CODE_COLD_WALLET_SEND)
        } else {
            checkEthWalletAddress()
            var coldWalletManager = ColdWalletManager(this)
            coldWalletManager.startDeepLink("coldwallet://launch?action=main")
        }

    }

    /**
     * Same address check as goSendColdWallet, but the receive screen is started without waiting
     * for a result.
     */
    fun goReceiveColdWallet() {

        var dataManager = DataManager.getInstance(this)
        var ethAddress =  dataManager.getEthAddress()
        if(ethAddress.length > 0) {
            startActivity(Intent(this, ReceiveColdWalletActivity::class.java))
        } else {
            checkEthWalletAddress()
            var coldWalletManager = ColdWalletManager(this)
            coldWalletManager.startDeepLink("coldwallet://launch?action=main")
        }
    }

    fun goRegistColdWallet()  {
        var coldWalletManager = ColdWalletManager(this)
        coldWalletManager.startDeepLink("coldwallet://launch?action=main")
    }

    /**
     * Without contacts permission, the script is saved and permission is requested, and a granted
     * result calls back here. A call made while a fetch is running returns at once.
     */
    fun getContactsList(responseScript : String) {
        CLOG.debug("getContactsList()")

        if(!PermissionUtils.isReadContactsPermitted(this)) {

            contactsResponseScript = responseScript
            PermissionUtils.checkReadContactsPermission(this)
            return
        }

        if(isGetContacts)
            return

        // The top fragment is captured before the async work, so the answer goes to this page even
        // if the stack changes meanwhile. The cast runs before isGetContacts is set, so if it
        // throws, the flag is not left true.
        var myFragment = fmStack.peek() as WebviewFragment
        isGetContacts = true
        showProgressDialog()

        doAsync {

            var dataManager = DataManager.getInstance(this@MainBaseActivity)
            var contactsLastUpdateTime = dataManager.getContactsLastUpdateTime()
            // Contacts are read off the main thread, starting from the stored last-update time, so
            // only entries after that checkpoint are fetched.
            var contactList = getSubContacts(contactsLastUpdateTime)

            RunOnUiThread(this@MainBaseActivity.baseContext).safely {

                var deviceInfo = WebUtils.getDeviceInfoJson(this@MainBaseActivity).toString()
                // Three quoted arguments in order: device-info JSON, the contact list serialized
                // by Gson, and the language code.
                var param =  "'" + deviceInfo + "'," + "'" + Gson().toJson(contactList) + "'," +  "'" + DataManager.getInstance(this@MainBaseActivity).getLanguageCode() + "'"
                CLOG.debug("getContactsList() = " + param)

                myFragment.responseScriptParams(responseScript, param)

                CLOG.debug("lastUpdateTime= " + getLastUpdateTime())
                // Only a positive time is saved, so a run that returns 0 keeps the old checkpoint
                // for the next fetch.
                if(getLastUpdateTime() > 0) {
                    var dataManager = DataManager.getInstance(this@MainBaseActivity)
                    dataManager.setContactsLastUpdateTime(getLastUpdateTime())
                }

                isGetContacts = false
                dismissProgressDialog()
            }
        }
    }

    /**
     * Opens PostUpdateActivity with the media URLs and ids. It shares REQUEST_CODE_CHANGE_POST
     * with goUpdatePost, so a RESULT_OK reloads the top page.
     */
    fun goPostingPage(responseScript : String,
                      postType : String,
                      videoFileURL: String,
                      imageFileURL: String,
                      thumbnailFileURL: String,
                      customerId: String,
                      cardId: String,
                      giftId : String) {

        val intent = Intent(this, PostUpdateActivity::class.java)
        intent.putExtra("EXTRA_POST_TYPE", postType)
        intent.putExtra("EXTRA_VIDEO_URL", videoFileURL)
        intent.putExtra("EXTRA_IMAGE_URL", imageFileURL)
        intent.putExtra("EXTRA_VIDEO_THUMBNAIL", thumbnailFileURL)
        intent.putExtra("EXTRA_CUSTOMER_ID", customerId)
        intent.putExtra("EXTRA_CARD_ID", cardId)
        intent.putExtra("EXTRA_GIFT_ID", giftId)
        startActivityForResult(intent, REQUEST_CODE_CHANGE_POST)
    }

    fun onClosePopup() {
        CLOG.debug("onClosePopup()")
        try {
            if (fmStack.peek() is WebviewFragment) {
                (fmStack.peek() as WebviewFragment).responseScript("onClosePopup")
            }
        } catch (e: Exception) { }
    }

    /**
     * Indices are sent as quoted strings, for example '3','2'. currentIndex is updated outside the
     * try, so it changes even if the script call fails, and the next onResume reports this tab as
     * the previous one.
     */
    fun onResumeTab(prevIndex : Int, nextIndex: Int) {
        CLOG.debug("onResumeTab()")
        try {
            if (fmStack.peek() is WebviewFragment) {
                var param = "'" + prevIndex + "','" + nextIndex + "'"
                (fmStack.peek() as WebviewFragment).responseScriptParams("onResumeTab",param )
            }
        } catch (e: Exception) { }
        currentIndex = nextIndex
    }

    /**
     * Unlike onResumeTab, this leaves currentIndex alone. The target activity's onResume updates
     * it instead.
     */
    fun onPauseTab(prevIndex : Int, nextIndex: Int)
    {
        CLOG.debug("onPauseTab()")

        try {
            if (fmStack.peek() is WebviewFragment) {
                var param = "'" + prevIndex + "','" + nextIndex + "'"
                (fmStack.peek() as WebviewFragment).responseScriptParams("onPauseTab", param)
            }
        } catch (e: Exception) { }
    }

    companion object {
        var isAddClicked = false
        /**
         * Companion state is shared by every tab activity, so the last shown tab carries across
         * activity switches.
         */
        var currentIndex = 0
    }
}

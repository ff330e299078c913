/*
 * Test screen that signs a user in through Google, Facebook, Kakao and Twitter and shows the
 * resulting profile picture, and that also runs an automated series of post likes against the
 * app's list APIs. Each provider is set up in onCreate by its init method. Its callbacks end in
 * setProfile and in a method that switches that provider's login and logout controls, and Google
 * and Twitter sessions are exchanged for a Firebase sign-in on the shared auth instance. The like
 * run is a chain: a list request fills mainFollowList, mHandler walks the list through messages 1,
 * 2 and 3, sendActivityRegist likes one post and posts the next message, and message 3 fetches the
 * next page until pageCount pages are done. All run state lives in fields that reset() clears
 * before each run, and progress lines are appended to the on-screen log by setLogText.
 */
package com.dormefen.app.test

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.Profile
import com.facebook.login.LoginResult
import com.dormefen.app.R
import com.dormefen.app.VO.MainFollowData
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.network.CNetManager
import com.dormefen.app.network.request.RequestMainFollowingList
import com.dormefen.app.network.request.RequestPostActivityRegist
import com.dormefen.app.network.response.CommonResponse
import com.dormefen.app.network.response.ResponseMainFollowingList
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.dialog.CommonProgressDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.TwitterAuthProvider
import com.kakao.auth.ISessionCallback
import com.kakao.auth.Session
import com.kakao.network.ErrorResult
import com.kakao.usermgmt.UserManagement
import com.kakao.usermgmt.callback.LogoutResponseCallback
import com.kakao.usermgmt.callback.MeResponseCallback
import com.kakao.usermgmt.response.model.UserProfile
import com.kakao.util.exception.KakaoException
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

import java.util.Arrays

import kotlinx.android.synthetic.main.activity_login_test.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 01. Login Provider 인증 테스트 액티비티
 */
class LoginTestActivity : FragmentActivity()
    , View.OnClickListener
    , GoogleApiClient.OnConnectionFailedListener {

    // Shared Firebase auth instance that Google and Twitter both sign into; google_signOut and
    // twitterSignOut each call signOut on it, so either path clears the single current Firebase
    // user.
    private lateinit var auth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    // Created in initFacebook and handed to the login button, so the button can route the Facebook
    // login result to the callback registered there.
    private lateinit var callbackManager: CallbackManager
    // Kept as a field so onDestroy can remove the same instance that initKakao added to the Kakao
    // session.
    private lateinit var sessionCallback: ISessionCallback
    // Created only after Twitter.initialize in initTwitter; twitterLogin uses it to start
    // authorization.
    private lateinit var twitterAuthClient: TwitterAuthClient


    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    /////////////////////// 메인 화면 조회 관련 /////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    lateinit var netManager: CNetManager
    // Null whenever no dialog is held; showProgressDialog, its dismiss listener and
    // dismissProgressDialog keep it in step with the shown dialog.
    var progressDialog: CommonProgressDialog? = null
    // Request code passed with the Google sign-in intent.
    private val RC_SIGN_IN = 1000
    // The current page of posts. Each successful list response replaces it whole, and position
    // indexes into it.
    var mainFollowList: ArrayList<MainFollowData> = ArrayList<MainFollowData>()

    // Rows requested per page; reset() overwrites it from the row-count field, falling back to 10.
    var rowCount: Int = 10
    // Number of pages a run fetches. Message 3 stops once pageNo reaches it, so pageCount 5
    // fetches pages 0 through 4.
    var pageCount: Int = 5
    // Zero-based page index sent with each list request and advanced by message 3.
    var pageNo: Int = 0

    // Index of the next item in mainFollowList to examine; set back to 0 before each page request
    // so a new page starts at its first item.
    var position: Int = 0
    // Cursor taken from each list response and sent back with the next page request.
    var lastPostId: String = ""
    // Selects which list the run pages through: true for the following list, false for the
    // recommend list. Message 3 reads it to request the next page from the same source.
    var isFollow: Boolean = true
    // When true, the end of the recommend run immediately starts a follow run with fresh state;
    // message 3 clears it first, so the chaining happens once.
    var isAll: Boolean = false
    // Likes confirmed by the server in the current run, shown in progress and end lines.
    var likeCount: Int = 0

    // Every init method runs here, before anything reads the lateinit fields: onStart calls
    // setGoogleUi, which needs auth from initGoogle, and onDestroy needs sessionCallback from
    // initKakao.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_test)

        initGoogle()
        initKakao()
        initFacebook()
        initTwitter()

        // Created before the test buttons get their listener, since every test run starts with a
        // request through it.
        netManager = CNetManager(this@LoginTestActivity)

        // All six test buttons share one listener that branches on view id.
        testSendButton.setOnClickListener(onClickListener)
        testSend2Button.setOnClickListener(onClickListener)
        testSend3Button.setOnClickListener(onClickListener)
        testSend4Button.setOnClickListener(onClickListener)
        testSend5Button.setOnClickListener(onClickListener)
        testSend6Button.setOnClickListener(onClickListener)
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the Google buttons each time the screen becomes visible, so a Firebase user
        // restored from an earlier session shows the logout button.
        setGoogleUi()

        val accessToken = AccessToken.getCurrentAccessToken()
        val isLoggedIn = accessToken != null && !accessToken.isExpired
    }

    override fun onDestroy() {
        super.onDestroy()

        // Any exception here, including reading sessionCallback before initKakao assigned it, is
        // swallowed so it cannot escape from onDestroy.
        try {
            Session.getCurrentSession().removeCallback(sessionCallback)
        } catch (e: Exception) {}
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    // Only the two Google buttons reach this method, because initGoogle registers the activity as
    // their listener. v is force-unwrapped, so a null view throws.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.loginGoogleSignInButton -> google_signIn()
            R.id.loginGoogleLogoutButton -> google_signOut()
        }
    }

    // The sign-in result comes back through onActivityResult under RC_SIGN_IN.
    private fun google_signIn() {
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun google_signOut() {
        auth.signOut()
        // Firebase is signed out first, then the Google client. The buttons are refreshed only
        // when the Google sign-out completes; by then auth.currentUser is null, so the sign-in
        // button shows.
        googleSignInClient.signOut().addOnCompleteListener(this, OnCompleteListener<Void> { setGoogleUi() })
    }

    // The returned intent is parsed as a Google sign-in result. A failed or cancelled sign-in
    // surfaces as ApiException from getResult, which is logged and ends the flow.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        CLOG.debug("onActivityResult() data =$data ")
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {
            val account = task.getResult(ApiException::class.java)!!
            firebaseAuthWithGoogle(account)
        } catch (e: ApiException) {
            CLOG.error(e)
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    // 구글 로그인
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 01. 구글 로그인 초기화
     */
    fun initGoogle() {
        // auth must exist before onStart, since setGoogleUi reads auth.currentUser.
        auth = FirebaseAuth.getInstance()

        // requestIdToken makes the signed-in account carry an ID token, which
        // firebaseAuthWithGoogle exchanges for a Firebase credential; the client id comes from a
        // string resource.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        loginGoogleSignInButton!!.setOnClickListener(this)
        loginGoogleLogoutButton!!.setOnClickListener(this)
    }

    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    // 구글 로그인
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 10. 구글 로그인 처리
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        // The account's ID token becomes a Google credential with no access token, and Firebase
        // signs in with it. The listener is tied to this activity, and the buttons are refreshed
        // whether the sign-in succeeded or failed.
        CLOG.debug("firebaseAuthWithGoogle:" + acct.id!!)

        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        auth.signInWithCredential(credential)
                .addOnCompleteListener(
                        this
                ) { task ->
                    if (task.isSuccessful) {
                        val user = auth.currentUser
                        CLOG.debug("signInWithCredential:success() user=" + user!!.getEmail())
                        CLOG.debug("signInWithCredential:success() user=" + user.photoUrl)
                        // The Firebase user's photo URL is turned into text and passed to
                        // setProfile.
                        setProfile(user.photoUrl.toString())
                    } else {
                        CLOG.debug("signInWithCredential:failure", task.exception)
                    }
                    setGoogleUi()
                }
    }


    /**
     * 08. 구글 로그인 상태에 따른 화면 구성
     */
    fun setGoogleUi() {
        // Exactly one of the two Google buttons is visible: logout when Firebase has a current
        // user, sign-in otherwise. A Firebase user from the Twitter path also counts, because both
        // providers sign into the same auth.
        val user = auth.currentUser
        CLOG.debug("setGoogleUi() 구글 currentUser=$user")

        if (user != null) {
            CLOG.debug("++ email=" + user.email)
            loginGoogleSignInButton!!.visibility = View.GONE
            loginGoogleLogoutButton!!.visibility = View.VISIBLE
        } else {
            loginGoogleSignInButton!!.visibility = View.VISIBLE
            loginGoogleLogoutButton!!.visibility = View.GONE
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    // 페이스 북
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 10. 페이스북 초기화
     */
    fun initFacebook() {
        // Must exist before registerCallback below, which binds the login button to it.
        callbackManager = CallbackManager.Factory.create()


        // Asks for public profile and email; the email field read later in the Graph callback
        // depends on the email permission.
        loginFacebookLoginButton.setReadPermissions(
                Arrays.asList(
                        "public_profile", "email"
                )
        )

        loginFacebookLoginButton.registerCallback(
                callbackManager
                , object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                CLOG.debug("onSuccess() result=" + loginResult!!.accessToken.token)

                // Any exception from reading the current profile, such as a null profile, is
                // caught and logged so the Graph request below still runs.
                try {
                    CLOG.debug("++ profile=" + Profile.getCurrentProfile().name)
                    CLOG.debug("++ profile=" + Profile.getCurrentProfile().linkUri)
                } catch (e: Exception) {
                    CLOG.error(e)
                }

                // A Graph "me" request with the new access token fetches the fields set below. In
                // its callback the id builds a large-picture URL that goes to setProfile.
                // getString throws if email or id is missing from the JSON.
                val request = GraphRequest.newMeRequest(
                        loginResult.accessToken,
                        object : GraphRequest.GraphJSONObjectCallback {
                            override fun onCompleted(
                                    jsonObject: JSONObject,
                                    response: GraphResponse?
                            ) {
                                CLOG.debug(response!!.toString())
                                CLOG.debug("email=" + jsonObject.getString("email"))
                                val profileImage =
                                    "https://graph.facebook.com/" + jsonObject.getString("id") + "/picture?type=large"
                                setProfile(profileImage)
                            }
                        })
                // Graph returns only the fields listed here, so any field read in the callback
                // must appear in this list.
                val parameters = Bundle()
                parameters.putString("fields", "id,name,email,gender,birthday")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                CLOG.debug("onCancel()")
            }

            override fun onError(exception: FacebookException?) {
                CLOG.debug("onError() error=$exception")
            }
        }
        )
    }


    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    // 카카오 톡
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 01. 카카오 초기화
     */
    fun initKakao() {
        // The logout button is wired here; this method gives the login button no listener.
        loginKakaoLogoutButton!!.setOnClickListener { kakaoLogout() }

        // An opened session fetches the user profile and switches the buttons to logout; a failed
        // open is only logged.
        sessionCallback = object : ISessionCallback {
            override fun onSessionOpened() {
                requestMe()
                setKakaoUi(true)
            }

            override fun onSessionOpenFailed(exception: KakaoException?) {
                CLOG.error("onSessionOpenFailed : " + exception!!.message)
            }
        }

        val session = Session.getCurrentSession()
        // The callback is added before checkAndImplicitOpen, so a session reopened from stored
        // state is reported to onSessionOpened.
        session.addCallback(sessionCallback)

        // The returned flag sets the initial button state; onSessionOpened can set it again later.
        val isLogin = session.checkAndImplicitOpen()
        CLOG.debug("google login check()=$isLogin")
        setKakaoUi(isLogin)
    }


    /**
     * 10. 카카오톡 유저 정보 가져오기
     */
    fun requestMe() {
        // Each outcome other than onSuccess is only logged. On success the profile fields are
        // logged and the full-size profile image path goes to setProfile.
        CLOG.debug("requestMe()")
        UserManagement.requestMe(object : MeResponseCallback() {

            override fun onSessionClosed(errorResult: ErrorResult) {
                CLOG.error("onSessionClosed : " + errorResult.errorMessage)
            }

            override fun onNotSignedUp() {
                CLOG.error("onNotSignedUp")
            }

            override fun onSuccess(userProfile: UserProfile) {
                CLOG.debug("onSuccess")
                val nickname = userProfile.nickname
                val email = userProfile.email
                val profileImagePath = userProfile.profileImagePath
                val thumbnailPath = userProfile.thumbnailImagePath
                val uuid = userProfile.uuid
                val id = userProfile.id

                CLOG.debug("nickname=" + nickname)
                CLOG.debug("" + email)
                CLOG.debug("" + profileImagePath)
                CLOG.debug("" + thumbnailPath)
                CLOG.debug("" + uuid)
                CLOG.debug("" + id.toString())
                setProfile(profileImagePath)
            }

            override fun onFailure(errorResult: ErrorResult?) {
                CLOG.error("onFailure : " + errorResult!!.errorMessage)
            }
        })
    }

    /**
     * 08. 로그 아웃
     */
    fun kakaoLogout() {
        // Only a completed logout switches the buttons back to the login state.
        UserManagement.requestLogout(object : LogoutResponseCallback() {
            override fun onCompleteLogout() {
                CLOG.debug("onCompleteLogout()")
                setKakaoUi(false)
            }
        })
    }


    /**
     * 22. 카카오 로그인 상태에 따른 화면 구성
     */
    fun setKakaoUi(check: Boolean) {
        // Both Kakao buttons are hidden first, then exactly one is shown: logout when check is
        // true, login otherwise. It is called from initKakao and from Kakao SDK callbacks, and the
        // body goes through RunOnUiThread.safely.
        RunOnUiThread(this@LoginTestActivity).safely {
            loginKakaoLoginButton.visibility = View.GONE
            loginKakaoLogoutButton.visibility = View.GONE

            if (check) {
                loginKakaoLogoutButton.visibility = View.VISIBLE
            } else {
                loginKakaoLoginButton.visibility = View.VISIBLE
            }
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    // 트위터
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 10. 트위터 초기화
     */
    fun initTwitter() {

        // Twitter
        val authConfig = TwitterAuthConfig(
                getString(R.string.com_twitter_sdk_android_CONSUMER_KEY)
                , getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET)
        )
        // The consumer key and secret come from string resources, and the config turns on debug
        // logging. Twitter.initialize must run before TwitterAuthClient and TwitterCore are used
        // below.
        val twitterConfig = TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build()
        Twitter.initialize(twitterConfig)
        twitterAuthClient = TwitterAuthClient()

        // The button label reflects whether a Twitter session is already stored when the screen is
        // created.
        val session = TwitterCore.getInstance().sessionManager.activeSession
        if (session != null) {
            loginTwitterLoginButton!!.text = getString(R.string.login_twitter_logout)
        } else {
            loginTwitterLoginButton!!.text = getString(R.string.login_twitter_login)
        }

        // The session is read again at click time, so the click signs out when a session now
        // exists and starts login otherwise, matching the label that login and sign-out keep
        // updated.
        loginTwitterLoginButton!!.setOnClickListener { view ->
            val session = TwitterCore.getInstance().sessionManager.activeSession
            if (session != null) {
                twitterSignOut()
            } else {
                twitterLogin()
            }
        }
    }

    /**
     * 트위터 로그인
     */
    private fun twitterLogin() {
        // authorize opens the Twitter login for this activity. On success the session is handed to
        // Firebase and the label flips to logout; a null result does nothing, and failure is only
        // logged.
        twitterAuthClient?.authorize(this@LoginTestActivity,
            object : com.twitter.sdk.android.core.Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>?) {
                    result?.let {
                        CLOG.debug("setCallback.success() result=$it")
                        handleTwitterSession(it.data)
                        loginTwitterLoginButton.text = getString(R.string.login_twitter_logout)
                    }
                }

                override fun failure(exception: TwitterException?) {
                    CLOG.warning("setCallback.failure() exception=$exception")
                }

            })
    }

    /**
     * 트위터 세션으로 Firebase 로그인
     */
    private fun handleTwitterSession(session: TwitterSession) {
        CLOG.debug("handleTwitterSession:" + session)
        // The Twitter OAuth token and secret form the Firebase credential. The label was already
        // flipped by the caller, so a failed Firebase sign-in is only logged and the Twitter
        // session stays active.
        val credential = TwitterAuthProvider.getCredential(
                session.authToken.token
                , session.authToken.secret
        )
        auth.signInWithCredential(credential)
                .addOnCompleteListener(
                        this
                ) { task ->
                    CLOG.debug("addOnCompleteListener() task.isSuccessful=" + task.isSuccessful)
                    if (task.isSuccessful) {
                        val user = auth.currentUser
                        CLOG.debug("user=" + user!!.email)
                        CLOG.debug("user=" + user.photoUrl)
                        setProfile(user.photoUrl.toString())
                    } else {
                        CLOG.warning("signInWithCredential:failure", task.exception)
                    }
                }
    }

    /**
     * 트위터 로그아웃
     */
    private fun twitterSignOut() {
        // Signing out of Firebase and clearing the stored Twitter session together make the click
        // handler find no session next time.
        auth.signOut()
        TwitterCore.getInstance().sessionManager.clearActiveSession()
        loginTwitterLoginButton.text = getString(R.string.login_twitter_login)
    }


    /**
     * 10. 프로필 세팅
     */
    fun setProfile(url: String) {
        // Shared by every provider's success path. Glide loads the URL into the profile image
        // view, and the call goes through RunOnUiThread.safely.
        RunOnUiThread(this@LoginTestActivity).safely {
            Glide.with(this@LoginTestActivity).load(url).into(loginProfileImageview)
        }
    }


    /**
     * 테스트 버튼 클릭 처리
     */
    private val onClickListener = View.OnClickListener { v ->
        when (v!!.id) {
            // Starts a follow-only run: isAll false, state reset from the input fields, then page
            // 0 of the following list.
            R.id.testSendButton-> {
                isAll = false
                reset()
                setLogText("팔로우 좋아요 시작")
                callMainFollowList()
            }

            // Starts a recommend run with isAll true, so once its pages are done message 3 starts
            // a follow run with fresh state.
            R.id.testSend2Button-> {
                isAll = true
                reset()
                setLogText("추천 좋아요 시작")
                callMainRecommendList()
            }

            // The presets only fill the two fields, and reset() reads them when a run starts. Row
            // count is always 10; page count is 10, 20 or 50.
            R.id.testSend3Button-> {
                findViewById<EditText>(R.id.testRowCountEditText).setText("10")
                findViewById<EditText>(R.id.testPageCountEditText).setText("10")
            }

            R.id.testSend4Button-> {
                findViewById<EditText>(R.id.testRowCountEditText).setText("10")
                findViewById<EditText>(R.id.testPageCountEditText).setText("20")
            }

            R.id.testSend5Button-> {
                findViewById<EditText>(R.id.testRowCountEditText).setText("10")
                findViewById<EditText>(R.id.testPageCountEditText).setText("50")
            }

            // Same recommend run as testSend2Button but with isAll false, so it ends after the
            // recommend pages without a follow run.
            R.id.testSend6Button-> {
                isAll = false
                reset()
                setLogText("추천 좋아요 시작")
                callMainRecommendList()
            }
        }
    }

    /**
     * 입력값으로 조회 조건 초기화
     */
    private fun reset() {
        // A field that fails to parse, such as an empty or non-numeric one, falls back to 10 rows
        // and 5 pages.
        rowCount = try {
            findViewById<EditText>(R.id.testRowCountEditText).text.toString().toInt()
        } catch (e: Exception) {
            10
        }

        pageCount = try {
            findViewById<EditText>(R.id.testPageCountEditText).text.toString().toInt()
        } catch (e:Exception) {
            5
        }

        // Paging state and counters go back to the start, so the next request asks for page 0 with
        // a cleared cursor and the log counts from zero.
        position = 0
        lastPostId = ""
        pageNo = 0
        likeCount = 0
    }

    /**
     * 01. 메인 추천 리스트 조회
     */
    private fun callMainRecommendList() {
        // Marks the run as recommend-based so message 3 keeps fetching pages here, and restarts
        // position for the new page.
        isFollow = false
        position = 0

        // The request carries the page size, the current page and the cursor from the previous
        // response.
        val requestBody: RequestMainFollowingList =
            RequestMainFollowingList(
                rowCount
                , pageNo
                , lastPostId
            )

        netManager?.requestMainRecommendList(requestBody, object :
            Callback<ResponseMainFollowingList> {
            override fun onFailure(call: Call<ResponseMainFollowingList>?, t: Throwable?) {
                setLogText("requestMainRecommendList onFailure()")
            }

            override fun onResponse(
                call: Call<ResponseMainFollowingList>?,
                response: Response<ResponseMainFollowingList>?
            ) {
                // Only an HTTP success whose body has resCode "0" continues the run. Any other
                // response or a network failure stops the chain, because nothing is posted to
                // mHandler.
                CLOG.debug("requestMainRecommendList >> response.isSuccessful()=" + response!!.isSuccessful)
                if (response!!.isSuccessful) {
                    if (response!!.body()!!.resCode.equals("0")) {

                        mainFollowList = response!!.body()!!.mainFollowingList
                        CLOG.debug("response.body().mainFollowingList=" + mainFollowList)

                        // An empty page also ends the run, because message 1 is never sent.
                        if (mainFollowList.size > 0) {
                            mHandler.sendEmptyMessage(1)
                        }

                        // Saved as the cursor for the next page request made by message 3.
                        lastPostId = response!!.body()!!.lastPostId
                        CLOG.debug("response.body().lastPostId=" + lastPostId)
                    }
                }
            }

        })
    }

    /**
     * 01. 메인 팔로잉 화면 리스트 조회
     */
    private fun callMainFollowList() {
        // Works like callMainRecommendList but against the following list. isFollow is set so that
        // message 3 keeps paging this list.
        isFollow = true
        position = 0

        val requestBody: RequestMainFollowingList =
            RequestMainFollowingList(
                rowCount
                , pageNo
                , lastPostId
            )

        netManager?.requestMainFollowingList(requestBody, object :
            Callback<ResponseMainFollowingList> {
            override fun onFailure(call: Call<ResponseMainFollowingList>?, t: Throwable?) {
                setLogText("requestMainFollowingList onFailure()")
            }

            override fun onResponse(
                call: Call<ResponseMainFollowingList>?,
                response: Response<ResponseMainFollowingList>?
            ) {
                CLOG.debug("requestMainFollowingList >> response.isSuccessful()=" + response!!.isSuccessful)
                if (response!!.isSuccessful) {
                    if (response!!.body()!!.resCode.equals("0")) {

                        mainFollowList = response!!.body()!!.mainFollowingList
                        CLOG.debug("response.body().mainFollowingList=" + mainFollowList)

                        // As with the recommend list, an empty page, a non-zero resCode or a
                        // failed call ends the run here.
                        if (mainFollowList.size > 0) {
                            mHandler.sendEmptyMessage(1)
                        }

                        lastPostId = response!!.body()!!.lastPostId
                        CLOG.debug("response.body().lastPostId=" + lastPostId)
                    }
                }
            }

        })
    }

    // Drives the like run as a state machine: 1 logs progress for a new page, 2 examines the item
    // at position, 3 advances to the next page or ends the run, and 10 dismisses the progress
    // dialog. Handler() binds to the looper of the thread that constructs the activity.
    @SuppressLint("HandlerLeak")
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            CLOG.debug("msg!!.what=${msg!!.what}")
            when(msg.what) {
                1 -> {
                    setLogText("pageNo=$pageNo / like count = $likeCount")
                    sendEmptyMessage(2)
                }
                2 -> {
                    // Only an item whose HIDDEN_YN and MY_FAVORITE_YN are both "N" is sent for a
                    // like; any other item is skipped at once by advancing position and posting 2
                    // again. For a page of three where only the middle item has MY_FAVORITE_YN
                    // "Y", item 0 is liked, item 1 is skipped, item 2 is liked, then 3 follows.
                    if ( mainFollowList.size > position) {
                        var item = mainFollowList!!.get(position)
                        CLOG.debug("item = $item")
                        if (item.HIDDEN_YN == "N" && item.MY_FAVORITE_YN == "N") {
                            sendActivityRegist(item!!)
                        } else {
                            position += 1
                            sendEmptyMessage(2)
                        }
                    } else {
                        sendEmptyMessage(3)
                    }
                }
                3 -> {
                    try {
                        // pageNo is advanced before the check. With pageCount 5, finishing page 4
                        // makes pageNo 5, the check 5 > 5 fails and the run ends, so pageCount
                        // pages are fetched in total.
                        pageNo += 1

                        CLOG.debug("pageCount = $pageCount / pageNo=$pageNo")
                        if (pageCount > pageNo) {
                            if (isFollow) {
                                callMainFollowList()
                            } else {
                                callMainRecommendList()
                            }
                        } else {
                            // A recommend run started with isAll true chains into a follow run.
                            // isAll is cleared before reset so this happens once, and reset zeroes
                            // pageNo, lastPostId and likeCount, so the end line logged just before
                            // shows the recommend total.
                            if (isAll) {
                                setLogText("종료  pageCount = $pageCount / pageNo=$pageNo  / like count = $likeCount")

                                isAll = false
                                reset()
                                setLogText("팔로우 좋아요 시작")
                                callMainFollowList()
                            } else {
                                setLogText("종료  pageCount = $pageCount / pageNo=$pageNo  / like count = $likeCount")
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while advancing is written to the log, and the run ends
                        // there.
                        setLogText("에러 e=$e")
                    }
                }
                10 -> {
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * 게시물 좋아요 등록
     */
    private fun sendActivityRegist(item: MainFollowData) {
        // Registers an activity of type "K" for this post id. The run continues only from a
        // successful response with resCode "0", so any other outcome stops it at this item.
        val requestBody = RequestPostActivityRegist(item.POST_ID, "K")

        netManager.requestPostActivityRegist(requestBody, object :
            Callback<CommonResponse> {
            override fun onFailure(call: Call<CommonResponse>?, t: Throwable?) {
                setLogText("requestPostActivityRegist onFailure()")
            }

            override fun onResponse(
                call: Call<CommonResponse>?,
                response: Response<CommonResponse>?
            ) {
                CLOG.debug("requestPostActivityRegist >> response.isSuccessful()=" + response!!.isSuccessful)
                if (response!!.isSuccessful) {
                    if (response!!.body()!!.resCode.equals("0")) {
                        // 좋아요
                        setLogText("S:($position) pId=${item.POST_ID} ${item.PROFILE_NAME}(${item.CUSTOMER_ID})")

                        // position and likeCount advance only after the server confirms the like.
                        position += 1
                        likeCount += 1
                        // Another item on the page is liked next; after the last one the run goes
                        // to step 3.
                        if (mainFollowList.size > position) {
                            // The 1000 ms delay spaces out consecutive likes; skipped items in
                            // message 2 move on without delay.
                            mHandler.sendEmptyMessageDelayed(2, 1000)
                        } else {
                            mHandler.sendEmptyMessage(3)
                        }
                    }
                }
            }

        })
    }

    /**
     * 11. 결과
     */
    private fun setLogText(msg: String) {
        // Appends msg as a new line, or sets it when the log is empty. It then scrolls down by the
        // text height plus 20 px to bring the newest line into view; any failure is ignored, so
        // logging never interrupts the run.
        try {
            var preText = findViewById<TextView>(R.id.testLogTextview).text.toString()
            if (preText.length == 0) {
                findViewById<TextView>(R.id.testLogTextview).text = msg
            } else {
                findViewById<TextView>(R.id.testLogTextview).text = "$preText\n$msg"
            }
            findViewById<ScrollView>(R.id.testLogScrollview).smoothScrollBy(0, findViewById<TextView>(R.id.testLogTextview).height + 20)
        } catch (e: Exception) {

        }
    }

    /**
     * ------------------------------------------------------------------------
     * ------------------------------------------------------------------------
     * 3. 공통
     * ------------------------------------------------------------------------
     * ------------------------------------------------------------------------
     */

    /**
     * 05. 로딩 프로그레스 표시
     */
    fun showProgressDialog() {

        // At most one dialog is held: if one already exists, nothing happens. The dismiss listener
        // clears the field so a later call creates a fresh dialog, and show is skipped while the
        // activity is finishing.
        runOnUiThread(object : Runnable {

            override fun run() {
                try {
                    if (progressDialog != null) {
                        return
                    }

                    progressDialog = CommonProgressDialog(this@LoginTestActivity)

                    progressDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            if (progressDialog != null) {
                                progressDialog = null
                            }
                        }
                    })

                    if (this@LoginTestActivity.isFinishing == false) {
                        progressDialog!!.show()
                    }

                } catch (e: Exception) {
                }
            }
        })
    }


    /**
     * 05. 로딩 프로그레스 해제
     */
    fun dismissProgressDialog() {

        runOnUiThread(object : Runnable {
            override fun run() {
                try {
                    // When no dialog is held, the force-unwrap throws and the catch makes the call
                    // a no-op. Clearing the field here matches what the dismiss listener does.
                    progressDialog!!.dismiss()
                    progressDialog = null
                } catch (e: Exception) {
                }
            }

        })
    }


}

/*
 * Shows and edits whether the user's account is linked to one social network, chosen by a type
 * code ("TW", "KA", "GO" or "FA") passed in the fragment arguments. When the view is created, the
 * fragment reads the code, builds the four login helpers from the host activity, resets the UI,
 * wires the switch listeners and asks the server for the current link state. The server's reply
 * sets the switches and stores socialId. Turning the login switch on starts the matching provider
 * login, whose callbacks end in loginSuccess or loginFailed; success reports the new state to the
 * server. Turning it off signs out and reports the off state. Provider activity results come back
 * through onActivityResult and are handed to the helpers by request code.
 */
package com.dormefen.app.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.dormefen.app.R
import com.dormefen.app.SnsAccountLinkActivity
import com.dormefen.app.VO.SocialData
import com.dormefen.app.login.CFacebookCallback
import com.dormefen.app.login.CGoogleCallback
import com.dormefen.app.login.CKakaoCallback
import com.dormefen.app.login.CTwitterCallback
import com.dormefen.app.login.LoginFacebook
import com.dormefen.app.login.LoginGoogle
import com.dormefen.app.login.LoginKakao
import com.dormefen.app.login.LoginTwitter
import com.dormefen.app.manager.DataManager
import com.dormefen.app.network.request.RequestSocialLink
import com.dormefen.app.network.request.RequestSocialLinkList
import com.dormefen.app.network.response.CommonResponse
import com.dormefen.app.network.response.ResponseSocialLinkList
import com.dormefen.app.utils.CLOG
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.kakao.network.ErrorResult
import com.kakao.usermgmt.response.model.UserProfile

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SnsLinkDetailFragment : BaseFragment(), View.OnClickListener {

    /**
     * Stays "" when no arguments were given; then no provider branch in setUiView or the switch
     * listeners matches.
     */
    var type : String = ""

    /**
     * Filled from the server's list or from a successful provider login, and sent by
     * sendSocialLink on logout and on poster toggles; it stays "" until one of those sets it.
     */
    var socialId : String = ""

    /**
     * Built in onViewCreated; touching any of them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginFacebook: LoginFacebook
    lateinit var loginGoogle: LoginGoogle
    lateinit var loginTwitter: LoginTwitter
    lateinit var loginKakao: LoginKakao

    lateinit var thisActivity : AppCompatActivity        //  SnsAccountLinkActivity
    lateinit var dataManager : DataManager

    companion object {
        /**
         * Uses the same "EXTRA_SNS_TYPE" key that onViewCreated reads, so a fragment created any
         * other way keeps type as "".
         */
        fun newInstance(type : String): SnsLinkDetailFragment {
            val fragment = SnsLinkDetailFragment()
            val bundle = Bundle()
            bundle.putString("EXTRA_SNS_TYPE", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sns_account_link_detail, container, false)
        ctx = inflater.context
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the host is not an AppCompatActivity; the helpers below
        // need this activity.
        thisActivity = activity as AppCompatActivity
        dataManager = DataManager.getInstance(this@SnsLinkDetailFragment.activity)

        //  전달받은 값 획득...
        if(arguments != null) {
            // type must be set before setUiView and sendSocialLinkList, since both branch on it or
            // send it.
            type = arguments!!.getString("EXTRA_SNS_TYPE")
        }

        loginFacebook = LoginFacebook(this@SnsLinkDetailFragment.thisActivity)
        loginGoogle = LoginGoogle(this@SnsLinkDetailFragment.thisActivity!!)
        loginTwitter = LoginTwitter(this@SnsLinkDetailFragment.thisActivity!!)
        loginKakao = LoginKakao(this@SnsLinkDetailFragment.thisActivity!!)

        // The defaults are set first, so the later server reply can override the switch states;
        // listeners are attached after, because they need the inflated view.
        setUiView()

        requireView().findViewById<ImageButton>(R.id.addInfoBackButton).setOnClickListener(this@SnsLinkDetailFragment)
        setCheckedChangeListener()

        sendSocialLinkList()

    }

    override fun onClick(v: View?) {
        // Matches the clicked view against the back button by identity; the back button is the
        // only view that registers this fragment as its listener.
        when(v)
        {
            requireView().findViewById<ImageButton>(R.id.addInfoBackButton) ->
            {
                popBack()
            }
        }
    }

    /**
     * Does nothing unless the host is SnsAccountLinkActivity, so in any other host the error paths
     * of sendSocialLinkList leave this screen showing.
     */
    fun popBack() {
        if(activity is SnsAccountLinkActivity) {
            (activity as SnsAccountLinkActivity).popBackStack()
        }
    }

    /**
     * An unknown type leaves name as "", which gives a blank title and formats "" into both poster
     * strings. Both switches start unchecked and the poster switch starts disabled until the
     * server reply or a login tap enables it.
     */
    @SuppressLint("StringFormatInvalid")
    fun setUiView() {
        var name = ""
        when(type) {
            "TW" -> {
                name = getString(R.string.sns_link_twitter)
            }
            "KA" -> {
                name = getString(R.string.sns_link_kakao)
            }
            "GO" -> {
                name = getString(R.string.sns_link_google)
            }
            "FA" -> {
                name = getString(R.string.sns_link_facebook)
            }
        }

        requireView().findViewById<TextView>(R.id.addInfoTitleTextview).text = name
        requireView().findViewById<TextView>(R.id.snsLinkDetailLoginInfoTextview).text = ""

        //  SNS 계정 인증 설명...
        requireView().findViewById<TextView>(R.id.snsLinkDetailPosterTitleTextview).text = getString(R.string.sns_link_sub_title2, name)
        requireView().findViewById<TextView>(R.id.snsLinkDetailPosterMsgTextview).text = getString(R.string.sns_link_sub_msg2, name)

        //  로그인 / 로그아웃 스위치
        requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked = false
        //  트윗 바히기 스위치
        requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).isChecked = false
        //  일시적으로 트윗 바히기는 사용할수 없도록 설정...
        requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).setEnabled(false)

    }

    /**
     * Shows the progress dialog and asks for the link list of this type. An HTTP error, a resCode
     * other than "0" or a network failure dismisses the dialog and leaves the screen through
     * popBack.
     */
    fun sendSocialLinkList() {

        showProgressDialog()
        val reqData: RequestSocialLinkList = RequestSocialLinkList(type)

        netManager!!.requestSocialLinkList(reqData, object : Callback<ResponseSocialLinkList> {
            override fun onResponse(call: Call<ResponseSocialLinkList>, response: Response<ResponseSocialLinkList>) {
                if (response.isSuccessful && response.body()!!.resCode.equals("0")) {
                    val list = response.body()!!.socialList
                    // An empty or null list leaves the switches as setUiView set them and socialId
                    // unchanged; an answer that comes after the view is gone changes nothing.
                    if (list != null && list.size > 0 && view != null) {
                        // Only the first entry is applied; any further entries are ignored.
                        val data = list.get(0)
                        CLOG.debug(data.toString())

                        if(data.ACCOUNT_LINK_YN.equals("Y")) {
                            //  계정 규약에 동의했으므로 해당 스위치를 On으로 직접 변경...
                            requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked = true
                        }

                        // With POST_CAN_YN "Y" and ACCOUNT_LINK_YN "Y", the poster switch is
                        // enabled and is checked only if twitterPostYn was saved as true. With
                        // POST_CAN_YN "Y" and ACCOUNT_LINK_YN "N", it stays disabled. Any other
                        // POST_CAN_YN hides the whole post row.
                        var canPost = data.POST_CAN_YN

                        if(canPost.equals("Y")) {
                            //  트윗 바히기 관련 항목을 드러냅니다...
                            requireView().findViewById<RelativeLayout>(R.id.snsLinkDetailPostLayout).visibility = View.VISIBLE
                            if(data.ACCOUNT_LINK_YN.equals("Y")) {
                                //  로그인 스위치가 On 일 경우에만 해당 스위치를 활성화함...
                                requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).setEnabled(true)
                                if(dataManager.twitterPostYn) {
                                    requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).isChecked = true
                                }
                            } else {
                                //  로그인 스위치가 Off 일 경우에만 해당 스위치를 비활성화함...
                                requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).setEnabled(false)
                            }
                        } else {
                            //  트윗 바히기 관련 항목은 숨깁니다...
                            requireView().findViewById<RelativeLayout>(R.id.snsLinkDetailPostLayout).visibility = View.GONE
                        }
                        // An empty SOCIAL_ID keeps whatever socialId already holds.
                        if(data.SOCIAL_ID.length > 0) {
                            socialId = data.SOCIAL_ID
                        }
                    }
                    dismissProgressDialog()
                } else {                    //  서버 오류...
                    dismissProgressDialog()
                    popBack()
                }
            }

            override fun onFailure(call: Call<ResponseSocialLinkList>, t: Throwable) {
                dismissProgressDialog()
                popBack()
            }
        })

    }

    /**
     * Reads both switches at call time. For example, login on and poster on sends Y/Y; login off
     * with the poster still checked sends N/N, because postYn is only taken from the poster switch
     * when the account is linked.
     */
    fun sendSocialLink(id : String) {

        CLOG.debug("sendSocialLink() id=" + id)

        //  일단 대화상자를 출력합니다...
        showProgressDialog()

        val accountLink = if(requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked) "Y" else "N"
        var postYn = "N"
        if(accountLink.equals("Y")) {
            postYn = if(requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).isChecked) "Y" else "N"
        }
        var socialLinkData = SocialData(type, ACCOUNT_LINK_YN = accountLink, POST_YN = postYn, SOCIAL_ID = id)

        val reqData: RequestSocialLink = RequestSocialLink(socialLinkData)

        // The dialog is dismissed on every outcome, and a failed request does not roll the
        // switches back, so the UI can differ from the server's state.
        netManager!!.requestSocialLink(reqData, object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                if (response.isSuccessful) {
                    val resCode = response.body()!!.resCode

                    if(resCode.equals("0")) {

                    }
                }
                dismissProgressDialog()
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                dismissProgressDialog()
            }
        })
    }

    fun setCheckedChangeListener() {

        // These are click listeners, not checked-change listeners, so setting isChecked from code
        // (server state, loginSuccess, loginFailed) never starts a login or logout; only a user
        // tap does.
        requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).setOnClickListener(object: View.OnClickListener {
            // The switch has already toggled when onClick runs, so isChecked reads the state the
            // user just chose.
            override fun onClick(p0: View?) {
                CLOG.debug("isChecked=" + requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked)

                try {
                    if(requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked) {
                        //  로그인 스위치가 On 일 경우...
                        when(type) {
                            "TW" -> {
                                // Turning the switch on sends nothing here; the server is only
                                // told later, in loginSuccess, once a provider reports an id.
                                loginTwitter()
                            }
                            "KA" -> {
                                loginKakao()
                            }
                            "GO" -> {
                                loginGoogle()
                            }
                            "FA" ->{
                                loginFacebook()
                            }
                        }

                        //  트윗 바히기 스위치를 On 상태로 변경 가능하도록...
                        requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).setEnabled(true)

                    } else {
                        //  로그인 스위치가 Off 일 경우에는 로그아웃 처리함...
                        when(type) {
                            "TW" -> {
                                //  로그아웃...
                                loginTwitter.signOut()
                            }
                            "KA" -> {
                                //  로그아웃...
                                loginKakao.logout()
                            }
                            "GO" -> {
                                //  로그아웃...
                                loginGoogle.googleSignOut(OnCompleteListener<Void> { task ->
                                    CLOG.debug("onComplete()")
                                })
                            }
                            "FA" ->{
                                //  로그아웃...
                                loginFacebook.signOut()
                            }
                        }
                        //  트윗 바히기 스위치를 Off 로 변경하고, 변경 불가능하도록...
                        requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).isChecked = false
                        // The poster switch is cleared before sendSocialLink reads it, which
                        // forces POST_YN to "N".
                        requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).setEnabled(false)

                        //  계정 정보를 공백으로 처리...
                        requireView().findViewById<TextView>(R.id.snsLinkDetailLoginInfoTextview).text = ""

                        // Sends the last known socialId, since logging out gives no new id.
                        sendSocialLink(socialId)
                    }
                }  catch(e: Exception) {
                    CLOG.error(e)
                }

            }
        })

        // Acts only for "TW". The new preference is kept in dataManager.twitterPostYn, which
        // sendSocialLinkList reads later to restore the check.
        requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                CLOG.debug("snsLinkDetailPosterSwitch.setOnClickListener()")

                //  TODO : 현재는 트위터 계정에서만 동작하도록...
                //  추후 확장이 필요할 수도...

                if(type.equals("TW")) {
                    try {
                        if (requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).isChecked) {
                            //  트윗 바히기 스위치가 On 일 경우...
                            var session = loginTwitter.getSession()

                            if (session == null) {
                                //  TODO : 로그인이 되지 않았으면, 로그 인을 진행함...
                                loginTwitter()
                                // Without a session, the tap starts a login, is undone, and
                                // returns before anything is sent; the user must tap again after
                                // logging in.
                                requireView().findViewById<Switch>(R.id.snsLinkDetailPosterSwitch).isChecked = false
                                return
                            } else {
                                dataManager.twitterPostYn = true
                            }
                        } else {
                            //  트윗 바히기 스위치가 Off 일 경우...
                            dataManager.twitterPostYn = false
                        }

                        sendSocialLink(socialId)
                    } catch (e: Exception) {
                        CLOG.error(e)
                    }
                }
            }
        })
    }

    /**
     * Routes each result by request code: Facebook SDK codes go to the Facebook helper,
     * GOOGLE_RC_SIGN_IN to the Google helper and 140 to the Twitter helper. Any other code is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        CLOG.debug("onActivityResult() requestCode=" + requestCode + " / resultCode=" + resultCode + " ")

        try {
            if (FacebookSdk.isFacebookRequestCode(requestCode)) {       //  페이스북 콜백 처리...
                loginFacebook!!.onActivityResult(requestCode, resultCode, data)
            } else if (requestCode == LoginGoogle.GOOGLE_RC_SIGN_IN) {      //  구글 로그인 콜백 처리...
                loginGoogle!!.onActivityResult(requestCode, resultCode, data)
            } else if(requestCode == 140) {
                // data!! throws on a null Intent; that exception and any other from the helpers
                // turn the login switch back off.
                loginTwitter!!.onActivityResult(requestCode, resultCode, data!!)
            }
        } catch(e1 : Exception) {
            loginFailed()
        }
    }

    /**
     * Checks the switch as well, because this is reached from provider callbacks and not only from
     * a tap. Any exception, such as requireView failing after the view is destroyed, is swallowed,
     * so nothing is sent in that case.
     */
    fun loginSuccess(id : String) {
        try {

            CLOG.debug("loginSuccess() id=" + id)

            requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked = true
            requireView().findViewById<TextView>(R.id.snsLinkDetailLoginInfoTextview).text = getString(R.string.sns_link_sub_msg1)

            sendSocialLink(id)
        } catch(e: Exception) {

        }
    }

    /**
     * Only resets the login switch and the info text; the server is not told and the poster switch
     * keeps its enabled state.
     */
    fun loginFailed() {
        CLOG.debug("loginFailed() ")
        try {
            requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked = false
            requireView().findViewById<TextView>(R.id.snsLinkDetailLoginInfoTextview).text = ""
        } catch(e: Exception) {

        }
    }

    fun loginFacebook() {
        CLOG.debug("loginFacebook()")

        loginFacebook.requestLogin(object : CFacebookCallback {
            override fun onSuccess(result: LoginResult?, jsonResult: JSONObject?) {
                CLOG.debug("onSuccess()")
                // The Facebook id is read from the "id" field of the JSON result.
                socialId = jsonResult!!.getString("id")
                loginSuccess(socialId)
            }

            override fun onCancel() {
                loginFailed()
            }

            override fun onError(error: FacebookException?) {
                loginFailed()
            }
        })
    }

    fun loginGoogle() {
        CLOG.debug("loginGoogle()")
        loginGoogle!!.googleSignIn(LoginGoogle.GOOGLE_RC_SIGN_IN, object : CGoogleCallback {
            override fun onSuccess(acct: GoogleSignInAccount) {
                CLOG.debug("onSuccess()")
                // The Google account id becomes socialId before the link request is sent.
                socialId = acct!!.getId()!!
                loginSuccess(socialId)
            }

            override fun onCancel() {
                loginFailed()
            }

            override fun onError(e: Exception?) {
                loginFailed()
            }
        })
    }

    fun loginKakao() {
        CLOG.debug("loginKakao()")
        loginKakao.requestLogin(object : CKakaoCallback {
            override fun onSuccess(userProfile: UserProfile?) {
                CLOG.debug("onSuccess()")
                // Kakao's numeric id is stored as its decimal string. All four failure callbacks
                // end the same way, in loginFailed.
                socialId = userProfile!!.getId().toString()
                loginSuccess(socialId)
            }

            override fun onError(error: Exception?) {
                loginFailed()
            }

            override fun onSessionClosed(errorResult: ErrorResult?) {
                loginFailed()
            }

            override fun onNotSignedUp() {
                loginFailed()
            }

            override fun onFailure(errorResult: ErrorResult?) {
                loginFailed()
            }
        })
    }

    fun loginTwitter() {
        CLOG.debug("loginTwitter()")

        loginTwitter.requestLogin(object : CTwitterCallback {
            override fun onSuccess(task: Task<AuthResult>?, auth: FirebaseAuth?) {
                CLOG.debug("onSuccess()")
                auth!!.getCurrentUser()
                // A user id of -1 counts as a failed login; any other value, e.g. 12345, becomes
                // socialId "12345".
                val userId: Long = loginTwitter!!.getUserId()
                if(userId == -1L) {
                    loginFailed()
                } else {
                    socialId = userId.toString()
                    loginSuccess(socialId)
                }
            }

            override fun onFailure(e: Exception?) {
                loginFailed()
            }

        })

    }

    /**
     * Each set* method only checks the login switch when its helper reports a current login; none
     * of them stores socialId or contacts the server.
     */
    fun setFacebook() {
        if (LoginFacebook.isLogin()) {
            val userName: String = loginFacebook.getUserName()

            requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked = true
        }
    }

    fun setGoogle() {
        val acct = loginGoogle.getLastSignedInAccount()
        if (acct != null) {
            val personName = acct.getDisplayName()!!
            // A Google account counts as signed in only when it has a non-empty display name.
            if (personName.length > 0) {
                //  구글 로그인 된 상태임...
                //  각종 UI의 처리가 필요하다면 추가로 진행하여야 함...
                requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked = true
            }
        }
    }

    fun setTwitter() {

        val session = loginTwitter.getSession()
        // A Twitter session counts only when its user name is non-empty.
        if(session != null) {
            val userName: String = session.getUserName()

            if (userName.length > 0) {
                requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked = true
            }
        }
    }

    fun setKakao() {
        if (LoginKakao.isLogin()) {
            // Both the static login check and a non-null session are required before the switch is
            // checked.
            if(loginKakao.getSession() != null) {
                val userName: String = LoginKakao(thisActivity!!).getUserName()
                requireView().findViewById<Switch>(R.id.snsLinkDetailLoginSwitch).isChecked = true
            }
        }
    }

}

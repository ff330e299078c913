/*
 * Collects a user's profile and saves it, in one of two modes chosen by the EXTRA_PROFILE_TYPE
 * extra: "TYPE_PROFILE_ADD" for first-time setup with an optional recommender id, or a change mode
 * for editing images and a thank-you card. On creation it loads the current customer info (and, in
 * add mode, activity scores) and fills the form from the server answer. Saving runs an
 * asynchronous chain: local images are uploaded to S3 one per call through TransferListener
 * callbacks, then, in video mode, the thank-you video is uploaded through FileVideoUploadManager,
 * whose result comes back as a broadcast, and last the add or change request goes out. The server
 * URL fields and the saved nickName, introduction and shootingMsg fields carry values between
 * these steps, so they must be set before the first upload starts.
 */
package com.dormefen.app

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dormefen.app.manager.DataManager
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.network.aws.AwsConnector
import com.dormefen.app.network.aws.FileVideoUploadManager
import com.dormefen.app.network.request.RequestActivityScoreInfo
import com.dormefen.app.network.request.RequestCustomerAddInfo
import com.dormefen.app.network.request.RequestCustomerExist
import com.dormefen.app.network.request.RequestCustomerInfoChange
import com.dormefen.app.network.response.CommonResponse
import com.dormefen.app.network.response.ResponseActivityScoreInfo
import com.dormefen.app.network.response.ResponseCustomerExist
import com.dormefen.app.network.response.ResponseCustomerInfo
import com.dormefen.app.test.LoginTestActivity
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.CMediaInfo
import com.dormefen.app.utils.CMediaUtils
import com.dormefen.app.utils.CommonUtils
import com.dormefen.app.utils.PermissionUtils
import com.dormefen.app.view.MyTransformation
import com.dormefen.app.view.dialog.ActivityScoreDialog

import java.io.File

import retrofit2.Call
import retrofit2.Response

class AddInfo3ProfileActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created in onCreate before any picker can open; it launches the camera and gallery, and
     * onActivityResult reads the camera result back from its cameraMediaData.
     */
    lateinit var mediaUtils: CMediaUtils
    /**
     * Local file picked for the profile image. When it is non-null with a non-empty absoluteUrl, a
     * save uploads it first and replaces profileImageServerUrl with the uploaded URL.
     */
    var profileImageInfo: CMediaInfo? = null
    /**
     * Local file picked for the background image. It is set only in change mode, because
     * setProfileOrMainImageSub puts every add-mode pick in the profile slot.
     */
    var mainImageInfo: CMediaInfo? = null
    /**
     * Filled from the EXTRA_DATA of the video-completed broadcast. When it is non-null,
     * sendUpdateProfile sends its thumbnail and serverMediaUri instead of the URLs that came from
     * the server.
     */
    var thankVideoGalleryData: GalleryData? = null
    /**
     * Video picked on the device. It is set only after onSelectVideoPicker accepts the file type
     * and duration, and it is what uploadS3VideoFile sends.
     */
    var thankyouVideoInfo: CMediaInfo? = null
    /** The image handed to EditActivity; it replaces the profile image only when the edit is done. */
    var editImageInfo: CMediaInfo? = null
    /**
     * These three codes tell onRequestPermissionsResult which picker to reopen once the user
     * grants the permissions: the profile image, the background image or the video.
     */
    val PERMISSIONS_REQUEST_CODE = 9091
    val PERMISSIONS_REQUEST_CODE_BG = 9092
    val PERMISSIONS_REQUEST_CODE_VIDEO = 9093

    /**
     * Character limits handed to onTextChanged with each field's counter view; setEdittext starts
     * the nickname counter as "(0/24)" and the thank-you card limit is 100.
     */
    val DEFAULT_NICKNAME = 24
    val DEFAULT_INTRODUCTION = 50
    val DEFAULT_SHOOTING = 50
    val DEFAULT_THANK_YOU = 100

    /**
     * Starts in change mode and is replaced by the intent extra before initView runs. Every mode
     * check compares it with the literal "TYPE_PROFILE_ADD", so any other value behaves as change
     * mode.
     */
    var type = "TYPE_PROFILE_CHANGE"

    /**
     * Storage and camera permissions that must all be granted before showSelectPicker opens the
     * image picker.
     */
    val permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")

    /**
     * An empty value means the profile image is unchanged. It becomes the S3 URL after an upload,
     * the literal "DEFAULT" when the user picks the reset item in change mode, or, in add mode,
     * the social login image URL inside sendUpdateProfile.
     */
    var profileImageServerUrl = ""
    var mainImageServerUrl = ""
    var socialProfileImageUrl = ""
    /**
     * Recommender id the server last confirmed. setRecommendButton and checkNsendUpdateProfile
     * compare the field text with it exactly, and every rejection resets it to "".
     */
    var checkRecommendId = ""
    /**
     * Scores for ET02 and ET03 from sendActivityScoreInfo. They stay "" when that request fails or
     * is never made, and showPopupActivityScore passes ET03 first.
     */
    var activityScore2 = ""
    var activityScore3 = ""
    /**
     * The user's own id from the customer info response; sendCustomerExist compares typed ids with
     * it to refuse self-recommendation without a network call.
     */
    var customerId = ""
    /**
     * These two hold the video already stored on the server. onSelectVideoPicker clears both when
     * a new local video is chosen, which makes a save in video mode upload that local file.
     */
    var videoServerThumbnailUrl = ""
    var videoServerUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_profile)

        mediaUtils = CMediaUtils(this)

        // The type has to be read before initView, because initView and the calls right after it
        // choose layouts and requests by mode.
        if (intent != null) {
            if (intent.hasExtra("EXTRA_PROFILE_TYPE")) {
                type = intent.getStringExtra("EXTRA_PROFILE_TYPE")
            }
        }

        initView()

        // Both requests are asynchronous and may answer in either order; the score request only
        // fills the recommend title and the scores used by the popup.
        if ("TYPE_PROFILE_ADD" == type) {
            sendActivityScoreInfo()
        }
        sendgetCustomerInfo()

        // The receiver gets the outcome of the video upload started in uploadS3VideoFile; the save
        // chain continues only when ACTION_UPDATE_VIDEO_COMPLETED arrives.
        val filter = IntentFilter("ACTION_UPDATE_VIDEO_START")
        filter.addAction("ACTION_UPDATE_VIDEO_COMPLETED")
        filter.addAction("ACTION_UPDATE_VIDEO_FAILED")
        registerBroadcast(mBroadcastReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unregistering is swallowed, so super.onDestroy, which already ran, is
        // not followed by a crash.
        try {
            unregisterBroadcast(mBroadcastReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Wires every click to onClick, sets the starting visibility and the character counters, then
     * applies the mode. Add mode shows the add-picture area, the recommend section and the Next
     * button. Change mode shows the thank-you card, the change-picture area and the addInfoNext
     * text instead.
     */
    fun initView() {
        findViewById<TextView>(R.id.addInfoTitleTextview).setText(getString(R.string.add_info_title_3))
        findViewById<RelativeLayout>(R.id.inputProfileLayout).visibility = View.VISIBLE

        findViewById<ImageButton>(R.id.addInfoBackButton).setOnClickListener(this)
        findViewById<TextView>(R.id.inputProfileHelpShootingTextview).setOnClickListener(this)
        findViewById<ImageButton>(R.id.inputProfileHelpShootingButton).setOnClickListener(this)
        findViewById<TextView>(R.id.addInfoTitleTextview).setOnClickListener(this)
        findViewById<Button>(R.id.inputProfileNextButton).setOnClickListener(this)
        findViewById<Button>(R.id.inputProfileAddUserPicButton).setOnClickListener(this)

        findViewById<ImageButton>(R.id.inputProfileHelpShootingButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.inputProfileHelpRecommendButton).setOnClickListener(this)
        findViewById<TextView>(R.id.inputProfileHelpRecommendTextview).setOnClickListener(this)
        findViewById<Button>(R.id.inputProfileCheckRecommendButton).setOnClickListener(this)
        findViewById<TextView>(R.id.addInfoNext).setOnClickListener(this)

        findViewById<ImageButton>(R.id.inputProfileChangeUserPicButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.inputProfileChangeUserBgButton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoPlusLayout).setOnClickListener(this)
        findViewById<Button>(R.id.inputProfileThankyouVideoPlayButton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoModifyButton).setOnClickListener(this)
        findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton1).setOnClickListener(this)
        findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton2).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.inputProfileThankyouTextLayout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoLayout).visibility = View.GONE
        findViewById<TextView>(R.id.inputProfileHelpShootingTextview).visibility = View.GONE
        findViewById<TextView>(R.id.inputProfileHelpRecommendTextview).visibility = View.GONE
        setEdittext()

        if ("TYPE_PROFILE_ADD" == type) {
            findViewById<LinearLayout>(R.id.inputProfileThankyouCardLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.inputProfileChangeUserPicLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.inputProfileAddUserPicLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.inputProfileRecommendLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.addInfoNext).visibility = View.GONE
            findViewById<Button>(R.id.inputProfileNextButton).visibility = View.VISIBLE

            // In add mode, a profile image URL stored by DataManager is previewed and kept in
            // socialProfileImageUrl, so sendUpdateProfile can send it when the user uploads no
            // photo of their own.
            val manager = DataManager.getInstance(this)
            CLOG.debug("dm.profileImgUrl=" + manager.profileImgUrl)
            if (manager.profileImgUrl != null && manager.profileImgUrl != "") {
                socialProfileImageUrl = manager.profileImgUrl!!
                setProfileImageView(socialProfileImageUrl, findViewById<ImageView>(R.id.inputProfileUserPicImageview))
            }

        } else {
            findViewById<LinearLayout>(R.id.inputProfileThankyouCardLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.inputProfileChangeUserPicLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.inputProfileAddUserPicLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.inputProfileRecommendLayout).visibility = View.GONE
            findViewById<TextView>(R.id.addInfoNext).visibility = View.VISIBLE
            findViewById<Button>(R.id.inputProfileNextButton).visibility = View.GONE
        }

        findViewById<EditText>(R.id.inputProfileThankyouCardEdittext).setOnTouchListener { v, event ->
            /*always handle the touch event:*/
            v.parent.requestDisallowInterceptTouchEvent(true);
            // Masking with ACTION_MASK drops the pointer-index bits, so an up event matches no
            // matter which finger lifted; the parent may intercept touches again only after that.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false);
            }
            // Returning false leaves the touch unconsumed, so the EditText still scrolls, moves
            // its cursor and takes focus as usual.
            false
        }

        // The default is the text card. setProfileInfo may switch to video once the server answers
        // with type "02".
        findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton1).isChecked = true
        setThankyouCard(false)
    }

    /**
     * Finds the clicked view by comparing it with each looked-up view. Several controls share one
     * action: the help text and help button both toggle their text, both Next controls save, and
     * both video controls open the video picker.
     */
    override fun onClick(v: View) {
        if (v == findViewById<ImageButton>(R.id.addInfoBackButton)) {
            onBackPressed()
        } else if (v == findViewById<TextView>(R.id.inputProfileHelpShootingTextview)) {
            clickHelpShooting()
        } else if (v == findViewById<ImageButton>(R.id.inputProfileHelpShootingButton)) {
            clickHelpShooting()
        } else if (v == findViewById<Button>(R.id.inputProfileAddUserPicButton)) {
            showSelectPicker(true)
        } else if (v == findViewById<Button>(R.id.inputProfileNextButton)) {
            checkNsendUpdateProfile()
        } else if (v == findViewById<ImageButton>(R.id.inputProfileHelpRecommendButton)) {
            clickHelpRecommend()
        } else if (v == findViewById<TextView>(R.id.inputProfileHelpRecommendTextview)) {
            clickHelpRecommend()
        } else if (v == findViewById<Button>(R.id.inputProfileCheckRecommendButton)) {
            // Sends the raw field text; sendCustomerExist returns at once when it is empty.
            sendCustomerExist(findViewById<EditText>(R.id.inputProfileRecommendEdittext).text.toString())
        } else if (v == findViewById<ImageButton>(R.id.inputProfileChangeUserPicButton)) {
            showSelectPicker(true)
        } else if (v == findViewById<ImageButton>(R.id.inputProfileChangeUserBgButton)) {
            showSelectPicker(false)
        } else if (v == findViewById<TextView>(R.id.addInfoNext)) {
            checkNsendUpdateProfile()
        } else if (v == findViewById<TextView>(R.id.addInfoTitleTextview)) {
            // A tap on the title only leaves this screen under the conditions checked in
            // goTestActivity.
            goTestActivity()
        } else if (v == findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoPlusLayout)) {
            showVideoPickerPopup()
        } else if (v == findViewById<Button>(R.id.inputProfileThankyouVideoPlayButton)) {
            showPreviewVideo()
        } else if (v == findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoModifyButton)) {
            showVideoPickerPopup()
        } else if (v == findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton1)) {
            setThankyouCard(false)
        } else if (v == findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton2)) {
            setThankyouCard(true)
        }
    }

    /**
     * Sets the four counters and attaches one watcher per field. Each watcher forwards the field,
     * its counter view and its limit to the activity-level onTextChanged after every edit,
     * including the setText calls made by setProfileInfo.
     */
    fun setEdittext() {
        findViewById<TextView>(R.id.inputProfileNicknameTextview).setText("(0/" + DEFAULT_NICKNAME + ")")
        findViewById<TextView>(R.id.inputProfileIntroductionTextview).setText("(0/" + DEFAULT_INTRODUCTION + ")")
        findViewById<TextView>(R.id.inputProfileShootingTextview).setText("(0/" + DEFAULT_SHOOTING + ")")

        findViewById<EditText>(R.id.inputProfileNicknameEdittext).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                CLOG.debug("onTextChanged() $s")

                // The this@AddInfo3ProfileActivity qualifier is needed because, inside the
                // TextWatcher, a bare onTextChanged would call the watcher's own method and
                // recurse.
                this@AddInfo3ProfileActivity.onTextChanged(findViewById<EditText>(R.id.inputProfileNicknameEdittext), findViewById<TextView>(R.id.inputProfileNicknameTextview), DEFAULT_NICKNAME)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        findViewById<EditText>(R.id.inputProfileIntroductionEdittext).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this@AddInfo3ProfileActivity.onTextChanged(findViewById<EditText>(R.id.inputProfileIntroductionEdittext), findViewById<TextView>(R.id.inputProfileIntroductionTextview), DEFAULT_INTRODUCTION)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        findViewById<EditText>(R.id.inputProfileShootingEdittext).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this@AddInfo3ProfileActivity.onTextChanged(findViewById<EditText>(R.id.inputProfileShootingEdittext), findViewById<TextView>(R.id.inputProfileShootingTextview), DEFAULT_SHOOTING)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        findViewById<EditText>(R.id.inputProfileThankyouCardEdittext).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this@AddInfo3ProfileActivity.onTextChanged(findViewById<EditText>(R.id.inputProfileThankyouCardEdittext), findViewById<TextView>(R.id.inputProfileThankyouCardTextview), DEFAULT_THANK_YOU)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Toggles the shooting help text; it starts GONE in initView, so the first tap shows it.
     */
    fun clickHelpShooting() {
        if (findViewById<TextView>(R.id.inputProfileHelpShootingTextview).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.inputProfileHelpShootingTextview).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.inputProfileHelpShootingTextview).visibility = View.VISIBLE
        }
    }

    /**
     * Same toggle for the recommend help text, which also starts GONE.
     */
    fun clickHelpRecommend() {
        if (findViewById<TextView>(R.id.inputProfileHelpRecommendTextview).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.inputProfileHelpRecommendTextview).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.inputProfileHelpRecommendTextview).visibility = View.VISIBLE
        }
    }

    fun setRecommendButton() {
        // Locks the field and the check button once the text equals the confirmed id. Any
        // mismatch, or a confirmed id that was reset, unlocks them.
        if (checkRecommendId.isNotEmpty() && checkRecommendId == findViewById<EditText>(R.id.inputProfileRecommendEdittext).text.toString()) {
            findViewById<Button>(R.id.inputProfileCheckRecommendButton).isSelected = true
            findViewById<EditText>(R.id.inputProfileRecommendEdittext).isEnabled = false
            findViewById<Button>(R.id.inputProfileCheckRecommendButton).isEnabled = false
        } else {
            findViewById<Button>(R.id.inputProfileCheckRecommendButton).isSelected = false
            findViewById<EditText>(R.id.inputProfileRecommendEdittext).isEnabled = true
            findViewById<Button>(R.id.inputProfileCheckRecommendButton).isEnabled = true
        }
    }

    /**
     * Asks for the ET02 and ET03 scores. On resCode "0" it walks the returned list, stores ET03
     * into activityScore3 and puts it in the recommend title, and stores ET02 into activityScore2.
     * Entries with other ids, an empty list and a failed call all leave the scores as they were.
     */
    fun sendActivityScoreInfo() {
        CLOG.debug("sendActivityScoreInfo()");
        val idList = arrayOf("ET02", "ET03")
        val request = RequestActivityScoreInfo(idList)

        netManager!!.requestActivityScoreInfo(request, object : retrofit2.Callback<ResponseActivityScoreInfo> {
            override fun onResponse(call: Call<ResponseActivityScoreInfo>, response: Response<ResponseActivityScoreInfo>) {
                CLOG.debug("sendActivityScoreInfo >> response.isSuccessful()=" + response.isSuccessful())
                if (response.isSuccessful) {
                    if ("0" == response.body().resCode) {
                        val list = response.body().activityScoreList
                        if (list != null && list.size > 0) {
                            for (info in list) {
                                if (info.PROPERTY_ID == "ET03") {
                                    activityScore3 = info.ACTIVITY_SCORE
                                    try {
                                        findViewById<TextView>(R.id.inputProfileRecommendTitle2Textview).text = getString(R.string.input_profile_recommend_user2, activityScore3)
                                    } catch (e: Exception) {
                                        CLOG.error(e)
                                    }

                                } else if (info.PROPERTY_ID == "ET02") {
                                    activityScore2 = info.ACTIVITY_SCORE
                                }

                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseActivityScoreInfo>, t: Throwable) {
            }
        })

    }

    /**
     * Loads the customer's current profile. A success with resCode "0" goes to setProfileInfo; any
     * other answer shows its resCode in a toast. Exceptions raised while handling the response are
     * swallowed, so a failed fill leaves the form as initView set it.
     */
    fun sendgetCustomerInfo() {
        netManager!!.requestCustomerInfo(object : retrofit2.Callback<ResponseCustomerInfo> {
            override fun onResponse(call: Call<ResponseCustomerInfo>, response: Response<ResponseCustomerInfo>) {
                try {
                    CLOG.debug("sendgetCustomerInfo >> response.isSuccessful()=" + response.isSuccessful())
                    if (response.isSuccessful && "0" == response.body().resCode) {
                        try {
                            setProfileInfo(response.body())

                        } catch (e: Exception) {
                            CLOG.error(e)
                        }
                    } else {
                        showToast(getString(R.string.network_error_api, response.body().resCode))
                    }
                } catch (e: Exception) {
                }

            }

            override fun onFailure(call: Call<ResponseCustomerInfo>, t: Throwable) {
                showToast(getString(R.string.network_error))
            }
        })
    }

    /**
     * Fills the form from the server answer. Add mode prefills the nickname with the customer id
     * and the shooting message with the default text, and shows the recommend section only if
     * isShowRecommend. Change mode loads both images, the texts and the thank-you card: type "02"
     * selects video with the stored URLs, and any other non-null type selects text.
     */
    fun setProfileInfo(body: ResponseCustomerInfo) {
        CLOG.debug("setProfileInfo() ");

        if (body.customerId != null) {
            // The "@" prefix matters elsewhere: checkNsendUpdateProfile uses this text as the
            // nickname when the field is empty, and goTestActivity matches against it. Customer id
            // "abc" shows as "@abc".
            findViewById<TextView>(R.id.inputProfileCustomerIdTextview).text = "@" + body.customerId
            customerId = body.customerId
        }


        if ("TYPE_PROFILE_ADD" == type) {
            findViewById<EditText>(R.id.inputProfileNicknameEdittext).setText(body.customerId)
            findViewById<EditText>(R.id.inputProfileShootingEdittext).setText(R.string.input_profile_default_thankyou)

            if (body.isShowRecommend) {
                findViewById<RelativeLayout>(R.id.inputProfileRecommendLayout).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.inputProfileRecommendLayout).visibility = View.GONE
            }


        } else {

            if (body.mainImageUrl != null) {
                (body.mainImageUrl)?.let { setMainImageView(it, findViewById<ImageView>(R.id.inputProfileChangeUserBgImageview)) }
            }

            if (body.profileImageUrl != null) {
                setProfileImageView(body.profileImageUrl, findViewById<ImageView>(R.id.inputProfileChangeUserPicImageview))
            }

            if (body.introduction != null) {
                findViewById<EditText>(R.id.inputProfileIntroductionEdittext).setText(body.introduction)
            }

            if (body.shootingMessage != null) {
                findViewById<EditText>(R.id.inputProfileShootingEdittext).setText(body.shootingMessage)
            }

            if (body.profileName != null) {
                findViewById<EditText>(R.id.inputProfileNicknameEdittext).setText(body.profileName)
            }

            if (body.cardThankType != null) {
                CLOG.debug("++ body.cardThankType = " + body.cardThankType)

                // The thank-you type is compared as a string; only "02" means video, so a
                // change-mode profile with any other non-null type opens on the text card.
                if ("02" == body.cardThankType) {
                    setThankyouCard(true)

                    if (body.cardThankVideoUrl != null) {
                        videoServerUrl = body.cardThankVideoUrl!!
                    }

                    if (body.cardThankThumbnailUrl != null) {
                        videoServerThumbnailUrl = body.cardThankThumbnailUrl!!
                    }

                    // An empty path makes setThankyouThumbnail draw from videoServerThumbnailUrl.
                    // If the server sent no thumbnail, nothing loads and the plus layout stays as
                    // it was.
                    setThankyouThumbnail("")

                } else {
                    setThankyouCard(false)
                    if (body.cardThankMessage != null) {
                        findViewById<EditText>(R.id.inputProfileThankyouCardEdittext).setText(body.cardThankMessage)
                    }
                }
            }
        }
    }

    /**
     * Checks a recommender id with the server. An empty id returns at once, and the user's own id
     * gets the self-recommend dialog without a request. On "0" the returned id becomes the
     * confirmed one, the field locks and the score popup opens. NOT_EXIST_CUSTOMER and
     * NO_SELF_RECOMMEND both clear the field and the confirmed id before showing their dialogs.
     */
    fun sendCustomerExist(customerId: String) {
        if ("" == customerId) return

        try {
            if (customerId == this.customerId) {
                showOneDialog(R.string.input_profile_not_exist_user_title, R.string.dialog_input_profile_no_self_recommend_msg)
                return
            }

        } catch (e: Exception) {
        }

        val request = RequestCustomerExist(customerId)

        netManager!!.requestCustomerExist(request, object : retrofit2.Callback<ResponseCustomerExist> {
            override fun onResponse(call: Call<ResponseCustomerExist>, response: Response<ResponseCustomerExist>) {
                CLOG.debug("sendCustomerExist >> response.isSuccessful()=" + response.isSuccessful())
                if (response.isSuccessful) {
                    if ("0" == response.body().resCode) {
                        // The confirmed value is the id in the response, not the typed text; a
                        // save is refused unless the field text equals it exactly.
                        checkRecommendId = response.body().customerId
                        setRecommendButton()
                        showPopupActivityScore()

                    } else if ("NOT_EXIST_CUSTOMER" == response.body().resCode) {
                        findViewById<EditText>(R.id.inputProfileRecommendEdittext).setText("")
                        checkRecommendId = ""
                        showOneDialog(R.string.input_profile_not_exist_user_title, R.string.dialog_activity_score_msg5)

                    } else if ("NO_SELF_RECOMMEND" == response.body().resCode) {
                        findViewById<EditText>(R.id.inputProfileRecommendEdittext).setText("")
                        setRecommendButton()
                        checkRecommendId = ""
                        showOneDialog(R.string.input_profile_not_exist_user_title, R.string.dialog_input_profile_no_self_recommend_msg)

                    } else {
                        showToast(getString(R.string.network_error_api, response.body().resCode))
                    }

                } else {
                    showToast(getString(R.string.network_error))
                }
            }

            override fun onFailure(call: Call<ResponseCustomerExist>, t: Throwable) {
                showToast(getString(R.string.network_error))
            }
        })
    }

    /**
     * Shows the ET03 and ET02 scores in that order; either one is "" if the score request failed
     * or has not answered yet.
     */
    fun showPopupActivityScore() {
        val dialog = ActivityScoreDialog(this)
        dialog.setActivityScore(activityScore3, activityScore2)
        dialog.show()
    }

    /**
     * Reads and validates the form, then starts the save chain. An empty nickname falls back to
     * the shown customer id, and an empty shooting message falls back to the default string. A
     * typed recommender must match the confirmed id. In video mode, either both server video URLs
     * or a local video with a path are required; otherwise the error dialog shows and nothing is
     * sent.
     */
    fun checkNsendUpdateProfile() {
        CLOG.debug("checkNsendUpdateProfile()");
        var nickName = findViewById<EditText>(R.id.inputProfileNicknameEdittext).text.toString()
        if ("" == nickName) nickName = findViewById<TextView>(R.id.inputProfileCustomerIdTextview).text.toString()

        val introduction = findViewById<EditText>(R.id.inputProfileIntroductionEdittext).text.toString()
        var shootingMsg = findViewById<EditText>(R.id.inputProfileShootingEdittext).text.toString()
        if ("" == shootingMsg) shootingMsg = getString(R.string.input_profile_default_thankyou)

        val recommendId = findViewById<EditText>(R.id.inputProfileRecommendEdittext).text.toString()

        // A typed recommender id is only accepted after the server has confirmed that exact text
        // through sendCustomerExist. An empty field skips the check.
        if (recommendId.isNotEmpty()) {
            if (recommendId != checkRecommendId) {
                showToast(getString(R.string.input_profile_confirm_recommend_id));
                return
            }
        }

        // Kept in fields because the video-completed broadcast calls sendUpdateProfile later, when
        // these local values are out of scope.
        this.nickName = nickName
        this.introduction = introduction
        this.shootingMsg = shootingMsg


        if (findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton2).isChecked) {
            // Example: a profile loaded with type "02" has both server URLs set, so the check
            // passes even with no new local video. If either URL is empty and no video was picked,
            // popup_2 is shown and the save stops.
            if (videoServerThumbnailUrl.isEmpty() || videoServerUrl.isEmpty()) {
                if (thankyouVideoInfo == null) {
                    showOneDialog(R.string.input_profile_thankyou_card_error_popup_2)
                    return
                } else if (thankyouVideoInfo!!.absoluteUrl.isEmpty()) {
                    showOneDialog(R.string.input_profile_thankyou_card_error_popup_2)
                    return
                }
            }
        }

        // Shown before any asynchronous step; the request callbacks, the upload failure paths and
        // the video broadcast are what dismiss it.
        showProgressDialog()

        // Order of the upload chain: profile image, then main image, then the video (only when the
        // video radio is checked), and last the profile request. With no local image but a local
        // video in video mode, sendImageFile is entered for its video branch.
        if (profileImageInfo != null && profileImageInfo!!.absoluteUrl != "") {
            sendImageFile(profileImageInfo, mainImageInfo, nickName, introduction, shootingMsg)
        } else if (mainImageInfo != null && mainImageInfo!!.absoluteUrl != "") {
            sendImageFile(profileImageInfo, mainImageInfo, nickName, introduction, shootingMsg)
        } else {
            if (thankyouVideoInfo == null) {
                sendUpdateProfile(nickName, introduction, shootingMsg)
            } else if (thankyouVideoInfo!!.absoluteUrl == "" || !findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton2).isChecked) {
                sendUpdateProfile(nickName, introduction, shootingMsg)
            } else {
                sendImageFile(profileImageInfo, mainImageInfo, nickName, introduction, shootingMsg)
            }
        }
    }

    /**
     * Uploads one local file per call and continues from its completion callback. The profile
     * image goes first, then the main image; with neither, a local video goes straight to
     * uploadS3VideoFile, and otherwise the upload-failed dialog ends the save. Files go to the
     * "profile/" folder, and the listener stores the resulting URL before moving to the next step.
     */
    fun sendImageFile(profileInfo: CMediaInfo?, mainInfo: CMediaInfo?, nickName: String, introduction: String, shootingMsg: String) {
        var uploadInfo: CMediaInfo? = null
        if (profileInfo != null && profileInfo.absoluteUrl != "") {
            uploadInfo = profileInfo
            CLOG.debug("sendImageFile() profileInfo=" + profileInfo.absoluteUrl);
        } else if (mainInfo != null && mainInfo.absoluteUrl != "") {
            uploadInfo = mainInfo
            CLOG.debug("sendImageFile() mainInfo=" + mainInfo.absoluteUrl);
        } else {
            if (thankyouVideoInfo == null) {
                dismissProgressDialog();
                showOneDialog(R.string.dialog_error_failed_upload)
                return;
            } else if (thankyouVideoInfo!!.absoluteUrl == "") {
                dismissProgressDialog();
                showOneDialog(R.string.dialog_error_failed_upload)
                return;
            } else {
                // The video upload ends in the broadcast receiver, which sends the profile request.
                uploadS3VideoFile()
                return
            }
        }

        var fileName = CommonUtils.makeAwsFileName(this)
        val awsConnector = AwsConnector.getInstance(this)
        // The same GalleryData is given to uploadFile and read back in the listener, whose URL is
        // built from its serverFilename, width and height after the transfer completes.
        val galleryData = GalleryData()
        val listener = object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                CLOG.debug("onStateChanged() state=" + state);
                if (TransferState.COMPLETED == state) {
                    CLOG.debug("TransferState.COMPLETED() fileName=" + fileName);
                    if (galleryData.s3FilePath.isNotEmpty()) fileName = galleryData.serverFilename

                    if (profileInfo != null && profileInfo.absoluteUrl != "") {
                        // The profile URL is Const.URL_AWS_SERVER_IMAGE + "profile/" +
                        // serverFilename + the string from makeReSizeString. The profile image
                        // passes 300 and the main image passes 780.
                        val reSizeStr = CMediaUtils.makeReSizeString(galleryData.serverFilename, galleryData.width, galleryData.height, 300)
                        profileImageServerUrl = Const.URL_AWS_SERVER_IMAGE + "profile/" + galleryData.serverFilename + reSizeStr

                        // The profile image is done and a main image is still pending. The call
                        // recurses with profileInfo = null so the next completion only sets
                        // mainImageServerUrl. The return keeps the video upload or profile request
                        // from running twice.
                        if (mainInfo != null && mainInfo.absoluteUrl != "") {
                            sendImageFile(null, mainInfo, nickName, introduction, shootingMsg)
                            return
                        }
                    } else if (mainInfo != null && mainInfo.absoluteUrl != "") {
                        val reSizeStr = CMediaUtils.makeReSizeString(galleryData.serverFilename, galleryData.width, galleryData.height, 780)
                        mainImageServerUrl = Const.URL_AWS_SERVER_IMAGE + "profile/" + galleryData.serverFilename + reSizeStr
                    }

                    CLOG.debug("inputProfileThankyouRadioButton2.isChecked=" + findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton2).isSelected)
                    // After the last image, video mode hands off to uploadS3VideoFile, which
                    // continues in the broadcast receiver; text mode sends the profile request
                    // right away.
                    if (findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton2).isChecked) {
                        uploadS3VideoFile()
                    } else {
                        sendUpdateProfile(nickName, introduction, shootingMsg)
                    }

                } else if (TransferState.FAILED == state || TransferState.CANCELED == state) {
                    dismissProgressDialog();
                }
            }

            override fun onError(id: Int, ex: Exception) {
                CLOG.error(ex)
                dismissProgressDialog();
                showOneDialog(R.string.dialog_error_failed_upload)
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {

            }
        }

        // uploadInfo is non-null here, because the branch that leaves it null always returns
        // before this point.
        val absoluteUrl = uploadInfo!!.absoluteUrl
        CommonUtils.getExtensionFile(absoluteUrl, true)

        // The server file name is the generated name plus the extension of the local file; the S3
        // key used for the upload is that same name with "profile/" in front, matching
        // s3FolderName.
        val fileExt = CommonUtils.getExtensionFile(absoluteUrl, true)
        galleryData.serverFilename = fileName + fileExt
        fileName = "profile/" + fileName + fileExt

        galleryData.s3FolderName = "profile/"
        awsConnector.uploadFile(fileName, uploadInfo, galleryData, listener, true)
    }

    /**
     * Last form values saved by checkNsendUpdateProfile; the broadcast receiver reads them when
     * the video upload ends.
     */
    var nickName: String = ""
    var introduction: String = ""
    var shootingMsg: String = ""
    /**
     * Sends the final request. Add mode goes to sendAddCustomerInfo with the profile URL and the
     * recommend text. Change mode goes to sendCustomerInfoChange with thank type "02" and video
     * URLs when the video radio is checked, or "01" with the card text otherwise; the unused
     * thank-you fields are sent as null.
     */
    fun sendUpdateProfile(nickName: String, introduction: String, shootingMsg: String) {
        CLOG.debug("sendUpdateProfile() nickName=" + nickName + " / introduction=" + introduction
                + " / shootingMsg=" + shootingMsg);

        if ("TYPE_PROFILE_ADD" == type) {
            CLOG.debug("sendUpdateProfile() socialProfileImageUrl=" + socialProfileImageUrl
                    + " \nprofileImageServerUrl=" + profileImageServerUrl);
            // In add mode, the social login image URL is sent when no photo was uploaded.
            if (profileImageServerUrl == "" && socialProfileImageUrl != "") profileImageServerUrl = socialProfileImageUrl
            // Read again from the field; checkNsendUpdateProfile has already required it to be
            // empty or equal to checkRecommendId.
            val recommendId = findViewById<EditText>(R.id.inputProfileRecommendEdittext).text.toString()
            sendAddCustomerInfo(nickName, introduction, shootingMsg, profileImageServerUrl, recommendId)

        } else {
            if (findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton2).isChecked) {
                // A freshly uploaded video wins over the stored server URLs, which
                // onSelectVideoPicker clears anyway once a new local video is chosen.
                if (thankVideoGalleryData != null) {
                    sendCustomerInfoChange(nickName, introduction, shootingMsg,
                            profileImageServerUrl, mainImageServerUrl, "02",
                            null, thankVideoGalleryData!!.thumbnail, thankVideoGalleryData!!.serverMediaUri)


                } else {
                    sendCustomerInfoChange(nickName, introduction, shootingMsg,
                            profileImageServerUrl, mainImageServerUrl, "02",
                            null, videoServerThumbnailUrl, videoServerUrl)

                }
            } else {
                sendCustomerInfoChange(nickName, introduction, shootingMsg,
                        profileImageServerUrl, mainImageServerUrl, "01",
                        findViewById<EditText>(R.id.inputProfileThankyouCardEdittext).text.toString(),
                        null, null)

            }

        }
    }

    /**
     * Sends the add request. On "0" the activity returns RESULT_OK and finishes. NO_SELF_RECOMMEND
     * clears the recommend field and confirmed id and shows the dialog, and other codes show a
     * toast. Both callbacks dismiss the progress dialog.
     */
    fun sendAddCustomerInfo(profileName: String, introduction: String, shootingMsg: String, profileImageUrl: String, recommendId: String) {
        val request = RequestCustomerAddInfo(profileName, introduction, shootingMsg, profileImageUrl, recommendId)

        netManager!!.requestCustomerAddInfo(request, object : retrofit2.Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                CLOG.debug("sendAddCustomerInfo >> response.isSuccessful()=" + response.isSuccessful())
                if (response.isSuccessful) {
                    if ("0" == response.body().resCode) {
                        setResult(RESULT_OK)
                        finish()
                    } else if ("NO_SELF_RECOMMEND" == response.body().resCode) {
                        findViewById<EditText>(R.id.inputProfileRecommendEdittext).setText("")
                        setRecommendButton()
                        checkRecommendId = ""
                        showOneDialog(R.string.input_profile_not_exist_user_title, R.string.dialog_input_profile_no_self_recommend_msg)

                    } else {
                        showToast(getString(R.string.network_error_api, response.body().resCode))
                    }

                } else {
                    showToast(getString(R.string.network_error))
                }
                dismissProgressDialog()
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                showToast(getString(R.string.network_error))
                dismissProgressDialog()
            }
        })
    }

    /**
     * Sends the change request with both image URLs, where "" leaves an image unchanged and
     * "DEFAULT" comes from the picker's reset item. On "0" it shows the success toast, returns
     * RESULT_OK and finishes. Every path dismisses the progress dialog.
     */
    fun sendCustomerInfoChange(profileName: String, introduction: String, shootingMsg: String,
                               profileImageUrl: String, mainImageUrl: String, thankType: String,
                               thankMsg: String?, thumbnailUrl: String?, videoUrl: String?) {
        val request = RequestCustomerInfoChange(profileName, introduction, shootingMsg, profileImageUrl, mainImageUrl, thankType, thankMsg, thumbnailUrl, videoUrl)

        netManager!!.requestCustomerInfoChange(request, object : retrofit2.Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                CLOG.debug("sendCustomerInfoChange >> response.isSuccessful()=" + response.isSuccessful())
                if (response.isSuccessful) {
                    if ("0" == response.body().resCode) {
                        showToast(getString(R.string.input_profile_success_change_info))
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        showToast(getString(R.string.network_error_api, response.body().resCode))
                    }

                } else {
                    showToast(getString(R.string.network_error))
                }
                dismissProgressDialog()
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                showToast(getString(R.string.network_error))
                dismissProgressDialog()
            }
        })
    }

    /**
     * Reopens the picker that asked for the permissions once they are granted. When the grant
     * check fails, nothing happens and the user has to tap again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                showSelectPicker(true)
            }
        } else if (requestCode == PERMISSIONS_REQUEST_CODE_BG) {
            if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                showSelectPicker(false)
            }
        } else if (requestCode == PERMISSIONS_REQUEST_CODE_VIDEO) {
            if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                showVideoPickerPopup()
            }
        }
    }

    /**
     * Opens the image picker, but first requests the permissions and returns when they are
     * missing; the picker reopens from onRequestPermissionsResult. The request code tells
     * onActivityResult which slot the image is for.
     */
    fun showSelectPicker(isProfile: Boolean) {
        if (!PermissionUtils.isPermitted(this, permissions)) {
            if (isProfile) {
                PermissionUtils.checkPermission(this, permissions, PERMISSIONS_REQUEST_CODE)
            } else {
                PermissionUtils.checkPermission(this, permissions, PERMISSIONS_REQUEST_CODE_BG)
            }

            return
        }

        val pickerLabels = resources.getStringArray(R.array.upload_image_picker_items_default)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.input_profile_picker_title)).setItems(pickerLabels) { dialog, which ->
            when (which) {
                // Item 0 is the camera and item 1 is the gallery. Add mode always uses the profile
                // codes.
                0 -> {
                    // Add mode has only a profile slot, so the background codes are never used
                    // there even when isProfile is false.
                    if ("TYPE_PROFILE_ADD" == type) {
                        mediaUtils.callCamera(Const.REQ_CODE_LOCAL_CAMERA, true)
                    } else if (isProfile) {
                        mediaUtils.callCamera(Const.REQ_CODE_LOCAL_CAMERA, true)
                    } else {
                        mediaUtils.callCamera(Const.REQ_CODE_LOCAL_CAMERA_BG, true)
                    }
                }
                1 -> {
                    if ("TYPE_PROFILE_ADD" == type) {
                        mediaUtils.callGallery(Const.REQ_CODE_LOCAL_GALLERY, pickerLabels[1], true)
                    } else if (isProfile) {
                        mediaUtils.callGallery(Const.REQ_CODE_LOCAL_GALLERY, pickerLabels[1], true)
                    } else {
                        mediaUtils.callGallery(Const.REQ_CODE_LOCAL_GALLERY_BG, pickerLabels[1], true)
                    }
                }
                // Item 2 resets the image. In add mode it drops the local pick, so
                // sendUpdateProfile may fall back to the social URL. In change mode it sets the
                // URL field to the literal "DEFAULT", which is then sent in the change request.
                2 -> if ("TYPE_PROFILE_ADD" == type) {
                    profileImageInfo = null
                    setProfileImageView("", findViewById<ImageView>(R.id.inputProfileUserPicImageview))
                } else if (isProfile) {
                    profileImageServerUrl = "DEFAULT"
                    setProfileImageView("", findViewById<ImageView>(R.id.inputProfileChangeUserPicImageview))
                } else {
                    mainImageServerUrl = "DEFAULT"
                    setMainImageView("", findViewById<ImageView>(R.id.inputProfileChangeUserBgImageview))
                }
            }
        }

        // A failure to show the dialog is printed and otherwise ignored.
        val dialog = builder.create()
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Handles image results only when RESULT_OK. Gallery results turn the returned Uri into media
     * info, and camera results use mediaUtils.cameraMediaData. The GALLERY/CAMERA codes mean
     * profile and the _BG codes mean background. All of them go through setProfileOrMainImage. A
     * crop result applies the edited image, and exceptions leave the previous selection in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == Const.REQ_CODE_LOCAL_GALLERY || requestCode == Const.REQ_CODE_LOCAL_GALLERY_BG) {
                try {
                    var uri: Uri? = null
                    if (data != null) {
                        uri = data.data
                    }

                    val info = CMediaUtils.uriToMediaInfo(this, uri)
                    if (requestCode == Const.REQ_CODE_LOCAL_GALLERY) {
                        setProfileOrMainImage(info, true)
                    } else if (requestCode == Const.REQ_CODE_LOCAL_GALLERY_BG) {
                        setProfileOrMainImage(info, false)
                    }
                } catch (e: Exception) {
                }
            } else if (requestCode == Const.REQ_CODE_LOCAL_CAMERA) {
                try {
                    setProfileOrMainImage(mediaUtils.cameraMediaData, true)
                } catch (e: Exception) {
                }
            } else if (requestCode == Const.REQ_CODE_LOCAL_CAMERA_BG) {
                try {
                    setProfileOrMainImage(mediaUtils.cameraMediaData, false)
                } catch (e: Exception) {
                }
            } else if (requestCode == Const.REQ_CODE_CROP_IMAGE) {
                if (data == null) return

                try {
                    if (data.hasExtra("EXTRA_URL")) {
                        val url = data.getStringExtra("EXTRA_URL")
                        // editImageInfo was set in setProfileOrMainImage just before
                        // EditActivity was launched, so it is non-null here. The edited file path
                        // replaces the original. Without EXTRA_URL, the original path is kept.
                        editImageInfo!!.absoluteUrl = url
                    }

                    // Always the profile slot, because setProfileOrMainImage launches EditActivity
                    // only for profile images or in add mode, where setProfileOrMainImageSub
                    // ignores isProfile.
                    setProfileOrMainImageSub(editImageInfo!!, true)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Routes a picked image. Null info or a null path is ignored. GIFs skip editing but must not
     * exceed the size limit. Any other image in add mode, or any profile image, goes to
     * EditActivity, and change-mode background images are applied at once.
     */
    fun setProfileOrMainImage(info: CMediaInfo?, isProfile: Boolean) {
        CLOG.debug("setProfileOrMainImage() CMediaInfo=" + info);
        if (info != null) {
            try {
                if (info.absoluteUrl == null) return
                if (info.absoluteUrl.endsWith(".gif")) {
                    val gifFile = File(info.absoluteUrl)
                    if (gifFile.exists()) {
                        // limit in MB
                        if (10 < gifFile.length() / 1000000L) {
                            showOneDialog(R.string.input_profile_error_over_file_size_gif)
                            return
                        }
                    }

                    setProfileOrMainImageSub(info, isProfile)
                } else {
                    // Non-GIF profile images go through EditActivity first, and so
                    // does every image in add mode. Background images in change mode are applied
                    // directly.
                    if ("TYPE_PROFILE_ADD" == type || isProfile) {
                        val intent = Intent(this, EditActivity::class.java)
                        intent.putExtra("EXTRA_URL", info.absoluteUrl)
                        editImageInfo = info
                        startActivityForResult(intent, Const.REQ_CODE_CROP_IMAGE)
                        return
                    } else {
                        setProfileOrMainImageSub(info, isProfile)
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Previews the image and stores it in the slot that the save chain uploads. In add mode it
     * always goes to profileImageInfo on the add-mode picture view, whatever isProfile says.
     */
    private fun setProfileOrMainImageSub(info: CMediaInfo, isProfile: Boolean) {
        if ("TYPE_PROFILE_ADD" == type) {
            setProfileImageView(info.absoluteUrl, findViewById<ImageView>(R.id.inputProfileUserPicImageview))
            profileImageInfo = info

        } else {
            if (isProfile) {
                setProfileImageView(info.absoluteUrl, findViewById<ImageView>(R.id.inputProfileChangeUserPicImageview))
                profileImageInfo = info
            } else {
                setMainImageView(info.absoluteUrl, findViewById<ImageView>(R.id.inputProfileChangeUserBgImageview))
                mainImageInfo = info
            }
        }
    }

    /**
     * A null or empty path shows the default profile drawable right away. Otherwise Glide loads
     * the path with MyTransformation, given 150 and all corners, and the load runs through
     * RunOnUiThread.safely with errors logged.
     */
    fun setProfileImageView(path: String?, imageview: ImageView) {
        CLOG.debug("setProfileImageView() path=" + path)
        if (path == null || path.length == 0) {
            imageview.setImageResource(R.drawable.profile_default)
            return
        }

        val runOnUiThread = RunOnUiThread(this)
        runOnUiThread.safely {
            try {
                val options = RequestOptions.bitmapTransform(MyTransformation(this@AddInfo3ProfileActivity, 150, MyTransformation.CornerType.ALL))
                Glide.with(this)
                        .load(path)
                        .apply(options)
                        .into(imageview)
            } catch (e: Exception) {
                CLOG.error(e)
            }
        }
    }

    /**
     * Loads a background image with centerCrop after setting the view height. Add mode uses the
     * screen height; change mode uses two _300sdp plus one _67sdp. A null or empty path puts the
     * bg_input_profile color on the change-mode background view and returns without touching the
     * height.
     */
    fun setMainImageView(path: String?, imageview: ImageView) {
        CLOG.debug("setMainImageView() path=" + path)

        if (path == null || path!!.length == 0) {
            findViewById<ImageView>(R.id.inputProfileChangeUserBgImageview).setImageResource(R.color.bg_input_profile)
            return
        }

        val layoutParams = imageview.getLayoutParams()
        if ("TYPE_PROFILE_ADD" == type) {
            val display = getWindowManager().getDefaultDisplay()
            val size = Point()
            display.getSize(size)
            layoutParams.height = size.y
        } else {
            layoutParams.height = resources.getDimensionPixelSize(R.dimen._300sdp) * 2 + resources.getDimensionPixelSize(R.dimen._67sdp)
        }

        imageview.setLayoutParams(layoutParams)

        val options = RequestOptions().centerCrop()
        Glide.with(this).load(path).apply(options).into(imageview)
    }

    /**
     * Opens the shared video picker with this screen's permission and request codes;
     * onSelectVideoPicker receives the result.
     */
    fun showVideoPickerPopup() {
        showSelectVideoPicker(PERMISSIONS_REQUEST_CODE_VIDEO, Const.REQ_CODE_LOCAL_CAMERA_VIDEO, Const.REQ_CODE_LOCAL_GALLERY_VIDEO, 180)
    }

    /**
     * Accepts a picked video only when RESULT_OK and the request code is one of the two video
     * codes. A file that fails checkVideoFile shows popup_2. An accepted file becomes
     * thankyouVideoInfo and gets a local thumbnail.
     */
    override fun onSelectVideoPicker(requestCode: Int, resultCode: Int, mediaInfo: CMediaInfo) {
        CLOG.debug("onSelectVideoPicker()")
        if (resultCode == RESULT_OK) {
            if (requestCode == Const.REQ_CODE_LOCAL_CAMERA_VIDEO || requestCode == Const.REQ_CODE_LOCAL_GALLERY_VIDEO) {
                if (CMediaUtils.checkVideoFile(mediaInfo.absoluteUrl)) {
                    // Videos that fail checkVideoDuration are rejected with a dialog
                    // and the previous selection stays.
                    if (checkVideoDuration(mediaInfo, Const.TIME_30_SEC)) {
                        this.thankyouVideoInfo = mediaInfo
                        setThankyouThumbnail(mediaInfo.absoluteUrl)

                        // Clearing the server URLs means a save in video mode has to upload the
                        // new local file, and the preview now plays the local copy.
                        videoServerThumbnailUrl = ""
                        videoServerUrl = ""

                    } else {
                        showOneDialog(getString(R.string.input_profile_thankyou_card_error_popup_1))
                    }
                } else {
                    try {
                        showOneDialog(R.string.input_profile_thankyou_card_error_popup_2)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Switches the thank-you card between text and video and checks the matching radio, which
     * keeps the radios in step when setProfileInfo calls this. In video mode the plus layout shows
     * only while no thumbnail layout is visible, so a thumbnail already drawn stays when the user
     * switches back.
     */
    fun setThankyouCard(isVideo: Boolean) {
        if (isVideo) {
            findViewById<RelativeLayout>(R.id.inputProfileThankyouTextLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoLayout).visibility = View.VISIBLE

            if (findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoImageLayout).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoPlusLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoImageLayout).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoPlusLayout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoImageLayout).visibility = View.GONE
            }

            findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton2).isChecked = true

        } else {
            findViewById<RelativeLayout>(R.id.inputProfileThankyouTextLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoLayout).visibility = View.GONE

            findViewById<EditText>(R.id.inputProfileThankyouCardEdittext).text

            findViewById<RadioButton>(R.id.inputProfileThankyouRadioButton1).isChecked = true
        }
    }

    /**
     * Draws the video thumbnail with corner transform 25. A non-empty path takes a frame from the
     * local file through getThumbnailVideo; an empty path uses videoServerThumbnailUrl. The
     * layouts switch from plus to image only when a source exists, and if there is none nothing
     * changes.
     */
    fun setThankyouThumbnail(filePath: String) {
        CLOG.debug("setThankyouThumbnail() filePathe = " + filePath);

        val options = RequestOptions.bitmapTransform(MyTransformation(this, 25, MyTransformation.CornerType.ALL))

        if (filePath.isNotEmpty()) {
            var thumb: Bitmap? = null
            thumb = CMediaUtils.getThumbnailVideo(filePath)
            if (thumb != null) {
                Glide.with(this)
                        .load(thumb)
                        .apply(options)
                        .into(findViewById<ImageView>(R.id.inputProfileThankyouVideoImageview))


                findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoPlusLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoImageLayout).visibility = View.VISIBLE
            }
        } else {
            if (videoServerThumbnailUrl.isNotEmpty()) {
                CLOG.debug("++ videoServerThumbnailUrl = " + videoServerThumbnailUrl)
                Glide.with(this)
                        .load(videoServerThumbnailUrl)
                        .apply(options)
                        .into(findViewById<ImageView>(R.id.inputProfileThankyouVideoImageview))


                findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoPlusLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.inputProfileThankyouVideoImageLayout).visibility = View.VISIBLE
            }
        }
    }

    // S3 파일 업로드
    fun uploadS3VideoFile() {
        // The upload reports back only through the ACTION_UPDATE_VIDEO_* broadcasts, so the
        // progress dialog shown by checkNsendUpdateProfile stays up until one of them arrives.
        val mngr = FileVideoUploadManager(this)
        mngr.requestUpdateVideo(thankyouVideoInfo, false)
    }

    /**
     * ACTION_UPDATE_VIDEO_START is ignored. COMPLETED dismisses the progress dialog, stores the
     * uploaded GalleryData and sends the profile request with the saved form fields. FAILED
     * dismisses the dialog and shows the upload-failed dialog. Exceptions in the completed branch
     * are swallowed.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent!!.action
            when (action) {
                "ACTION_UPDATE_VIDEO_START" -> {

                }
                "ACTION_UPDATE_VIDEO_COMPLETED" -> {
                    dismissProgressDialog()
                    try {
                        val data = intent.getParcelableExtra<GalleryData>("EXTRA_DATA")
                        CLOG.debug("data = " + data);
                        // Must be set before sendUpdateProfile, which reads it to choose the
                        // uploaded video URLs over the stored ones.
                        thankVideoGalleryData = data
                        sendUpdateProfile(nickName, introduction, shootingMsg)
                    } catch (e: Exception) {
                    }
                }
                "ACTION_UPDATE_VIDEO_FAILED" -> {
                    dismissProgressDialog()
                    showOneDialog(R.string.dialog_error_failed_upload)

                }
            }
        }
    }

    /**
     * Plays the local video when one is picked, or else the server video; with neither, the tap
     * does nothing.
     */
    fun showPreviewVideo() {
        var videoUrl = ""

        if (thankyouVideoInfo != null && thankyouVideoInfo!!.absoluteUrl != "") {
            videoUrl = thankyouVideoInfo!!.absoluteUrl
        } else if (videoServerUrl.isNotEmpty()) {
            videoUrl = videoServerUrl
        }


        if (videoUrl.isNotEmpty()) {
            val intent = Intent(this, PreviewThankActivity::class.java)
            intent.putExtra("EXTRA_VIDEO_URL", videoUrl)
            startActivity(intent)
        }
    }

    /**
     * Opens LoginTestActivity only when the shown id, with its "@" prefix, is one of seven fixed
     * ids and Const.IS_TEST_MODE is set. Any other id, or an exception while reading the view,
     * returns silently.
     */
    private fun goTestActivity() {
        try {
            val customerId = findViewById<TextView>(R.id.inputProfileCustomerIdTextview)!!.text!!.toString()
            if (customerId != "@testuser1" && customerId != "@testuser2"
                    && customerId != "@testuser3" && customerId != "@testuser4"
                    && customerId != "@testuser5" && customerId != "@testuser6"
                    && customerId != "@testuser7") {
                return
            }
        } catch (e: Exception) {
            return
        }


        if (Const.IS_TEST_MODE)
            startActivity(Intent(this, LoginTestActivity::class.java))
    }
}

/*
 * Previews a gift card answer video, plays it muted and looping, and hands the chosen video back
 * to the calling screen through setResult. The video comes either from intent extras holding
 * server URLs or from a local video the user picks, and isServerVideoUrl records which. The Next
 * button works from that flag. A server video returns its stored URLs at once. A local video is
 * uploaded through FileVideoUploadManager, and mBroadcastReceiver then drives the progress dialog
 * and the final result. giftCardInfo must be set by setCardVideo before Next does anything.
 */
package com.dormefen.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.network.aws.FileVideoUploadManager
import com.dormefen.app.network.response.ResponseCustomerInfo
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.CMediaInfo
import com.dormefen.app.utils.PermissionUtils
import com.dormefen.app.view.scalablevideoview.ScalableType

import kotlinx.android.synthetic.main.activity_make_gift_card.*

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PreviewGiftCardActivity : BaseActivity() {

    /**
     * The video currently shown; it stays null until setCardVideo accepts a video, and Next does
     * nothing while it is null.
     */
    var giftCardInfo: CMediaInfo? = null
    /**
     * Holds 0 for muted or 1 for full volume; the volume button toggles between them, and prepare
     * resets it to 0 for every new video.
     */
    var volumeValue: Float = 0.0f
    val PERMISSIONS_CAMERA_REQUEST_CODE_GIFT_CARD = 19001

    val PERMISSIONS_REQUEST_CODE = 9991
    /**
     * True when the video came from intent extras and false after a local pick. It picks the Next
     * path and decides whether a failed duration check may reject the video.
     */
    var isServerVideoUrl: Boolean = false
    /**
     * These four strings are filled only from the intent extras in setCardInfo and are returned
     * unchanged by sendVideoUrl(CMediaInfo). They stay empty if the extras were absent.
     */
    var fileType: String = ""
    var convertFile: String = ""
    var originalFile: String = ""
    var thumbnailFile: String = ""

    /**
     * Seconds passed to the upload progress dialog; the default of 10 remains if the duration
     * cannot be read.
     */
    var waitTime: Float = 10.0f


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_gift_card)

        initView()

        setOnClickListener()

        setCardInfo(intent)

        // The receiver is registered only after setCardInfo, and registration errors are
        // swallowed. If it fails, no upload events reach this screen and the dialog never opens or
        // closes.
        try {
            //mBroadcastReceiver 등록 방법
            val intentFilter = IntentFilter("ACTION_UPDATE_VIDEO_START")
            intentFilter.addAction("ACTION_UPDATE_VIDEO_COMPLETED")
            intentFilter.addAction("ACTION_UPDATE_VIDEO_FAILED")
            registerBroadcast(mBroadcastReceiver, intentFilter)
        } catch (e: Exception) {
        }

        sendgetCustomerInfo()
    }

    private fun setCardInfo(intent: Intent?) {
        // All four extras are required; if any is missing nothing is set, and the screen stays in
        // its empty initial state.
        if (intent != null //
                && intent.hasExtra(Const.EXTRA_CARD_FILE_TYPE) && intent.hasExtra(Const.EXTRA_CARD_VIDEO_CONVERT_URL) //
                && intent.hasExtra(Const.EXTRA_CARD_VIDEO_ORIGINAL_URL) && intent.hasExtra(Const.EXTRA_CARD_VIDEO_THUMNAIL_URL)
        ) {
            fileType = intent.getStringExtra(Const.EXTRA_CARD_FILE_TYPE)
            originalFile = intent.getStringExtra(Const.EXTRA_CARD_VIDEO_ORIGINAL_URL)
            convertFile = intent.getStringExtra(Const.EXTRA_CARD_VIDEO_CONVERT_URL)
            thumbnailFile = intent.getStringExtra(Const.EXTRA_CARD_VIDEO_THUMNAIL_URL)

            // Only the converted URL is played; the original and thumbnail URLs are kept just to
            // be returned.
            val info = CMediaInfo()
            info.absoluteUrl = convertFile

            // This is set before setCardVideo so a server video passes even when the duration or
            // orientation check fails.
            isServerVideoUrl = true

            setCardVideo(info)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            makeGiftCardVideoView.start()
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            makeGiftCardVideoView.pause()
        } catch (e: Exception) {
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterBroadcast(mBroadcastReceiver)
        } catch (e: Exception) {
        }
    }

    fun initView() {
        // In the initial state the video and volume button are hidden and Next is gone, until a
        // video is accepted.
        makeGiftCardPriceLayout.visibility = View.GONE
        makeGiftCardNickNameLayout.visibility = View.VISIBLE
        makeGiftMsgTextview.setText(getString(R.string.gift_card_answer_msg))

        makeGiftCardVideoView.visibility = View.INVISIBLE
        makeGiftCardVolumeButton.visibility = View.INVISIBLE
        makeGiftCardNextButton.visibility = View.GONE

        makeGiftCardTitleTextview.setText(getString(R.string.gift_card_answer_title))
    }

    fun setOnClickListener() {
        makeGiftCardCloseButton.setOnClickListener() {
            finish()
        }

        makeGiftCardAddButton.setOnClickListener() {
            showSelectVideoPicker(PERMISSIONS_CAMERA_REQUEST_CODE_GIFT_CARD, Const.REQ_CODE_LOCAL_CAMERA_VIDEO_GIFT, Const.REQ_CODE_LOCAL_GALLERY_VIDEO_GIFT, 180)
        }

        makeGiftCardNextButton.setOnClickListener() {
            CLOG.debug("setOnClickListener() isServerVideoUrl=" + isServerVideoUrl)
            // Server videos need no upload, so they return their stored URLs directly, while local
            // videos are uploaded first.
            if (isServerVideoUrl) {

                if (giftCardInfo != null)
                    // The CMediaInfo overload runs here; it returns the stored intent strings, not
                    // fields of giftCardInfo.
                    sendVideoUrl(giftCardInfo!!)

            } else {
                if (giftCardInfo != null)
                    sendFileToS3()
            }
        }

        makeGiftCardVolumeButton.setOnClickListener() {
            try {

                // A plain toggle: 0 becomes 1 with the "on" icon, and anything else becomes 0 with
                // the mute icon.
                if (volumeValue == 0.0f) {
                    volumeValue = 1.0f
                    makeGiftCardVolumeButton.setBackgroundResource(R.drawable.volume_on)

                } else {
                    volumeValue = 0.0f
                    makeGiftCardVolumeButton.setBackgroundResource(R.drawable.volume_mute)

                }

                makeGiftCardVideoView.setVolume(volumeValue, volumeValue)

            } catch (e: Exception) {
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the camera permission request is handled; when it is granted, the picker reopens
        // with the same arguments.
        if (requestCode == PERMISSIONS_CAMERA_REQUEST_CODE_GIFT_CARD) {
            if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                showSelectVideoPicker(PERMISSIONS_CAMERA_REQUEST_CODE_GIFT_CARD, Const.REQ_CODE_LOCAL_CAMERA_VIDEO_GIFT, Const.REQ_CODE_LOCAL_GALLERY_VIDEO_GIFT, 180)
            }
        }
    }

    override fun onSelectVideoPicker(requestCode: Int, resultCode: Int, mediaInfo: CMediaInfo) {
        CLOG.debug("onSelectVideoPicker()")
        // Cancelled or unrelated results are ignored, so the current video stays.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Const.REQ_CODE_LOCAL_GALLERY_VIDEO_GIFT || requestCode == Const.REQ_CODE_LOCAL_CAMERA_VIDEO_GIFT) {
                isServerVideoUrl = false
                setCardVideo(mediaInfo)
            }
        }
    }

    fun setCardVideo(info: CMediaInfo?) {
        CLOG.debug("setCardVideo() info=" + info)
        try {

            // The nested ifs mean a local video that fails the check returns before giftCardInfo
            // is set, while a server video goes on anyway. A null info throws here and is logged
            // below.
            if (!checkPortraitNduration(info!!, Const.MAX_GIFT_VIDEO_DURATION))
                if (!isServerVideoUrl)
                    return //limited

            giftCardInfo = info

            makeGiftCardTipLayout.visibility = View.INVISIBLE
            makeGiftCardVideoView.visibility = View.VISIBLE

            // If prepare throws, the catch skips the Next and "modify" updates, but giftCardInfo
            // is already assigned.
            prepare(info)

            makeGiftCardNextButton.visibility = View.VISIBLE

            makeGiftCardAddButton.setText(R.string.modify)
            makeGiftCardAddButton.setBackgroundResource(android.R.color.transparent)

        } catch (e: Exception) {
            CLOG.error(e)
        }

    }

    @Throws(IOException::class)
    fun prepare(info: CMediaInfo?) {
        volumeValue = 0.0f
        makeGiftCardVolumeButton.setBackgroundResource(R.drawable.volume_mute)
        // The view stays hidden until the prepared callback starts playback and shows it with the
        // volume button.
        makeGiftCardVideoView.visibility = View.INVISIBLE
        makeGiftCardVideoView.setDataSource(info!!.absoluteUrl)
        makeGiftCardVideoView.setLooping(true)
        makeGiftCardVideoView.setScalableType(ScalableType.CENTER_CROP)
        makeGiftCardVideoView.setVolume(volumeValue, volumeValue)
        makeGiftCardVideoView.prepare(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                makeGiftCardVideoView.start()
                makeGiftCardVideoView.visibility = View.VISIBLE
                makeGiftCardVolumeButton.visibility = View.VISIBLE
            }
        })
    }

    fun stopVideo() {
        try {
            // Pauses only while playing; pausing an idle view is avoided.
            if (makeGiftCardVideoView.isPlaying()) {
                makeGiftCardVideoView.pause()
            }
        } catch (e: Exception) {
        }

    }

    fun sendFileToS3() {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(giftCardInfo!!.absoluteUrl)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

            CLOG.debug("++1 duration = $duration")
            // Upload wait time in seconds: two per minute of video plus four, capped at ten
            waitTime = duration.toFloat() / (1000 * 60) * 2 + 4

            // Example: a 90000 ms video gives 1.5 minutes × 2 + 4 = 7 s. A 240000 ms video gives
            // 12 s, capped here to 10. If the duration is unreadable, toFloat throws and waitTime
            // keeps its previous value.
            if (waitTime > 10) {
                waitTime = 10f
            }
        } catch (e: Exception) {
        } finally {
            // This runs in finally so the retriever is released even when the metadata read fails.
            retriever.release()
        }

        val uploadManager = FileVideoUploadManager(this)
        // The upload starts whether or not the duration was read; its progress and outcome arrive
        // later as broadcasts.
        uploadManager.requestUpdateVideo(giftCardInfo, true)
    }

    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The actions match the three registered in onCreate; any other action falls through
            // and is ignored.
            when (intent!!.action) {
                "ACTION_UPDATE_VIDEO_START" -> {
                    val progressMsg = getString(R.string.gift_card_progress_msg)
                    // waitTime is truncated, so 7.9 s is shown as 7.
                    showProgressWaitTimeDialog(progressMsg, waitTime.toInt())
                }
                "ACTION_UPDATE_VIDEO_COMPLETED" -> {
                    dismissProgressDialog()

                    try {
                        // If EXTRA_DATA is missing, passing null to sendVideoUrl throws, the
                        // exception is swallowed, and the activity stays open with the dialog
                        // dismissed.
                        val data = intent.getParcelableExtra<GalleryData>("EXTRA_DATA")
                        CLOG.debug("data = $data")
                        sendVideoUrl(data)
                    } catch (e: Exception) {
                    }
                }
                "ACTION_UPDATE_VIDEO_FAILED" -> {
                    dismissProgressDialog()

                    showOneDialog(R.string.dialog_error_failed_upload)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Builds the result after an upload. The original URL joins the server base, "download/" and
     * the server filename, the converted URL is serverMediaUri, and the file type is always "V".
     */
    fun sendVideoUrl(data: GalleryData) {
        CLOG.debug("sendVideoUrl() GalleryData=" + data)

        val intent = Intent()
        intent.putExtra(Const.EXTRA_CARD_FILE_TYPE, "V")
        intent.putExtra(Const.EXTRA_CARD_VIDEO_ORIGINAL_URL, Const.URL_AWS_SERVER_VIDEO + "download/" + data.serverFilename)
        intent.putExtra("EXTRA_CARD_VIDEO_URL", data.serverMediaUri)
        intent.putExtra(Const.EXTRA_CARD_VIDEO_THUMNAIL_URL, data.thumbnail)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The argument is only logged; the result carries the four strings captured from the launching
     * intent.
     */
    fun sendVideoUrl(data: CMediaInfo) {

        CLOG.debug("sendVideoUrl() MediaFileInfo=" + data)
        val intent = Intent()
        intent.putExtra(Const.EXTRA_CARD_FILE_TYPE, fileType)
        intent.putExtra(Const.EXTRA_CARD_VIDEO_ORIGINAL_URL, originalFile)
        intent.putExtra("EXTRA_CARD_VIDEO_URL", convertFile)
        intent.putExtra(Const.EXTRA_CARD_VIDEO_THUMNAIL_URL, thumbnailFile)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun sendgetCustomerInfo() {

        // Placeholders stay visible until a successful response replaces them; a failure or a
        // non-"0" resCode leaves them in place.
        makeGiftCardProfileImageView.setImageResource(R.drawable.profile_default)
        makeGiftCardNickNameTextview.setText("NickName")

        getNetManager()!!.requestCustomerInfo(object : Callback<ResponseCustomerInfo> {
            override fun onResponse(call: Call<ResponseCustomerInfo>, response: Response<ResponseCustomerInfo>) {
                try {
                    CLOG.debug("sendgetCustomerInfo >> response.isSuccessful()=" + response.isSuccessful())

                    // resCode "0" counts as success; a null body throws and is swallowed by the
                    // outer catch.
                    if (response.isSuccessful && response.body()!!.resCode == "0") {

                        try {
                            setProfileInfo(response.body()!!)
                        } catch (e: Exception) {
                            CLOG.error(e)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<ResponseCustomerInfo>, t: Throwable) {

            }
        })
    }

    fun setProfileInfo(body: ResponseCustomerInfo) {
        CLOG.debug("setProfileInfo() ")
        try {
            // A null or empty name or image URL leaves the placeholder in place.
            if (body.profileName != null && body.profileName!!.length > 0)
                makeGiftCardNickNameTextview!!.setText(body.profileName.toString())

            if (body.profileImageUrl != null && body.profileImageUrl!!.length > 0) {
                // The Glide load is posted through RunOnUiThread; on an exception the default
                // profile image is set instead.
                RunOnUiThread(this).safely {
                    try {
                        val options = RequestOptions().circleCrop().placeholder(R.drawable.se_profile_defualt)
                        Glide.with(this@PreviewGiftCardActivity).load(body.profileImageUrl).apply(options).into(makeGiftCardProfileImageView)
                    } catch (e: Exception) {
                        makeGiftCardProfileImageView.setImageResource(R.drawable.profile_default)
                        CLOG.error(e)
                    }
                }
            }
        } catch (e: Exception) {
        }

    }


}

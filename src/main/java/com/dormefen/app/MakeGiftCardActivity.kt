/*
 * Lets the user record or pick a video for a gift card, previews it muted and looping, and hands
 * the card's video URLs back to the caller as the activity result. It starts in one of two ways:
 * launched with existing card extras whose converted URL is non-empty, or with no usable video. In
 * the first case the video counts as already on the server, and Next returns the stored URLs at
 * once. A newly picked local video is instead uploaded through FileVideoUploadManager.
 * mBroadcastReceiver then shows a wait dialog, returns the uploaded GalleryData or reports
 * failure. isServerVideoUrl and giftCardInfo decide which path Next takes, and waitTime, set just
 * before the upload, sizes the wait dialog.
 */
package com.dormefen.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.network.aws.FileVideoUploadManager
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.CMediaInfo
import com.dormefen.app.utils.CMediaUtils
import com.dormefen.app.utils.PermissionUtils
import com.dormefen.app.view.scalablevideoview.ScalableType
import com.dormefen.app.view.scalablevideoview.ScalableVideoView

import java.io.IOException

class MakeGiftCardActivity: BaseActivity() {
    /**
     * Passed to showSelectVideoPicker and matched in onRequestPermissionsResult, so the picker
     * reopens once permissions are granted.
     */
    val PERMISSIONS_REQUEST_CODE = 9991
    /**
     * The video being previewed; it is set only when setCardVideo accepts a video, and Next does
     * nothing while it is null.
     */
    var giftCardInfo: CMediaInfo? = null
    /**
     * True when the preview came from the launch intent's converted URL, so Next returns stored
     * URLs instead of uploading; picking a new local video resets it to false.
     */
    var isServerVideoUrl: Boolean = false

    /**
     * Copied from the launch extras in setCardInfo; convertFile and thumbnailFile are what
     * sendVideoUrl(CMediaInfo) returns.
     */
    var fileType: String = ""
    var convertFile: String = ""
    var originalFile: String = ""
    var thumbnailFile: String = ""


    /**
     * Preview volume, either 0 (muted) or 1 (full); the volume button toggles it and prepare
     * resets it to 0 for each new video.
     */
    var volumeValue = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_gift_card)

        initView()

        setOnClickListener()

        // Runs after initView, which hides the player and volume button, so a server video shown
        // here is not hidden again afterwards.
        setCardInfo(intent)

        // The receiver handles the upload's start, completed and failed actions; it is registered
        // here and removed in onDestroy.
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_UPDATE_VIDEO_START")
        intentFilter.addAction("ACTION_UPDATE_VIDEO_COMPLETED")
        intentFilter.addAction("ACTION_UPDATE_VIDEO_FAILED")
        registerBroadcast(mBroadcastReceiver, intentFilter)
    }

    fun initView() {
        findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).visibility = View.INVISIBLE
        findViewById<Button>(R.id.makeGiftCardVolumeButton).visibility = View.INVISIBLE
    }

    /**
     * Seconds the wait dialog counts when an upload starts; it is 10 until sendFileToS3 recomputes
     * it from the video length.
     */
    var waitTime = 10f

    private fun setCardInfo(intent: Intent?) {
        // All four extras must be present; otherwise the screen stays in its empty new-card state.
        if(intent != null && intent.hasExtra("EXTRA_CARD_FILE_TYPE")
            && intent.hasExtra("EXTRA_CARD_VIDEO_CONVERT_URL")
            && intent.hasExtra("EXTRA_CARD_VIDEO_ORIGINAL_URL")
            && intent.hasExtra("EXTRA_CARD_VIDEO_THUMNAIL_URL")) {
            fileType = intent.getStringExtra("EXTRA_CARD_FILE_TYPE")
            convertFile = intent.getStringExtra("EXTRA_CARD_VIDEO_CONVERT_URL")
            originalFile = intent.getStringExtra("EXTRA_CARD_VIDEO_ORIGINAL_URL")
            thumbnailFile = intent.getStringExtra("EXTRA_CARD_VIDEO_THUMNAIL_URL")

            // An empty converted URL means there is no server video to preview, although the title
            // below still switches to the modify text.
            if(convertFile.isNotEmpty()) {
                isServerVideoUrl = true
                val info = CMediaInfo()
                info.absoluteUrl = convertFile
                setCardVideo(info)
            }

            findViewById<TextView>(R.id.makeGiftCardTitleTextview).text = getString(R.string.gift_card_modify_title)
        }
    }

    override fun onResume() {
        super.onResume()

        // Exceptions from the player are swallowed, so lifecycle callbacks finish whatever the
        // player's state.
        try{
            val videoView = findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView)
            videoView.start()
        }catch (ex: Exception){}
    }

    override fun onPause() {
        super.onPause()

        try{
            val videoView = findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView)
            videoView.pause()
        }catch (ex: Exception){}
    }

    override fun onDestroy() {
        super.onDestroy()

        // Exceptions from unregistering are swallowed.
        try {
            unregisterBroadcast(mBroadcastReceiver)
        } catch (ex: Exception) { }
    }

    fun setOnClickListener() {
        findViewById<Button>(R.id.makeGiftCardCloseButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Reopened with the same arguments from onRequestPermissionsResult.
        findViewById<Button>(R.id.makeGiftCardAddButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSelectVideoPicker(PERMISSIONS_REQUEST_CODE, Const.REQ_CODE_LOCAL_CAMERA_VIDEO_INTRO, Const.REQ_CODE_LOCAL_GALLERY_VIDEO_INTRO, 180)
            }
        })

        findViewById<Button>(R.id.makeGiftCardNextButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CLOG.debug("setOnClickListener() isServerVideoUrl=" + isServerVideoUrl)
                // The server path returns the stored URLs immediately; the local path uploads
                // first, and its result arrives through mBroadcastReceiver.
                if(isServerVideoUrl) {
                    if(giftCardInfo != null)
                        sendVideoUrl(giftCardInfo!!)
                } else {
                    if(giftCardInfo != null)
                        sendFileToS3()
                }
            }
        })

        findViewById<Button>(R.id.makeGiftCardVolumeButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try{
                    // Flips between 0 and 1 and swaps the button icon to match, then applies the
                    // value to both channels.
                    if (volumeValue == 0F) {
                        volumeValue = 1F
                        findViewById<Button>(R.id.makeGiftCardVolumeButton).setBackgroundResource(R.drawable.volume_on)
                    } else {
                        volumeValue = 0F
                        findViewById<Button>(R.id.makeGiftCardVolumeButton).setBackgroundResource(R.drawable.volume_mute)
                    }

                    findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).setVolume(volumeValue, volumeValue)
                }catch (ex: Exception){}
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if(requestCode == PERMISSIONS_REQUEST_CODE) {
            // The picker reopens only when PermissionUtils reports the request as granted; a
            // denial leaves the screen as it was.
            if(PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                showSelectVideoPicker(PERMISSIONS_REQUEST_CODE, Const.REQ_CODE_LOCAL_CAMERA_VIDEO_INTRO, Const.REQ_CODE_LOCAL_GALLERY_VIDEO_INTRO, 180)
            }
        }
    }

    override fun onSelectVideoPicker(requestCode: Int, resultCode: Int, mediaInfo: CMediaInfo) {
        CLOG.debug("onSelectVideoPicker()")
        // Results are ignored unless they are RESULT_OK and carry one of the two video request
        // codes.
        if(resultCode == RESULT_OK) {
            if (requestCode == Const.REQ_CODE_LOCAL_GALLERY_VIDEO_INTRO || requestCode == Const.REQ_CODE_LOCAL_CAMERA_VIDEO_INTRO) {
                // A file that fails checkVideoFile shows a tip dialog and keeps the current video.
                if(CMediaUtils.checkVideoFile(mediaInfo.absoluteUrl)) {
                    isServerVideoUrl = false
                    setCardVideo(mediaInfo)
                } else {
                    try {
                        showOneDialog(R.string.gift_card_tip_msg_2)
                    } catch (ex: java.lang.Exception) {
                    }
                }
            }
        }
    }

    fun setCardVideo(info: CMediaInfo?) {
        CLOG.debug("setCardVideo() info=" + info)
        try {
            // A local video must pass checkPortraitNduration against MAX_GIFT_VIDEO_DURATION. A
            // server video is accepted even when that check returns false, but the check is still
            // evaluated first. A null info or an exception lands in the catch and leaves the
            // previous video in place.
            if (checkPortraitNduration(info!!, Const.MAX_GIFT_VIDEO_DURATION) || isServerVideoUrl) {
                giftCardInfo = info
                findViewById<LinearLayout>(R.id.makeGiftCardTipLayout).visibility = View.INVISIBLE
                findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).visibility = View.VISIBLE

                // prepare hides the player again until playback is ready, and the Next button
                // appears right after.
                prepare(info)
                findViewById<Button>(R.id.makeGiftCardNextButton).visibility = View.VISIBLE


                findViewById<Button>(R.id.makeGiftCardAddButton).setText(R.string.modify)
                findViewById<Button>(R.id.makeGiftCardAddButton).setBackgroundResource(android.R.color.transparent)
            }
        } catch (ex: Exception) {
            CLOG.error(ex)
        }
    }

    @Throws(IOException::class)
    fun prepare(info: CMediaInfo?) {
        // Each new video starts muted with the mute icon.
        volumeValue = 0F
        findViewById<Button>(R.id.makeGiftCardVolumeButton).setBackgroundResource(R.drawable.volume_mute)

        findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).visibility = View.INVISIBLE
        findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).setDataSource(info!!.absoluteUrl)
        findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).isLooping = true
        findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).setScalableType(ScalableType.CENTER_CROP)
        findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).setVolume(volumeValue, volumeValue)
        // The player and volume button become visible only once the media is prepared and playing.
        findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).prepare(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).start()
                findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).visibility = View.VISIBLE
                findViewById<Button>(R.id.makeGiftCardVolumeButton).visibility = View.VISIBLE
            }
        })
    }

    fun stopVideo() {
        try {
            // Pauses only when the player is playing; any exception is ignored.
            val isPlaying = findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).isPlaying
            if (isPlaying)
                findViewById<ScalableVideoView>(R.id.makeGiftCardVideoView).pause()
        } catch (ex: Exception) { }
    }

    fun sendFileToS3() {
        val retriever = MediaMetadataRetriever()
        try {
            // The duration metadata is read only to size the wait dialog. Any failure leaves
            // waitTime at its previous value, and the upload still starts.
            retriever.setDataSource(giftCardInfo!!.absoluteUrl)

            val duration_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            CLOG.debug("++1 duration = " + duration_str)

            val duration = duration_str.toFloat()

            // estimated upload wait in seconds from the video length in ms, capped at 10
            waitTime = duration / 60000 * 2 + 4
            // A 90000 ms clip gives 90000/60000*2+4 = 7 seconds; a 240000 ms clip gives 12, which
            // is capped to 10.
            if(waitTime > 10)
                waitTime = 10f
        } catch (ex: Exception){
        } finally {
            retriever.release()
        }

        // The upload's progress and outcome are handled by mBroadcastReceiver.
        val manager = FileVideoUploadManager(this)
        manager.requestUpdateVideo(giftCardInfo, false)
    }

    /**
     * Returns the uploaded result: type "V", an empty original URL, and the server media URI and
     * thumbnail taken from GalleryData, then closes.
     */
    fun sendVideoUrl(data: GalleryData) {
        CLOG.debug("sendVideoUrl() GalleryData=" + data)

        var i = Intent()
        i.putExtra("EXTRA_CARD_FILE_TYPE", "V")
        i.putExtra("EXTRA_CARD_VIDEO_ORIGINAL_URL", "")
        i.putExtra("EXTRA_CARD_VIDEO_URL", data.serverMediaUri)
        i.putExtra("EXTRA_CARD_VIDEO_THUMNAIL_URL", data.thumbnail)
        setResult(RESULT_OK, i)
        finish()
    }

    /**
     * The argument is only logged. The result carries convertFile and thumbnailFile from the
     * launch intent, so an unchanged existing card goes back as it came.
     */
    fun sendVideoUrl(data: CMediaInfo) {
        CLOG.debug("sendVideoUrl() MediaFileInfo=" + data)

        var i = Intent()
        i.putExtra("EXTRA_CARD_FILE_TYPE", "V")
        i.putExtra("EXTRA_CARD_VIDEO_ORIGINAL_URL", "")
        i.putExtra("EXTRA_CARD_VIDEO_URL", convertFile)
        i.putExtra("EXTRA_CARD_VIDEO_THUMNAIL_URL", thumbnailFile)
        setResult(RESULT_OK, i)
        finish()
    }

    /**
     * START shows the wait dialog for waitTime truncated to whole seconds (7.9 becomes 7).
     * COMPLETED closes the dialog and returns the GalleryData in EXTRA_DATA; an exception there is
     * swallowed and the screen stays open. FAILED closes the dialog and shows an upload error.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent!!.action) {
                "ACTION_UPDATE_VIDEO_START" -> {
                    showProgressWaitTimeDialog(getString(R.string.gift_card_progress_msg), waitTime.toInt())
                }
                "ACTION_UPDATE_VIDEO_COMPLETED" -> {
                    dismissProgressDialog()
                    try {
                        val data = intent.getParcelableExtra<GalleryData>("EXTRA_DATA")
                        CLOG.debug("data = " + data)
                        sendVideoUrl(data)
                    } catch (ex: Exception) { }
                }
                "ACTION_UPDATE_VIDEO_FAILED" -> {
                    dismissProgressDialog()
                    showOneDialog(R.string.dialog_error_failed_upload)
                }
            }
        }
    }
}

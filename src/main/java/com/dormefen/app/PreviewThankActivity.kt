/*
 * Plays a muted, looping, center-cropped video from the URL passed in the EXTRA_VIDEO_URL extra,
 * with a close button that leaves the screen like the back key. onCreate reads the extra and hands
 * it to prepare, which configures the video view and starts it once preparation completes.
 * onResume and onPause then start and pause the same view, and each call looks the view up again
 * by id instead of keeping a reference.
 */
package com.dormefen.app

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.dormefen.app.view.scalablevideoview.ScalableType
import com.dormefen.app.view.scalablevideoview.ScalableVideoView

/**
 *  포레스팅 해주셔서 감사합니다.
 */
class PreviewThankActivity : BaseActivity(), View.OnClickListener {
    /**
     * Keeps the URL read from the intent, and stays empty when the extra is absent, in which case
     * prepare is never called and the video view gets no source.
     */
    var videoUrl = ""
    lateinit var ctx: Context
    // ------------------------------------------------------------------------------
    // LifeCycle event callback
    // ------------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed">
    /**
     * 뷰 초기화
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before prepare and the button lookup, because both find their
        // views in it by id.
        setContentView(R.layout.activity_preview_thank)
        // Variable
        if(intent != null) {
            if(intent.hasExtra("EXTRA_VIDEO_URL")) {
                videoUrl = intent.getStringExtra("EXTRA_VIDEO_URL")
                // prepare sets the source, turns on looping, CENTER_CROP scaling and zero volume
                // on both channels, then starts playback from the callback once the view has
                // finished preparing.
                prepare(videoUrl)
            }
        }

        findViewById<Button>(R.id.previewThankCloseButton).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()

        try {
            // Resumes playback each time the screen returns to the foreground; any exception from
            // start is ignored, so the activity still resumes.
            findViewById<ScalableVideoView>(R.id.previewThankVideoview).start()
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()

        try {
            // Pauses playback while the screen is not in the foreground, ignoring any exception in
            // the same way.
            findViewById<ScalableVideoView>(R.id.previewThankVideoview).pause()
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    // </editor-fold>
    // ------------------------------------------------------------------------------
    // Overriding listener : View.OnClickListener
    // ------------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed">
    override fun onClick(v: View?) {
        // The button is matched by identity with a fresh lookup of the close button.
        if(v == findViewById<Button>(R.id.previewThankCloseButton)) {
            // Closing goes through back handling, so it exits the same way as the system back key.
            onBackPressed()
        }
    }
    // </editor-fold>
    // ------------------------------------------------------------------------------
    // Custom method
    // ------------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed">
    fun prepare(filePath: String) {
        // DataSource
        findViewById<ScalableVideoView>(R.id.previewThankVideoview).setDataSource(filePath)
        // Looping
        findViewById<ScalableVideoView>(R.id.previewThankVideoview).isLooping = true
        // Size
        findViewById<ScalableVideoView>(R.id.previewThankVideoview).setScalableType(ScalableType.CENTER_CROP)
        // Volume
        findViewById<ScalableVideoView>(R.id.previewThankVideoview).setVolume(0f, 0f)
        // prepare
        findViewById<ScalableVideoView>(R.id.previewThankVideoview).prepare { mp ->
            findViewById<ScalableVideoView>(R.id.previewThankVideoview).start()
        }
    }
    // </editor-fold>

}

/*
 * Shows one gallery item full size, either as an image or as a video. The item and a preview type
 * arrive as arguments built by newInstance and are read in onViewCreated, which hands them to
 * setDataNview. That method picks the image or video layout and sets up the select button. The
 * select button toggles the item's selection through the hosting PreviewActivity, and tapping the
 * video area toggles between play and pause.
 */
package com.dormefen.app.view

import android.media.MediaPlayer
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dormefen.app.PreviewActivity
import com.dormefen.app.R
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.utils.CLOG
import kotlinx.android.synthetic.main.fragment_preview.*

class PreviewFragment : BaseFragment() {
    // Set only from the arguments in onViewCreated, so the fragment must be created through
    // newInstance before the select button or prepare touch it.
    lateinit var galleryData: GalleryData

    // The value "TYPE_PREVIEW_POST" hides the select button; any other value shows it.
    var type = "TYPE_PREVIEW_ALBUM"

    var surfaceHolder: SurfaceHolder? = null
    var mediaPlayer: MediaPlayer? = null
    val mediaPlayerControl = object : MediaController.MediaPlayerControl {
        override fun isPlaying(): Boolean {
            return mediaPlayer!!.isPlaying
        }

        override fun getDuration(): Int {
            return mediaPlayer!!.duration
        }

        override fun pause() {
            mediaPlayer!!.pause()
        }

        override fun seekTo(pos: Int) {
            mediaPlayer!!.seekTo(pos)
        }

        override fun getCurrentPosition(): Int {
            return mediaPlayer!!.currentPosition
        }

        override fun start() {
            mediaPlayer!!.start()
        }

        override fun canPause(): Boolean {
            return true
        }

        override fun canSeekBackward(): Boolean {
            return true
        }

        override fun canSeekForward(): Boolean {
            return true
        }

        override fun getAudioSessionId(): Int {
            return 0
        }

        override fun getBufferPercentage(): Int {
            return 0
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ctx = inflater.context
        return inflater.inflate(R.layout.fragment_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both views start hidden until setDataNview picks one.
        previewImageview.visibility = View.GONE
        previewVideoLayout.visibility = View.GONE


        if (arguments != null) {
            type = arguments!!.getString("EXTRA_PREVIEW_TYPE")
            galleryData = arguments!!.getParcelable<GalleryData>("EXTRA_DATA")
            setDataNview(galleryData)
        }

        previewSelectButton.setOnClickListener {
            if (activity is PreviewActivity) {
                // Deselecting is always allowed, but selecting needs canSelected() and records the
                // time. The activity is notified either way, even when a selection was refused.
                if (galleryData.isSelected) {
                    galleryData.isSelected = false
                } else {
                    if ((activity as PreviewActivity).canSelected()) {
                        galleryData.isSelected = true
                        galleryData.selectedTime = System.currentTimeMillis()
                    }
                }
                (activity as PreviewActivity).notifyDataSetChanged()
            }
        }

        // The play overlay is shown while the video is paused and hidden while it plays.
        previewVideoLayout.setOnClickListener {
            CLOG.debug("previewVideoView.isPlaying=" + previewVideoView.isPlaying)
            if (previewVideoView.isPlaying) {
                previewVideoView.pause()
                previewPlayImageview.visibility = View.VISIBLE
            } else {

                previewVideoView.start()
                previewPlayImageview.visibility = View.GONE

            }
        }
    }

    fun setDataNview(data: GalleryData) {
        // Any media type other than video is treated as an image and loaded center-cropped with
        // Glide.
        if (data.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            previewImageview.visibility = View.GONE
            previewVideoLayout.visibility = View.VISIBLE
            prepare()
        } else {
            previewVideoLayout.visibility = View.GONE
            previewImageview.visibility = View.VISIBLE
            Glide.with(ctx).load(data.photoUri).apply(RequestOptions().centerCrop()).into(previewImageview)
        }

        if (type == "TYPE_PREVIEW_POST") {
            previewSelectButton.visibility = View.INVISIBLE
        } else {
            previewSelectButton.visibility = View.VISIBLE
            // A selected item shows its order number on the filled background, so orderNumber 3
            // shows "3". An unselected item shows an empty label on the other background.
            if (data.isSelected) {
                previewSelectButton.setBackgroundResource(R.drawable.image_number_bg)
                previewSelectButton.text = data.orderNumber.toString()
            } else {
                previewSelectButton.setBackgroundResource(R.drawable.image_number_none)
                previewSelectButton.text = ""
            }
        }
    }


    fun prepare() {
        // The view is hidden while its path and start position (10 ms) are set, then shown again.
        // The play overlay stays visible because playback has not started.
        previewVideoView.visibility = View.INVISIBLE
        // photoUri is used directly as the video's path.
        previewVideoView.setVideoPath(galleryData.photoUri)
        previewVideoView.seekTo(10)
        previewVideoView.visibility = View.VISIBLE

        previewPlayImageview.visibility = View.VISIBLE
    }

    fun stopVideo() {
        // The video is paused only if it is playing, and any exception from the view is swallowed.
        try {
            if (previewVideoView.isPlaying) {
                previewVideoView.pause()
                previewPlayImageview.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * The data and type are stored under the same keys that onViewCreated reads back.
         */
        fun newInstance(data: GalleryData, type: String): PreviewFragment {
            val frag = PreviewFragment()
            val b = Bundle()
            b.putParcelable("EXTRA_DATA", data)
            b.putString("EXTRA_PREVIEW_TYPE", type)
            frag.arguments = b
            return frag
        }
    }
}

/*
 * Lets the user edit a list of media entries before posting. The screen has a horizontal strip of
 * thumbnails and a preview area, and the preview plays a video, shows a gif through Glide, or
 * shows one CropLayout per still image. setData filters and sorts the list, and setEditView then
 * inflates one crop layout per entry. Tapping a thumbnail calls setMediaView with its index, which
 * works only because mimageList and editLayoutList share indices. Saving runs as a chain:
 * saveCropImage resets state, saveCropImageSub handles one entry, saveBitmap writes it, and
 * checkMoreCropImage advances countCrop until postList goes to PickerActivity.movePostView.
 */
package com.dormefen.app.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dormefen.app.PickerActivity
import com.dormefen.app.R
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.utils.DateUtil
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.media.utils.SquareLayout
import com.dormefen.app.media.utils.scroll.FastScrollRecyclerView
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.CMediaUtils
import com.takusemba.cropme.CropLayout
import com.takusemba.cropme.OnCropListener

import java.io.File

import org.jetbrains.anko.doAsync

/**
 * Holds the edit state in fields that the adapter, the preview code and the save chain all read
 * and write, so changing one list affects all three.
 */
class EditFragment : BaseFragment(), View.OnClickListener {

    /**
     * Entries to edit, after filtering and sorting. The thumbnail adapter reads this field
     * directly, and dataSetChanged can replace it.
     */
    var mimageList: ArrayList<GalleryData> = arrayListOf()
    /**
     * Entries handed on after saving. Still images appear here with the URI of their cropped file,
     * and other entries appear unchanged, in mimageList order.
     */
    private var postList: ArrayList<GalleryData> = arrayListOf()
    private var horizontalAdapter: HorizontalAdapter? = null
    /**
     * The entry now shown in the preview; prepare reads its URI, so it must be set before prepare
     * runs.
     */
    var galleryData: GalleryData? = null
    /**
     * One wrapper per entry, filled by setEditView, indexed like mimageList.
     */
    var editLayoutList: ArrayList<EditLayout> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.ctx = inflater.context
        return inflater.inflate(R.layout.fragment_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this.arguments != null) {
            // The key matches the one newInstance writes. setData then replaces this list with its
            // filtered and sorted copy.
            this.mimageList = this.arguments!!.getParcelableArrayList("EXTRA_MEDIA_LIST")
            setData(this.mimageList)
        }
        initViews()
    }

    fun initViews() {
        this.view!!.findViewById<TextView>(R.id.addInfoNext).visibility = View.VISIBLE
        this.view!!.findViewById<TextView>(R.id.addInfoNext).setTextColor(ContextCompat.getColor(this.ctx, R.color.aqua_green))
        this.view!!.findViewById<TextView>(R.id.addInfoNext).text = this.getString(R.string.next)
        this.view!!.findViewById<TextView>(R.id.addInfoTitleTextview).text = this.getString(R.string.post_edit_title)
        this.view!!.findViewById<TextView>(R.id.addInfoNext).setOnClickListener(this)
        this.view!!.findViewById<ImageButton>(R.id.addInfoBackButton).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.editVideoLayout).setOnClickListener(this)

        // The strip scrolls sideways, and each item is one thumbnail of mimageList.
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        this.view!!.findViewById<RecyclerView>(R.id.editRecyclerview).layoutManager = manager
        // The adapter is created only once, even if initViews runs again; each new view gets it.
        if (horizontalAdapter == null) {
            horizontalAdapter = HorizontalAdapter()
        }
        this.view!!.findViewById<RecyclerView>(R.id.editRecyclerview).adapter = horizontalAdapter

        // Both previews start hidden; setEditView later reveals the one that matches the first
        // entry.
        this.view!!.findViewById<ImageView>(R.id.editImageview).visibility = View.GONE
        this.view!!.findViewById<RelativeLayout>(R.id.editVideoLayout).visibility = View.GONE

        setEditView()
    }

    fun setEditView() {
        // With an empty list nothing is inflated and no progress dialog is shown, so mimageList[0]
        // below is reached only when an entry exists.
        if (this.mimageList.size > 0) {
            this.showProgressDialog()

            val inflater = this.activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // One EditLayout is made for every entry, videos and gifs included, so index i in
            // editLayoutList always matches index i in mimageList. The save chain and setMediaView
            // depend on that. Layouts of an earlier view are dropped first.
            this.editLayoutList.clear()
            // The range 1..size runs once per entry, so three entries give three layouts.
            for (i in 1..this.mimageList.size) {
                val view = inflater.inflate(R.layout.view_edit_image, view!!.findViewById(R.id.editImageEditLayout), false)
                this.view!!.findViewById<RelativeLayout>(R.id.editImageEditLayout).addView(view)
                this.editLayoutList.add(EditLayout(view))
            }

            // Runs 100 ms later on the main thread. Only still images get a URI, because
            // isEditImageFile is false for videos and gifs, whose layouts stay empty.
            Handler().postDelayed({
                try {
                    var index = 0
                    for (layout in this.editLayoutList) {
                        val data = this.mimageList[index]
                        if (this.isEditImageFile(data)) {
                            layout.cropView.setUri(Uri.parse(data.photoUri))
                        }
                        index++
                    }
                    // Starts with the first entry; its index 0 also selects the first crop layout.
                    this.setMediaView(this.mimageList[0], 0)
                    this.dismissProgressDialog()
                } catch (e: Exception) {
                    CLOG.error(e)
                }
            }, 100)
        }
    }

    override fun onClick(v: View?) {
        // Each branch compares the tapped view with the view of one id in this fragment's layout.
        if (v == view!!.findViewById<TextView>(R.id.addInfoNext)) {
            saveCropImage()
        } else if (v == view!!.findViewById<ImageButton>(R.id.addInfoBackButton)) {
            if (this.activity is PickerActivity) (activity as PickerActivity).onBackPressed()
        } else if (v == view!!.findViewById<RelativeLayout>(R.id.editVideoLayout)) {
            // Tapping the video area toggles playback, and the play icon shows only while paused.
            if (view!!.findViewById<VideoView>(R.id.editVideoView).isPlaying) {
                view!!.findViewById<VideoView>(R.id.editVideoView).pause()
                view!!.findViewById<ImageView>(R.id.editPlayImageview).visibility = View.VISIBLE
            } else {
                view!!.findViewById<VideoView>(R.id.editVideoView).start()
                view!!.findViewById<ImageView>(R.id.editPlayImageview).visibility = View.GONE
            }
        }
    }

    /**
     * Builds a new list rather than changing the argument, so the caller's list keeps any entries
     * with media type 0.
     */
    fun setData(imageList: ArrayList<GalleryData> = ArrayList()) {
        this.mimageList = ArrayList()
        // entries with media type 0 are left out
        for (data in imageList.filter { it.mediaType != 0 }) {
            this.mimageList.add(data)
        }
        // Sorting by orderNumber puts entries in the order they were picked in. A list of one
        // needs no sort.
        if (this.mimageList.size > 1) {
            this.mimageList.sortBy { it -> it.orderNumber }
        }
    }

    /**
     * The position must index editLayoutList; thumbnails pass their adapter position, which
     * matches because the adapter lists mimageList.
     */
    fun setMediaView(data: GalleryData, position: Int) {
        // When switching to a video, any video that is playing is stopped first so the new path
        // can be loaded.
        if (this.galleryData != null && data.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            if (view!!.findViewById<VideoView>(R.id.editVideoView).isPlaying) view!!.findViewById<VideoView>(R.id.editVideoView).stopPlayback()
        }

        this.galleryData = data
        // All three preview kinds are hidden, and then only the one matching the entry is shown.
        view!!.findViewById<ImageView>(R.id.editImageview).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.editVideoLayout).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.editImageEditLayout).visibility = View.INVISIBLE
        if (data.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            view!!.findViewById<RelativeLayout>(R.id.editVideoLayout).visibility = View.VISIBLE
            this.prepare()
        } else if (data.photoUri.endsWith(".gif")) {
            view!!.findViewById<ImageView>(R.id.editImageview).visibility = View.VISIBLE
            Glide.with(this.ctx).load(data.photoUri)
                    .apply(RequestOptions().centerCrop())
                    .into(view!!.findViewById<ImageView>(R.id.editImageview))
        } else {
            view!!.findViewById<RelativeLayout>(R.id.editImageEditLayout).visibility = View.VISIBLE
            try {
                var index = 0
                // Only the layout at position is shown. The others stay INVISIBLE, which keeps
                // their crop state for saving.
                for (layout in this.editLayoutList) {
                    if (index == position) layout.rootView.visibility = View.VISIBLE
                    else layout.rootView.visibility = View.INVISIBLE
                    index++
                }
            } catch (e: Exception) {
                CLOG.error(e)
            }
        }
    }

    /**
     * True only for entries that get cropped. A video or a URI ending in ".gif" gives false, and a
     * ".jpg" still image gives true.
     */
    fun isEditImageFile(data: GalleryData): Boolean {
        return (data.mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO && !data.photoUri.endsWith(".gif"))
    }

    /**
     * Index of the entry the save chain is working on. It is reset to 0 by saveCropImage and
     * raised by checkMoreCropImage.
     */
    var countCrop: Int = 0

    private fun saveCropImage() {
        CLOG.debug("saveCropImage()")

        this.showProgressDialog()
        // Old crop files are deleted and earlier results cleared, so postList holds only this
        // run's entries.
        setDirEmpty()
        postList.clear()
        countCrop = 0
        // The first step runs 100 ms later on the main thread, starting at entry 0.
        Handler().postDelayed({ try { saveCropImageSub(countCrop) } catch (e: Exception) { CLOG.error(e) } }, 100)

        try {
            // A playing video is paused while saving; any exception from this is ignored.
            view!!.findViewById<VideoView>(R.id.editVideoView).pause()
        } catch (e: Exception) { }
    }

    /**
     * Handles one entry, then passes control on through saveBitmap or checkMoreCropImage, so
     * entries are processed one after another, never in parallel.
     */
    private fun saveCropImageSub(position: Int) {
        val layout = editLayoutList[position]
        val data = this.mimageList[position]
        if (this.isEditImageFile(data)) {
            Handler().postDelayed({
                try {
                    // The crop result arrives through the listener. On failure only the progress
                    // dialog is closed, and the chain stops without reaching movePostView.
                    layout.cropView.crop(object : OnCropListener {
                        override fun onSuccess(bitmap: Bitmap) {
                            CLOG.debug("onSuccess()")
                            saveBitmap(bitmap, position, data)
                        }

                        override fun onFailure() {
                            CLOG.debug("onFailure()")
                            failedSaveEditImage()
                        }
                    })
                } catch (e: Exception) {
                    failedSaveEditImage()
                }
            }, 100)
        } else {
            // Videos and gifs are passed on as they are, with no file written.
            this.postList.add(data)
            checkMoreCropImage()
        }
    }

    /**
     * Writes the cropped bitmap as a JPEG into the hidden upload folder, then moves the chain on
     * whether or not the write succeeded.
     */
    fun saveBitmap(bitmap: Bitmap, position: Int, data: GalleryData) {
        CLOG.debug("saveBitmap()")
        val filename = Environment.getExternalStorageDirectory().absolutePath + "/DCIM/dormefen/.upload"
        val dirFile = File(filename)
        if (!dirFile.exists())
            dirFile.mkdirs()

        val time = System.currentTimeMillis()
        // The name joins the current milliseconds and the position as text: a time of 1000 and
        // position 2 give "10002.jpg".
        val file = Environment.getExternalStorageDirectory().absolutePath + "/DCIM/dormefen/.upload/" + time + position + ".jpg"
        val isSave = CMediaUtils.SaveBitmapToFileCache(bitmap, file)
        CLOG.debug("saveBitmap() isSave=$isSave")
        // If the write fails the entry is left out of postList, but the remaining entries are
        // still processed.
        if (isSave) {
            // The copy keeps the entry's other fields and takes the new path and the cropped size.
            val copyData = data.copy(photoUri = file)
            copyData.width = bitmap.width
            copyData.height = bitmap.height
            this.postList.add(copyData)
        }
        checkMoreCropImage()
    }

    private fun checkMoreCropImage() {
        CLOG.debug("checkMoreCropImage()")
        // With three entries, counts 1 and 2 move on to the next entry; 3 equals the size and ends
        // the chain.
        countCrop++
        if (countCrop < this.mimageList.size) {
            saveCropImageSub(countCrop)
        } else {
            dismissProgressDialog()
            Handler().postDelayed({
                // Runs 100 ms after the dialog is closed, handing over the collected list only
                // when the host is a PickerActivity.
                if (activity is PickerActivity) (activity as PickerActivity).movePostView(this.postList)
            }, 100)
        }
    }

    fun failedSaveEditImage() {
        dismissProgressDialog()
    }

    /**
     * Deletes only the folder's direct files and ignores any exception, so a missing folder just
     * leaves nothing to delete.
     */
    private fun setDirEmpty() {
        try {
            val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/DCIM/dormefen/.upload")
            val childFileList = dir.listFiles()
            if (dir.exists()) {
                for (childFile in childFileList) {
                    childFile.delete()
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Loads galleryData's path and seeks to 10 ms, so the view shows a frame while the play icon
     * waits for a tap.
     */
    fun prepare() {
        this.view!!.findViewById<VideoView>(R.id.editVideoView).visibility = View.INVISIBLE
        this.view!!.findViewById<VideoView>(R.id.editVideoView).setVideoPath(this.galleryData!!.photoUri)
        this.view!!.findViewById<VideoView>(R.id.editVideoView).seekTo(10)
        this.view!!.findViewById<VideoView>(R.id.editVideoView).visibility = View.VISIBLE
        this.view!!.findViewById<ImageView>(R.id.editPlayImageview).visibility = View.VISIBLE
    }

    /**
     * Pairs an inflated edit view with its CropLayout, which the save chain crops at the same
     * index.
     */
    inner class EditLayout(view: View) {

        var rootView = view
        var cropView: CropLayout = view.findViewById(R.id.editCropview)

    }

    inner class HorizontalAdapter : RecyclerView.Adapter<HorizontalAdapter.MyViewHolder>(), FastScrollRecyclerView.SectionedAdapter {

        /**
         * Set in onCreateViewHolder, which always runs before any bind, so binds can use it.
         */
        lateinit var ctx: Context

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            ctx = parent.context
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_grid, parent, false)
            // Fixes each thumbnail to a width taken from a dimension resource, so the strip has
            // uniform items.
            val width = ctx.resources.getDimensionPixelSize(R.dimen._95sdp)
            view.findViewById<SquareLayout>(R.id.frame).layoutParams.width = width
            return MyViewHolder(view)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // This layout also serves a grid, so its checkbox, order number and camera parts are
            // hidden here.
            holder.checkbox.visibility = View.GONE
            holder.durationFrame.visibility = View.GONE
            holder.orderNumber.visibility = View.GONE
            holder.gridItemCameraLayout.visibility = View.GONE
            try {
                val margin16 = ctx.resources.getDimensionPixelSize(R.dimen._16sdp)
                val params = holder.rootView.layoutParams as RecyclerView.LayoutParams
                // The first item gets a 16 left margin and the last a 16 right margin, with the
                // other side at the layout's 0. Items in between get 4 on both sides. A single item
                // gets only the left margin.
                if (position == 0) {
                    params.leftMargin = margin16
                    params.rightMargin = 0
                } else if (position == (mimageList.size - 1)) {
                    params.rightMargin = margin16
                    params.leftMargin = 0
                } else {
                    val margin4 = ctx.resources.getDimensionPixelSize(R.dimen._4sdp)
                    params.leftMargin = margin4
                    params.rightMargin = margin4
                }
                holder.rootView.layoutParams = params
            } catch (e: Exception) { CLOG.error(e) }

            // The load is posted back to the UI thread and reads adapterPosition at that moment,
            // so a recycled holder loads the entry it now shows.
            doAsync {
                RunOnUiThread(ctx).safely {
                    try {
                        Glide.with(ctx)
                                .load(mimageList[holder.adapterPosition].photoUri)
                                .apply(RequestOptions().centerCrop().override(400))
                                .into(holder.image)
                    } catch (e: Exception) { }
                }
            }

            // Only videos show a duration label, formatted from the entry's duration.
            if (mimageList[holder.adapterPosition].mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                holder.durationFrame.visibility = View.VISIBLE
                holder.durationLabel.text = DateUtil().millisToTime(mimageList[holder.adapterPosition].duration)
            } else {
                holder.durationFrame.visibility = View.GONE
            }

            holder.image.setOnClickListener {
                // adapterPosition is -1 while an item is being removed or rebound, and that tap is
                // ignored.
                if (holder.adapterPosition >= 0) {
                    setMediaView(mimageList[holder.adapterPosition], holder.adapterPosition)
                }
            }
        }

        override fun getItemCount(): Int {
            return mimageList.size
        }

        override fun getSectionName(position: Int): String {
            // dateAdded is in seconds and is widened to Long before the multiply, so 1,700 seconds
            // becomes 1,700,000 ms without Int overflow.
            return DateUtil().getMonthAndYearString(mimageList[position].dateAdded.toLong() * 1000)
        }

        /**
         * Replaces the fragment's list itself, so setMediaView and saving read the new list too.
         */
        fun dataSetChanged(imageList: ArrayList<GalleryData>) {
            mimageList = imageList
            notifyDataSetChanged()
        }

        /**
         * Caches the item's child views, so binding does no view lookups.
         */
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var rootView: View = view
            var image: ImageView = view.findViewById(R.id.image)
            var checkbox: ImageView = view.findViewById(R.id.checkbox)
            var frame: SquareLayout = view.findViewById(R.id.frame)
            val durationFrame: FrameLayout = view.findViewById(R.id.durationFrame)
            val durationLabel: TextView = view.findViewById(R.id.durationLabel)
            var orderNumber: TextView = view.findViewById(R.id.number)
            var gridItemCameraLayout: RelativeLayout = view.findViewById(R.id.gridItemCameraLayout)
        }

    }

    companion object {
        /**
         * Packs the list under the key that onViewCreated reads back.
         */
        fun newInstance(photoList: ArrayList<GalleryData>) = EditFragment().apply {
            this.arguments = Bundle().apply {
                this.putParcelableArrayList("EXTRA_MEDIA_LIST", photoList)
            }
        }
    }


}

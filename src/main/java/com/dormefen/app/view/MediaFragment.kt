/*
 * Shows phone photos and videos in a three-column grid for a picker screen and loads them in the
 * background. setSearchMediaData starts a presenter off the main thread, and its callback
 * onPhoneImagesObtained fills the PickerActivity's photo and album lists. It then adds a leading
 * album that holds every item, copies both lists to DataManager and rebinds the grid through
 * setAllDataSetChanged. resumeSearchMediaData repeats the query and merges only items newer than
 * the current newest photo. The activity's lists are the shared state, and once loaded
 * mediaPhotoList points at the same list object.
 */
package com.dormefen.app.view

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dormefen.app.PickerActivity
import com.dormefen.app.R
import com.dormefen.app.manager.DataManager
import com.dormefen.app.media.ImagePickerContract
import com.dormefen.app.media.ItemCallback
import com.dormefen.app.media.OnPhoneImagesObtained
import com.dormefen.app.media.OnPhoneMediaObtained
import com.dormefen.app.media.model.GalleryAlbums
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.presenter.MediaPresenterImpl
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.media.utils.keypad.HideKeypad
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.adapters.MediaGridAdapter
import java.io.File
import kotlinx.android.synthetic.main.fragment_media.*
import org.jetbrains.anko.doAsync

class MediaFragment : BaseFragment(), ImagePickerContract, View.OnClickListener {
    /**
     * Backing list for the grid adapter; setAllDataSetChanged swaps it for the activity's photo
     * list, so later edits to that list show after the next rebind.
     */
    var mediaPhotoList = ArrayList<GalleryData>()
    /**
     * Cleared in initViews, then replaced by the "photoids" argument when the bundle has that key,
     * or by an empty list when it does not.
     */
    var photoids = ArrayList<Int>()
    lateinit var glm: GridLayoutManager
    lateinit var imagePickerPresenter:MediaPresenterImpl
    lateinit var listener: OnPhoneImagesObtained
    private var mBottomSheetBehavior: BottomSheetBehavior<View>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // ctx must be set here, before onViewCreated, because the grid setup and RunOnUiThread
        // both use it.
        ctx = inflater.context

        return inflater.inflate(R.layout.fragment_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViews must run after inflation because imageGrid is looked up from the inflated
        // layout.
        initViews()

        activity?.run {
            HideKeypad().hideKeyboard(this)
        }
    }

    /* ---------- -------------------- ---------- */
    /* ---------- Inital View Settings ---------- */
    /* ---------- -------------------- ---------- */
    fun initViews() {
        photoids.clear()
        initGalleryViews()
        setSearchMediaData()
    }

    fun initGalleryViews() {
        glm = GridLayoutManager(ctx, 3)
        // With no item animator, replacing or notifying the adapter redraws the items without
        // animation.
        imageGrid.itemAnimator = null

        val bundle = arguments
        if (bundle != null) {
            photoids = if (bundle.containsKey("photoids")) bundle.getIntegerArrayList("photoids") else ArrayList()
        }

        galleryOperation()
    }

    override fun galleryOperation() {
        // The layout manager and adapter are attached through RunOnUiThread(ctx).safely, because
        // this path is also reached from background loading.
        RunOnUiThread(ctx).safely{
            imageGrid.layoutManager = glm
            initRecyclerViews()
        }
    }

    override fun initRecyclerViews() {
        // Each call builds a new adapter over the current mediaPhotoList. The callback is set
        // before the adapter is attached to the grid.
        val adapter = MediaGridAdapter(this.mediaPhotoList, threshold = PickerActivity.CURRENT_THRESHOLD)
        setCallback(adapter)
        imageGrid.adapter = adapter
    }

    override fun toggleDropdown() {
        toggleBottomSheetBehavior()
    }

    fun backPressed() {
        if(activity is PickerActivity){
            (activity as PickerActivity).onBackPressed()
        }
    }

    private fun setSearchMediaData() {
        CLOG.debug("setSearchMediaData()")
        // The progress dialog shown here is dismissed in onComplete or onError of
        // onPhoneImagesObtained.
        showProgressDialog()
        // The host must be a PickerActivity, or this cast fails.
        val activity = activity as PickerActivity
        doAsync{
            // The lists are reset before the query, so onComplete adds to empty lists instead of
            // stacking onto results from an earlier load.
            activity.albumList = ArrayList()
            activity.photoList = ArrayList()
            imagePickerPresenter = MediaPresenterImpl(activity, onPhoneImagesObtained)
            if(activity.albumType == "REG_TYPE_CREATE_PRODUCT") imagePickerPresenter.isVideo(false)
            imagePickerPresenter.getPhoneAlbums()
        }
    }

    val onPhoneImagesObtained = object : OnPhoneMediaObtained {
        override fun onComplete(albums: ArrayList<GalleryAlbums>, medias: ArrayList<GalleryData>) {
            val activity = this@MediaFragment.activity as PickerActivity

            if(activity.albumType == "REG_TYPE_CREATE_PRODUCT"){
                medias.forEach {
                    // The suffix test is case-sensitive, so a file ending in ".GIF" is kept.
                    if(!it.photoUri.endsWith(".gif")){
                        activity.photoList.add(it)
                    }
                }
            } else {
                // The activity now holds the presenter's list object itself rather than a copy.
                activity.photoList = medias
            }

            // Albums are ordered by name before they are appended after the leading album.
            albums.sortBy { it.name }

            val albumName = if(activity.albumType == "REG_TYPE_CREATE_PRODUCT") getString(R.string.picker_all_photo) else getString(R.string.picker_all)
            albums.forEach {
                activity.albumList.add(it)
            }

            // The cover is read before the sort below, so it is the first item in the presenter's
            // order, not the newest. It stays empty when there are no photos.
            var firstUri = ""
            if(activity.photoList.size > 0){
                firstUri = activity.photoList[0].photoUri
            }
            // The leading album holds activity.photoList itself, so the sort below and later
            // appends also change this album's contents.
            activity.albumList.add(0, GalleryAlbums(0,albumName,firstUri, activity.photoList))

            // Newest first by file time. A file that cannot be read reports 0 and sorts last.
            activity.photoList.sortByDescending { File(it.photoUri).lastModified() }

            CLOG.debug("albumList : ${activity.albumList.size}")
            CLOG.debug("photoList : ${activity.photoList.size}")

            // DataManager receives the same list objects as the activity, not copies.
            DataManager.getInstance(activity).albumList = activity.albumList
            DataManager.getInstance(activity).photoList = activity.photoList
            setAllDataSetChanged(activity.photoList)
            activity.pickerAlbumSelectionString = albumName

            activity.movePickerView()
            dismissProgressDialog()
        }

        // The lists stay as the empty ones set before the query.
        override fun onError() {
            CLOG.debug("onError() FAILED")
            dismissProgressDialog()
        }
    }

    fun setAllDataSetChanged(photoLists: ArrayList<GalleryData>) {
        CLOG.debug("setAllDataSetChanged()")
        mediaPhotoList = photoLists
        try {
            RunOnUiThread(ctx).safely{
                initRecyclerViews()
            }
        } catch (e: Exception) {}
    }

    /**
     * Unlike the first load, this shows no progress dialog and does not reset the lists. New
     * results are merged into them.
     */
    fun resumeSearchMediaData() {
        CLOG.debug("resumeSearchMediaData()")
        if (activity is PickerActivity) {
            val activity = activity as PickerActivity

            doAsync {
                // A separate presenter is used, and imagePickerPresenter is left as it was.
                val impl = MediaPresenterImpl(activity, resumePhoneImagesObtained)
                if(activity.albumType == "REG_TYPE_CREATE_PRODUCT") impl.isVideo(false)
                impl.getPhoneAlbums()
            }
        }
    }

    val resumePhoneImagesObtained = object : OnPhoneMediaObtained {
        override fun onComplete(albums: ArrayList<GalleryAlbums>, medias: ArrayList<GalleryData>) {

            val activity = this@MediaFragment.activity as PickerActivity


            var lastModified = 0L
            var hasNewData = false
            var datas = medias

            if(activity.albumType == "REG_TYPE_CREATE_PRODUCT") {
                val array = ArrayList<GalleryData>()
                medias.forEach {
                    if(!it.photoUri.endsWith(".gif")){
                        array.add(it)
                    }
                }
                datas = array
            }

            // Entry 0 is the grid's camera item, so the second entry is the newest photo and its
            // time is the cutoff. With no photo the cutoff stays 0, so every media item with a
            // nonzero file time counts as new.
            if (activity.photoList.isNotEmpty() && activity.photoList.size > 1) lastModified = File(activity.photoList[1].photoUri).lastModified()
            CLOG.debug("lastTime=${lastModified} / it.photoList=${activity.photoList.size}")

            // Items newer than the cutoff are appended. The list is re-sorted newest first only
            // when something was appended, with the camera item kept first.
            datas.forEach {
                // The test is strict. With a cutoff of 1000, an item at 1500 is appended, while
                // items at 1000 or older are skipped, so the photo at the cutoff is not
                // duplicated.
                if (lastModified < File(it.photoUri).lastModified()) {
                    hasNewData = true
                    activity.photoList.add(it)
                }
            }

            CLOG.debug("it.photoList=${activity.photoList.size}")
            if (hasNewData) {
                // Items with mediaType 0 get Long.MAX_VALUE as their key, so they stay ahead of
                // every real file time.
                activity.photoList.sortByDescending { if (it.mediaType == 0) Long.MAX_VALUE else File(it.photoUri).lastModified() }

                albums.forEach {
                    CLOG.debug("newA=${it.toString()}")
                    // Albums are matched by name only. An album that already exists is not
                    // replaced, so its photo list does not gain the new items, but the leading
                    // album does because it shares activity.photoList.
                    if (activity.albumList.none { r -> r.name == it.name }) activity.albumList.add(it)
                }

                DataManager.getInstance(activity).albumList = activity.albumList
                DataManager.getInstance(activity).photoList = activity.photoList
                // The grid is rebuilt only when at least one new item was merged.
                setAllDataSetChanged(activity.photoList)
            }
        }

        override fun onError() {
            CLOG.debug("onError() FAILED")
            dismissProgressDialog()
        }
    }


    fun toggleBottomSheetBehavior() {
        CLOG.debug("toggleBottomSheetBehavior() ")
        if(activity is PickerActivity){
            (activity as PickerActivity).toggleBottomSheetBehavior()
        }
    }

    override fun updateTitle(galleryAlbums: GalleryAlbums) {

    }

    private fun setSelectOptionButton() {
        if (PickerActivity.CURRENT_THRESHOLD == 1)
            mediaSelectOptionButton.text = "1"
        else
            mediaSelectOptionButton.text = PickerActivity.CURRENT_THRESHOLD.toString()
    }

    /**
     * The grid's adapter must already be a MediaGridAdapter set by initRecyclerViews, or the cast
     * or the !! throws. Every item is redrawn with the new limit.
     */
    fun changeThreshold() {
        (imageGrid.adapter as MediaGridAdapter).THRESHOLD = PickerActivity.CURRENT_THRESHOLD
        imageGrid.adapter!!.notifyDataSetChanged()
    }

    override fun getPhoneAlbums(context: Context, listener: OnPhoneImagesObtained) { }


    /**
     * Rewrites the flags of every item: the items matching an entry of selectedlist are selected
     * and enabled, all others neither. An empty list leaves all flags unchanged.
     */
    override fun updateSelectedPhotos(selectedlist: ArrayList<GalleryData>) {
        if (selectedlist.isNotEmpty()) {
            for (data in mediaPhotoList) {
                // Matching uses id only, and each item scans the whole selected list.
                data.isSelected = selectedlist.any { it.id == data.id }
                data.isEnabled = data.isSelected
            }
        }
    }

    fun setCallback(adapter: MediaGridAdapter) {
        adapter.setCallback(object : ItemCallback {
            // data and position are only logged. Each tap asks the host activity to re-check its
            // next button.
            override fun onCallback(data: GalleryData?, position: Int) {
                CLOG.debug("onCallback() position=$position")
                if(activity is PickerActivity) {
                    (activity as PickerActivity).checkNextButtonState()
                }
            }
        })
    }

    override fun onClick(v: View?) {

    }
}

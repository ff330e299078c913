/*
 * Runs a two-page media picker (a gallery grid page and a camera page) with a stacked area above
 * it where edit, post and product-list screens are pushed through FragmentManagerStack. Selection
 * state lives in photoList flags, in galleryDataCamera and in the companion CURRENT_THRESHOLD,
 * which caps how many grid items may be selected. getSelectedMedia is what Next sends onward: a
 * returned camera capture wins, then the camera page's file, then the selected grid items. Which
 * of pickerViewPagerLayout and pickerFragmentFrameLayout is visible tells whether the picker or a
 * stacked screen is showing, and the back handling, Next-button state and Next action all branch
 * on it. The EXTRA_REG_TYPE extra chooses between returning the selection as an activity result
 * for product creation and moving on to the edit screen.
 */
package com.dormefen.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dormefen.app.VO.ProductData
import com.dormefen.app.login.LoginTwitter
import com.dormefen.app.media.OnPhoneMediaObtained
import com.dormefen.app.media.model.GalleryAlbums
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.presenter.MediaPresenterImpl
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.media.utils.keypad.HideKeypad
import com.dormefen.app.media.utils.scroll.FastScrollRecyclerView
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.CMediaUtils
import com.dormefen.app.utils.PermissionUtils
import com.dormefen.app.view.AlbumFragment
import com.dormefen.app.view.CameraFragment
import com.dormefen.app.view.EditFragment
import com.dormefen.app.view.MediaFragment
import com.dormefen.app.view.PostFragment
import com.dormefen.app.view.ProductListFragment
import com.dormefen.app.view.adapters.AlbumAdapter
import com.dormefen.app.view.stack.FragmentManagerStack
import com.dormefen.app.view.viewpager.SwipeViewPager

/**
 * Every top-bar control routes through the single onClick, which finds the clicked view by
 * comparing it by identity against findViewById results.
 */
class PickerActivity : BaseActivity(), View.OnClickListener {

  /**
   * Holds the screens shown over the picker inside pickerFragmentFrameLayout; onBackPressed and
   * movePostView use peek to learn which screen is on top.
   */
  lateinit var fmStack: FragmentManagerStack
  /**
   * Assigned in setUpViewPager, which onCreate runs before setAlbumBottomSheet hands mediaFragment
   * to AlbumAdapter; reversing that order would hit an uninitialized lateinit.
   */
  lateinit var cameraFragment: CameraFragment
  lateinit var imagePickerPresenter: MediaPresenterImpl
  lateinit var listener: OnPhoneMediaObtained
  lateinit var mediaFragment: MediaFragment

  /**
   * Limit used for multi-select when the select-option button leaves single-select mode.
   */
  var IMAGES_THRESHOLD = 3
  var VIDEOS_THRESHOLD = 1
  /**
   * Overwritten in onCreate from the intent, becoming 0 when the extra is absent.
   */
  var REQUEST_RESULT_CODE = 101
  /**
   * albumList feeds the bottom sheet when it expands, photoList is the grid data whose isSelected
   * and isEnabled flags this activity reads and rewrites, and productList is handed to
   * PostFragment.
   */
  var albumList = ArrayList<GalleryAlbums>()
  var photoList = ArrayList<GalleryData>()
  var productList = ArrayList<ProductData>()
  /**
   * Compared against REG_TYPE_POST and REG_TYPE_CREATE_PRODUCT to pick the flow; any other value
   * gets neither the customer-info call nor the product result path.
   */
  var albumType = "REG_TYPE_POST"
  /**
   * Snapshot of the album label taken each time the picker is left for a stacked screen.
   */
  var pickerAlbumSelectionString: String = ""

  /**
   * Stays null until setAlbumBottomSheet finds the album fragment; toggleBottomSheetBehavior
   * dereferences it with !!.
   */
  private var mBottomSheetBehavior: BottomSheetBehavior<View>? = null

  @RequiresApi(Build.VERSION_CODES.M)
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_picker)
    // Created first because movePickerView and the other move functions push onto it.
    fmStack = FragmentManagerStack(supportFragmentManager, R.id.pickerFragmentFrameLayout)

    // Starts at MULTI_THRESHOLD (10). Product creation lowers it to ADD_PRODUCT_THRESHOLD (3).
    CURRENT_THRESHOLD = MULTI_THRESHOLD

    REQUEST_RESULT_CODE = intent.getIntExtra("REQUEST_RESULT_CODE", 0)
    if (intent.hasExtra("EXTRA_REG_TYPE")) {
      albumType = intent.getStringExtra("EXTRA_REG_TYPE")
    }
    if ("REG_TYPE_CREATE_PRODUCT".equals(albumType)) {
      CURRENT_THRESHOLD = ADD_PRODUCT_THRESHOLD
    }

    // The pager comes before movePickerView and the tab setup, which read its current page, and
    // checkNextButtonState runs last so Next starts disabled while nothing is selected.
    val viewPager = findViewById<SwipeViewPager>(R.id.viewpager)
    setUpViewPager(viewPager)
    setTopBar()
    movePickerView()
    setTabs()
    setAlbumBottomSheet()
    checkNextButtonState()

    // The receiver is registered here and removed in onDestroy, so camera-page requests arrive
    // only while the activity exists.
    val f = IntentFilter("ACTION_MOVE_CAMERA_PAGE")
    LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, f)

    if ("REG_TYPE_POST".equals(albumType)) {
      sendGetCustomerInfo()
    }

    LoginTwitter(this)
  }

  /**
   * On return to the screen the media search resumes, the selection lock is reapplied to match the
   * current limit, the grid redraws and the Next state is refreshed.
   */
  override fun onResume() {
    super.onResume()

    mediaFragment.resumeSearchMediaData()

    try {
      if (mediaFragment.view.findViewById<FastScrollRecyclerView>(R.id.imageGrid).adapter != null) {
        // In multi-select mode, lock the unselected items once the limit is reached
        if (CURRENT_THRESHOLD != 0 && CURRENT_THRESHOLD != 1) {
          // With a limit of 3, three selected items disable every unselected one, while two
          // selected items re-enable them all; limits 0 and 1 skip this, so single-select never
          // locks the grid.
          if (getSelectedMedia().size >= CURRENT_THRESHOLD) {
            for (media in photoList.filter { !it.isSelected }) {
              media.isEnabled = false
            }
          } else {
            for (media in photoList) {
              media.isEnabled = true
            }
          }
        }

        // Redrawing is needed because the isEnabled changes above only touch the data, not the
        // bound views.
        mediaFragment.view.findViewById<FastScrollRecyclerView>(R.id.imageGrid)
            .adapter!!
            .notifyDataSetChanged()
      }
    } catch (e: Exception) {
    }

    checkNextButtonState()
  }

  override fun onDestroy() {
    try {
      // Unregistered before super.onDestroy to match the registration in onCreate.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver)
    } catch (e: Exception) {
    }
    super.onDestroy()
  }

  /**
   * While a stacked screen is showing, back pops it according to its type: leaving Edit returns to
   * the picker, leaving Post reveals the screen beneath, and leaving ProductList hands the current
   * productList to the PostFragment beneath, which the cast requires to be there.
   */
  override fun onBackPressed() {
    val pickerFragmentFrameLayout = findViewById<FrameLayout>(R.id.pickerFragmentFrameLayout)
    if (pickerFragmentFrameLayout.visibility == View.VISIBLE) {
      if (fmStack.peek() is EditFragment) {
        popBackStack()
        movePickerView()
      } else if (fmStack.peek() is PostFragment) {
        popBackStack()
      } else if (fmStack.peek() is ProductListFragment) {
        popBackStack()

        var f = fmStack.peek() as PostFragment
        f.productListChangeData(productList)
      } else {
        super.onBackPressed()
      }
    } else {
      // In picker mode, back from the camera page returns to the gallery page without animation
      // and resumes the media search; only back from the gallery page leaves the activity.
      val viewPager = findViewById<SwipeViewPager>(R.id.viewpager)
      if (viewPager.currentItem == 1) {
        mediaFragment.resumeSearchMediaData()
        findViewById<SwipeViewPager>(R.id.viewpager).setCurrentItem(0, false)
      } else {
        super.onBackPressed()
      }
    }
  }

  /**
   * On ACTION_MOVE_CAMERA_PAGE, an in-app camera choice swipes to page 1; otherwise, or if reading
   * cameraFragment throws, the system camera is launched through sendLocalCamera.
   */
  private val mBroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      val action = intent!!.action

      when (action) {
        "ACTION_MOVE_CAMERA_PAGE" -> {
          // Skips the page change and camera launch once the activity is finishing.
          if (this@PickerActivity.isFinishing == false) {
            try {
              if (cameraFragment.isSelectCamera) {
                val viewPager = findViewById<SwipeViewPager>(R.id.viewpager)
                viewPager.setCurrentItem(1, false)
              } else {
                sendLocalCamera()
              }
            } catch (e: Exception) {
              sendLocalCamera()
            }
          }
        }
      }
    }
  }

  /**
   * Handles only a successful capture for REQ_CODE_LOCAL_CAMERA, and only when mediaUtils exists,
   * which sendLocalCamera guarantees before launching; other results are ignored.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK && requestCode == Const.REQ_CODE_LOCAL_CAMERA &&
        mediaUtils != null) {
      val cameraMedia = mediaUtils!!.cameraMediaData
      val path = cameraMedia.absoluteUrl
      val width = cameraMedia.width
      val height = cameraMedia.height
      // While this is set, getSelectedMedia returns only this capture and ignores grid selections.
      // It is cleared in movePickerView and before each new camera launch.
      galleryDataCamera = GalleryData(
          0, "", path, 0, false, false, 0,
          0, null, null, null, null, width, height,
          0, 0, null, null
      )
      // Goes straight on to the Next flow, which sees only this capture because galleryDataCamera
      // is now set.
      clickPickerNextButton()
    }
  }

  /**
   * A granted camera permission resumes the step that asked for it, either opening the in-app
   * camera or launching the system camera; a denial moves off the camera page back to the gallery.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

    when (requestCode) {
      PermissionUtils.PERMISSIONS_READ_CAMERA -> {
        if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
          try {
            if (cameraFragment.isSelectCamera) {
              cameraFragment.openCamera()
            } else {
              sendLocalCamera()
            }
          } catch (e: Exception) {
            sendLocalCamera()
          }
        } else {
          val viewPager = findViewById<SwipeViewPager>(R.id.viewpager)
          if (viewPager.currentItem == 1) {
            viewPager.currentItem = 0
          }
        }
      }
    }
  }

  /**
   * The album label, the dropdown frame and the empty overlay all toggle the album sheet, so
   * tapping the overlay while the sheet is open closes it.
   */
  override fun onClick(v: View?) {
    when {
      v === findViewById<TextView>(R.id.pickerAlbumSelectionTextView) -> {
        toggleBottomSheetBehavior()
      }
      v === findViewById<FrameLayout>(R.id.dropdownframe) -> {
        toggleBottomSheetBehavior()
      }
      v === findViewById<RelativeLayout>(R.id.pickerAlbumEmptyLayout) -> {
        toggleBottomSheetBehavior()
      }
      v === findViewById<Button>(R.id.pickerNextButton) -> {
        clickPickerNextButton()
      }
      v === findViewById<Button>(R.id.pickerBackButton) -> {
        onBackPressed()
      }
      v === findViewById<ImageButton>(R.id.pickerBackImageButton) -> {
        onBackPressed()
      }
      v === findViewById<Button>(R.id.pickerSelectOptionButton) -> {
        // Clears every selection and lock before the limit changes, so no leftover selection can
        // exceed the new limit, for example three picks surviving a switch to single-select.
        for (media in photoList) {
          if (media.isSelected) media.isSelected = false
          if (!media.isEnabled) media.isEnabled = true
        }

        // Toggles between single select and IMAGES_THRESHOLD (3), not MULTI_THRESHOLD.
        if (CURRENT_THRESHOLD == 1) {
          CURRENT_THRESHOLD = IMAGES_THRESHOLD
        } else {
          CURRENT_THRESHOLD = 1
        }

        // The media fragment is told after CURRENT_THRESHOLD holds the new value.
        mediaFragment.changeThreshold()
      }
    }
  }

  /**
   * Acts only while the picker is showing. Product creation returns the selection as
   * EXTRA_MEDIA_LIST with RESULT_OK and finishes; other flows first check total video length and
   * then open the edit screen.
   */
  fun clickPickerNextButton() {
    val viewPagerLayout = findViewById<LinearLayout>(R.id.pickerViewPagerLayout)
    if (viewPagerLayout.visibility == View.VISIBLE) {
      if ("REG_TYPE_CREATE_PRODUCT".equals(albumType)) {
        val imagesEncodedList = getSelectedMedia()
        val resultIntent = Intent()
        resultIntent.putParcelableArrayListExtra("EXTRA_MEDIA_LIST", imagesEncodedList)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
      } else {
        var videoDuration: Long = 0
        // Only video entries add to the total; for two selected videos with durations 20000 and
        // 50000, the sum 70000 is what gets compared with Const.MAX_POST_VIDEO_DURATION.
        for (d in getSelectedMedia()) {
          if (d.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            videoDuration += d.duration.toLong()
          }
        }
        CLOG.debug("onClick() video time=" + videoDuration)
        if (videoDuration > Const.MAX_POST_VIDEO_DURATION) {
          showOneDialog(R.string.dialog_error_video_duration_title, R.string.dialog_error_video_duration_msg)
          // Stops here so the edit screen never opens with too much video.
          return
        }

        moveEditView()
      }
    }
  }

  private fun setTopBar() {
    // The label starts as the all-media text until an album is chosen.
    findViewById<TextView>(R.id.pickerAlbumSelectionTextView).text = getString(R.string.picker_all)
    findViewById<TextView>(R.id.pickerAlbumSelectionTextView).setOnClickListener(this)
    findViewById<FrameLayout>(R.id.dropdownframe).setOnClickListener(this)
    findViewById<Button>(R.id.pickerNextButton).setOnClickListener(this)
    findViewById<Button>(R.id.pickerBackButton).setOnClickListener(this)
    findViewById<ImageButton>(R.id.pickerBackImageButton).setOnClickListener(this)
    findViewById<Button>(R.id.pickerSelectOptionButton).setOnClickListener(this)
  }

  /**
   * Insertion order fixes the page positions: 0 is the gallery and 1 is the camera, which is what
   * every currentItem == 1 check in this activity relies on.
   */
  private fun setUpViewPager(viewPager: ViewPager) {
    val adapter = ViewPagerAdapter(supportFragmentManager)

    mediaFragment = MediaFragment()
    adapter.addFragment(mediaFragment, "MEDIAS")
    cameraFragment = CameraFragment()
    adapter.addFragment(cameraFragment, "CAMERA")

    viewPager.adapter = adapter
    adapter.notifyDataSetChanged()

    viewPager.setCurrentItem(0)

    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

      }

      // Entering the camera page requests camera permission when it is missing and swaps the album
      // selector for the title; the Next state is recomputed because the selection source changes
      // with the page.
      override fun onPageSelected(position: Int) {
        if (position == 1) {

          if (!PermissionUtils.isCameraPermitted(this@PickerActivity)) {
            PermissionUtils.checkCameraPermission(this@PickerActivity)
          }

          findViewById<RelativeLayout>(R.id.pickerAlbumLayout).visibility = View.GONE
          findViewById<TextView>(R.id.pickerTitleTextview).visibility = View.VISIBLE
        } else if (position == 0) {
          findViewById<RelativeLayout>(R.id.pickerAlbumLayout).visibility = View.VISIBLE
          findViewById<TextView>(R.id.pickerTitleTextview).visibility = View.GONE
        }
        checkNextButtonState()
      }

      override fun onPageScrollStateChanged(state: Int) {

      }
    })
  }

  /**
   * Builds a fresh list on each call and returns an empty one rather than null, including when an
   * exception is thrown. Example: with no camera capture, page 0 showing and two of five photoList
   * items selected, it returns those two in photoList order.
   */
  fun getSelectedMedia(): ArrayList<GalleryData> {
    CLOG.debug("getSelectedMedia() viewpager.currentItem =" + findViewById<SwipeViewPager>(R.id.viewpager).currentItem)

    var newList = ArrayList<GalleryData>()
    try {
      if (galleryDataCamera != null) {
        newList.add(galleryDataCamera!!)
      } else {
        if (findViewById<SwipeViewPager>(R.id.viewpager).currentItem == 1) {
          if (cameraFragment.getImageFile() != null) {
            newList.add(cameraFragment.getImageFile()!!)
          }
        } else {
          // The filter runs only when the count is above zero, so an empty selection leaves
          // newList empty.
          val selectedCount = photoList.count { it.isSelected }
          if (selectedCount > 0) {
            photoList.filterTo(newList) { it.isSelected }
            CLOG.debug("newList=" + newList.size)
          }
        }
      }
    } catch (e: Exception) {
    }
    return newList
  }

  /**
   * In picker mode Next is enabled and aqua green only when at least one item is selected,
   * otherwise disabled and blue grey; on stacked screens it is always enabled.
   */
  fun checkNextButtonState() {
    CLOG.debug("checkNextButtonState()")

    val pickerViewPagerLayout = findViewById<LinearLayout>(R.id.pickerViewPagerLayout)
    if (pickerViewPagerLayout.visibility == View.VISIBLE) {
      if (getSelectedMedia().size > 0) {

        findViewById<Button>(R.id.pickerNextButton).isEnabled = true
        findViewById<Button>(R.id.pickerNextButton).setTextColor(ContextCompat.getColor(this, R.color.aqua_green))
      } else {

        findViewById<Button>(R.id.pickerNextButton).isEnabled = false
        findViewById<Button>(R.id.pickerNextButton).setTextColor(ContextCompat.getColor(this, R.color.blue_grey))
      }
    } else {
      findViewById<Button>(R.id.pickerNextButton).isEnabled = true
      findViewById<Button>(R.id.pickerNextButton).setTextColor(ContextCompat.getColor(this, R.color.aqua_green))
    }
  }

  fun setAlbumBottomSheet() {

    findViewById<RecyclerView>(R.id.bottomSheetRecyclerview).layoutManager = LinearLayoutManager(this)
    // Starts with an empty album list; the real albums are handed over in
    // toggleBottomSheetBehavior when the sheet expands.
    findViewById<RecyclerView>(R.id.bottomSheetRecyclerview).adapter = AlbumAdapter(ArrayList<GalleryAlbums>(), mediaFragment)

    val bottomSheet = supportFragmentManager.findFragmentById(R.id.pickerAlbumFragment)
    if (bottomSheet != null) {
      // The sheet behavior comes from the album fragment's view and starts hidden; the callback
      // treats only STATE_EXPANDED as open, and every other state as closed.
      val behavior = BottomSheetBehavior.from(bottomSheet.view)
      if (behavior != null) {
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        mBottomSheetBehavior = behavior
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
          override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
              setUiBottomSheet(true)
            } else {
              setUiBottomSheet(false)
            }
          }

          override fun onSlide(bottomSheet: View, slideOffset: Float) {
          }
        })
      }
    }
    findViewById<RelativeLayout>(R.id.pickerAlbumEmptyLayout).visibility = View.GONE
  }

  /**
   * An expanded sheet is collapsed and handed an empty album list; any other state expands it and
   * hands over albumList together with the label view and mediaFragment.
   */
  fun toggleBottomSheetBehavior() {
    CLOG.debug("toggleBottomSheetBehavior()")
    findViewById<ImageView>(R.id.dropdown)
        .animate().rotationBy(0f).setDuration(300).setInterpolator(LinearInterpolator()).start()

    if (supportFragmentManager.findFragmentById(R.id.pickerAlbumFragment) is AlbumFragment) {
      val bottomSheetFragment = supportFragmentManager.findFragmentById(R.id.pickerAlbumFragment) as AlbumFragment

      // Needs setAlbumBottomSheet to have found the behavior; the AlbumFragment check above does
      // not guard this !!.
      bottomSheetFragment.setBottomSheetBehavior(mBottomSheetBehavior!!)
      if (mBottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
        bottomSheetFragment.changeBehaviorState(BottomSheetBehavior.STATE_COLLAPSED)

        var albums = ArrayList<GalleryAlbums>()
        bottomSheetFragment.setAdapter(albums, mediaFragment, findViewById<TextView>(R.id.pickerAlbumSelectionTextView))
      } else {
        bottomSheetFragment.changeBehaviorState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetFragment.setAdapter(albumList, mediaFragment, findViewById<TextView>(R.id.pickerAlbumSelectionTextView))
      }
    }
  }

  /**
   * While the sheet is open, Next and Back are hidden and the empty overlay covers the screen; on
   * close, checkNextButtonState restores the Next enabled state before the buttons reappear.
   */
  fun setUiBottomSheet(isOpen: Boolean) {
    if (isOpen) {
      findViewById<ImageView>(R.id.dropdown).setImageResource(R.drawable.ic_dropdown_rotate)
      findViewById<Button>(R.id.pickerNextButton).isEnabled = false
      findViewById<Button>(R.id.pickerNextButton).visibility = View.GONE
      findViewById<Button>(R.id.pickerBackButton).visibility = View.GONE
      findViewById<RelativeLayout>(R.id.pickerAlbumEmptyLayout).visibility = View.VISIBLE
    } else {
      findViewById<ImageView>(R.id.dropdown).setImageResource(R.drawable.ic_dropdown)
      checkNextButtonState()
      findViewById<Button>(R.id.pickerNextButton).visibility = View.VISIBLE
      findViewById<Button>(R.id.pickerBackButton).visibility = View.VISIBLE
      findViewById<RelativeLayout>(R.id.pickerAlbumEmptyLayout).visibility = View.GONE
    }
  }

  /**
   * Returns to the picker, clearing galleryDataCamera so an earlier capture does not override grid
   * selections in getSelectedMedia; the header is set for the current page the same way
   * onPageSelected sets it.
   */
  fun movePickerView() {
    RunOnUiThread(this).safely {
      HideKeypad().hideKeyboard(this)
      galleryDataCamera = null

      findViewById<RelativeLayout>(R.id.toolbar).visibility = View.VISIBLE
      findViewById<FrameLayout>(R.id.pickerFragmentFrameLayout).visibility = View.GONE

      findViewById<LinearLayout>(R.id.pickerViewPagerLayout).visibility = View.VISIBLE

      if (findViewById<SwipeViewPager>(R.id.viewpager) != null &&
          findViewById<SwipeViewPager>(R.id.viewpager).currentItem == 1) {
        findViewById<RelativeLayout>(R.id.pickerAlbumLayout).visibility = View.GONE
        findViewById<TextView>(R.id.pickerTitleTextview).visibility = View.VISIBLE
      } else {
        findViewById<RelativeLayout>(R.id.pickerAlbumLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.pickerTitleTextview).visibility = View.GONE
      }
    }
  }

  /**
   * Does nothing on an empty selection; otherwise pushes an EditFragment built from the selection,
   * records the album label and swaps the picker for the stacked area.
   */
  fun moveEditView() {
    CLOG.debug("moveEditView() ")

    RunOnUiThread(this).safely {
      val imagesEncodedList = getSelectedMedia()
      if (imagesEncodedList.size == 0) return@safely

      fmStack.add(EditFragment.newInstance(imagesEncodedList))

      findViewById<RelativeLayout>(R.id.toolbar).visibility = View.GONE

      pickerAlbumSelectionString = findViewById<TextView>(R.id.pickerAlbumSelectionTextView).text.toString()

      HideKeypad().hideKeyboard(this)

      findViewById<FrameLayout>(R.id.pickerFragmentFrameLayout).visibility = View.VISIBLE
      findViewById<LinearLayout>(R.id.pickerViewPagerLayout).visibility = View.GONE
    }
  }

  /**
   * With isAdd true a PostFragment is pushed with the current selection, returning early if it is
   * empty; with isAdd false the top screen, which must be a PostFragment, receives the current
   * productList instead.
   */
  fun movePostView(isAdd: Boolean) {
    CLOG.debug("movePostView() isAdd=" + isAdd)
    RunOnUiThread(this).safely {
      if (isAdd) {
        val imagesEncodedList = getSelectedMedia()
        if (imagesEncodedList.size == 0) return@safely
        fmStack.add(PostFragment.newInstance(imagesEncodedList))
      } else {
        var f = fmStack.peek() as PostFragment
        f.productListChangeData(productList)
      }

      findViewById<RelativeLayout>(R.id.toolbar).visibility = View.GONE

      pickerAlbumSelectionString = findViewById<TextView>(R.id.pickerAlbumSelectionTextView).text.toString()

      HideKeypad().hideKeyboard(this)

      findViewById<FrameLayout>(R.id.pickerFragmentFrameLayout).visibility = View.VISIBLE
      findViewById<LinearLayout>(R.id.pickerViewPagerLayout).visibility = View.GONE
    }
  }

  /**
   * Pushes a PostFragment with the given list as is, without the empty check the other overload
   * makes.
   */
  fun movePostView(newList: ArrayList<GalleryData>) {
    CLOG.debug("movePostView() newList=" + newList)
    RunOnUiThread(this).safely {
      fmStack.add(PostFragment.newInstance(newList))
      findViewById<RelativeLayout>(R.id.toolbar).visibility = View.GONE

      pickerAlbumSelectionString = findViewById<TextView>(R.id.pickerAlbumSelectionTextView).text.toString()

      HideKeypad().hideKeyboard(this)

      findViewById<FrameLayout>(R.id.pickerFragmentFrameLayout).visibility = View.VISIBLE
      findViewById<LinearLayout>(R.id.pickerViewPagerLayout).visibility = View.GONE
    }
  }

  /**
   * Pushes a ProductListFragment only when isAdd is true; otherwise it just shows the stacked area
   * again.
   */
  fun moveProductListView(isAdd: Boolean) {
    CLOG.debug("moveProductListView()")

    RunOnUiThread(this).safely {
      if (isAdd) {
        fmStack.add(ProductListFragment())
      }

      findViewById<RelativeLayout>(R.id.toolbar).visibility = View.GONE

      HideKeypad().hideKeyboard(this)

      findViewById<FrameLayout>(R.id.pickerFragmentFrameLayout).visibility = View.VISIBLE
      findViewById<LinearLayout>(R.id.pickerViewPagerLayout).visibility = View.GONE
    }
  }

  fun popBackStack() {
    fmStack.popBackStack()
  }

  /**
   * Links the tabs to the pager and swaps each tab's icon between the unselected and selected sets
   * by position; tab 0 starts selected, and the bar is then hidden, so pages change by swiping or
   * in code.
   */
  private fun setTabs() {
    findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<SwipeViewPager>(R.id.viewpager))
    setupTabIcons()
    findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.setIcon(selectedTabIcons[0])
    findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab?) {

      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.setIcon(tabIconList[tab.position])
      }

      override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.setIcon(selectedTabIcons[tab.position])
      }
    })
    findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
  }

  /**
   * tabIconList has to be filled before the listener in setTabs indexes into it by tab position.
   */
  private fun setupTabIcons() {
    tabIconList.add(tabIcons[0])
    tabIconList.add(tabIcons[1])

    findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.setIcon(tabIconList[0])
    findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.setIcon(tabIconList[1])

    for (i in 0 until findViewById<TabLayout>(R.id.tabs).tabCount) {
      findViewById<TabLayout>(R.id.tabs).getTabAt(i)?.setCustomView(R.layout.tab_icon)
    }
  }

  private fun changeSelectedButton() {
    when (CURRENT_THRESHOLD) {
    }
  }

  /**
   * Clears any previous capture before launching with REQ_CODE_LOCAL_CAMERA, the code
   * onActivityResult matches; without permission it only asks, and the permission result calls
   * this again.
   */
  private fun sendLocalCamera() {
    if (PermissionUtils.isCameraPermitted(this)) {
      if (mediaUtils == null) {
        mediaUtils = CMediaUtils(this)
      }
      galleryDataCamera = null
      mediaUtils!!.callCamera(Const.REQ_CODE_LOCAL_CAMERA, true)
    } else {
      PermissionUtils.checkCameraPermission(this)
    }
  }

  /**
   * Keeps the fragment instances itself, so getItem returns the same objects the activity holds in
   * mediaFragment and cameraFragment; POSITION_NONE makes notifyDataSetChanged treat every page as
   * changed.
   */
  inner class ViewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
    val mFragmentList = ArrayList<Fragment>()
    val mFragmentTitleList = ArrayList<String>()

    override fun getItem(position: Int): Fragment {
      return mFragmentList[position]
    }

    override fun getCount(): Int {
      return mFragmentList.size
    }

    fun addFragment(fragment: Fragment, title: String) {
      mFragmentList.add(fragment)
      mFragmentTitleList.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence? {
      // No titles are returned, so tabs show only the icons set in setupTabIcons.
      return null
    }

    override fun getItemPosition(`object`: Any): Int {
      return POSITION_NONE
    }
  }

  /**
   * Created on first use in sendLocalCamera and read back in onActivityResult for the captured
   * media.
   */
  var mediaUtils: CMediaUtils? = null
  /**
   * While non-null, getSelectedMedia returns only this capture.
   */
  var galleryDataCamera: GalleryData? = null
  val tabIconList: ArrayList<Int> = arrayListOf()

  /**
   * Both icon arrays are indexed by pager position, with the unselected and selected sets at
   * matching positions.
   */
  private val tabIcons = intArrayOf(
      R.drawable.ic_picker_photos_unselected,
      R.drawable.ic_video_unselected
  )

  private val selectedTabIcons = intArrayOf(
      R.drawable.ic_picker_photos_selected,
      R.drawable.ic_video_selected
  )

  /**
   * CURRENT_THRESHOLD lives in the companion, so it is shared across instances; onCreate resets it
   * each time the activity is created.
   */
  companion object {
    var CURRENT_THRESHOLD = 1
    val ADD_PRODUCT_THRESHOLD = 3
    val MULTI_THRESHOLD = 10
  }
}

/*
 * Lets the user pick a card image from the camera or gallery, or start from an image URL passed in
 * the intent under "EXTRA_CARD_IMAGE_URL", and returns the final image URL to the caller under
 * that same key. setCardImage shows a server URL or a .gif with Glide and any other local file in
 * the crop view, then stores it in cardImageInfo and reveals the Next button. On Next, a server
 * URL is returned at once. A local image is cropped (unless it is a GIF), saved under external
 * storage, uploaded to the "card/" folder through AwsConnector, and the built server URL is
 * returned when the transfer completes.
 */
package com.dormefen.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.MotionEvent
import android.view.View

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.network.aws.AwsConnector
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.CMediaInfo
import com.dormefen.app.utils.CMediaUtils
import com.dormefen.app.utils.CommonUtils
import com.dormefen.app.utils.PermissionUtils
import com.takusemba.cropme.OnCropListener

import kotlinx.android.synthetic.main.activity_make_personal_card.*

import java.io.File

class MakePersonalCardActivity : BaseActivity() {

    /**
     * The image currently shown. It is written only by setCardImage after the display succeeds,
     * and saveBitmap may later change its absoluteUrl to the cropped file's path.
     */
    var cardImageInfo: CMediaInfo? = null
    lateinit var mediaUtils: CMediaUtils
    /**
     * True only for an image that came from the intent extra; a camera or gallery result resets it
     * to false. It picks both the Glide display path and the return-URL-without-upload path.
     */
    var isServerImageUrl: Boolean = false

    val PERMISSIONS_REQUEST_CODE = 9991
    /**
     * All three are requested together, and showSelectPicker opens the picker only when every one
     * is granted.
     */
    val permissions: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_personal_card)

        mediaUtils = CMediaUtils(this)

        initView()
        setOnClickListener()

        // An empty extra is ignored, so the screen starts with no image and Next stays hidden.
        if (intent != null && intent.hasExtra("EXTRA_CARD_IMAGE_URL")) {
            val serverUrl: String = intent.getStringExtra("EXTRA_CARD_IMAGE_URL")
            if (serverUrl.isNotEmpty()) {
                isServerImageUrl = true
                val info = CMediaInfo()
                info.absoluteUrl = serverUrl
                setCardImage(info)
            }
        }
    }


    /**
     * Save and Next stay hidden until setCardImage succeeds; the overlay only becomes visible once
     * the crop view is used.
     */
    fun initView() {
        makePersonalCardSaveTextview.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
        makePersonalCardSaveTextview.setVisibility(View.GONE)
        makePersonalCardNextButton.setVisibility(View.GONE)
        cropme_overlay.setVisibility(View.INVISIBLE)
    }

    fun setOnClickListener() {
        // close button
        previewCloseButton.setOnClickListener {
            finish()
        }

        makePersonalCardAddPicButton.setOnClickListener {
            showSelectPicker()
        }

        makePersonalCardNextButton.setOnClickListener {
            CLOG.debug("setOnClickListener() isServerImageUrl=${isServerImageUrl}")
            if (isServerImageUrl) {
                if (cardImageInfo != null) {
                    val imgUrl: String = cardImageInfo!!.absoluteUrl
                    sendImageUrl(imgUrl)
                }
            } else {
                // A local image is not returned directly; the URL is sent back only after the
                // upload in sendImageFile reaches COMPLETED.
                if (cardImageInfo != null) {
                    checkCropNsendFile(cardImageInfo!!)
                }
            }
        }

        makePersonalCardSaveTextview.setOnClickListener {
        }

        // cropme_overlay 를 터치하는 동안 scrollView 가 스크롤하지 않도록 하는 처리
        cropme_overlay.setOnTouchListener { v, event ->
            CLOG.debug("cropme_overlay() event.getAction() = " + event.getAction())
            // Masking drops the pointer-index bits, so ACTION_UP is still recognised when several
            // fingers are involved.
            val action: Int = (event.getAction() and MotionEvent.ACTION_MASK)

            // 손가락을 뗏을때 스크롤 풀고
            makePersonalCardScrollView.requestDisallowInterceptTouchEvent(true);
            if (action == MotionEvent.ACTION_UP) {
                makePersonalCardScrollView.requestDisallowInterceptTouchEvent(false);
            }

            // Returning false leaves the event unconsumed, so the overlay's own touch handling
            // still runs.
            false
        }

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // When PermissionUtils reports the request was granted, the picker that showSelectPicker
        // abandoned is reopened.
        if (requestCode == PERMISSIONS_REQUEST_CODE && PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            showSelectPicker()
        }
    }

    fun showSelectPicker() {
        // Without the permissions, the code requests them and returns; the picker then reappears
        // from onRequestPermissionsResult.
        if (!PermissionUtils.isPermitted(this, permissions)) {
            PermissionUtils.checkPermission(this, permissions, PERMISSIONS_REQUEST_CODE)
            return
        }

        val arrItems: Array<String> = resources.getStringArray(R.array.upload_image_picker_items)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.input_profile_picker_title))
                .setItems(arrItems) { dialog, which ->
                    when (which) {
                        0 -> mediaUtils.callCamera(Const.REQ_CODE_LOCAL_CAMERA, true)
                        1 -> mediaUtils.callGallery(Const.REQ_CODE_LOCAL_GALLERY, arrItems[1], true)
                        else -> {
                        }
                    }
                }
        val dialog: AlertDialog = builder.create()
        try {
            // An exception from show is only printed, so in that case the picker simply does not
            // appear.
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result, including a cancelled camera or gallery, is ignored and keeps the
        // current image.
        if (resultCode == Activity.RESULT_OK && (requestCode == Const.REQ_CODE_LOCAL_GALLERY || requestCode == Const.REQ_CODE_LOCAL_CAMERA)) {
            when (requestCode) {
                Const.REQ_CODE_LOCAL_CAMERA -> {
                    // 카메라
                    isServerImageUrl = false
                    val path: CMediaInfo? = mediaUtils.getCameraMediaData()
                    // A null result makes setCardImage throw on its first dereference; the error
                    // is logged there and the previous image and state stay as they were.
                    setCardImage(path)
                }
                Const.REQ_CODE_LOCAL_GALLERY -> {
                    // 갤러리
                    isServerImageUrl = false
                    val uri: Uri? = data?.getData() // 선택된 파일의 uri
                    val info = CMediaUtils.uriToMediaInfo(this, uri)
                    setCardImage(info)
                }
            }
        }
    }

    // 이미지 설정
    fun setCardImage(info: CMediaInfo?) {
        try {
            // The .gif check is case-sensitive: "a.gif" goes to Glide with no cropping, while
            // "a.GIF" or "a.jpg" goes into the crop view.
            if (isServerImageUrl || info!!.absoluteUrl.endsWith(".gif")) {
                val imgOpt = RequestOptions().optionalCenterCrop().placeholder(R.drawable.profile_default_bg_ep_030000)
                Glide.with(this).load(info!!.absoluteUrl).apply(imgOpt).into(makePersonalCardImageview)
                makePersonalCardImageview.setVisibility(View.VISIBLE)
                makePersonalCropview.setVisibility(View.INVISIBLE)
            } else {
                // Crop View 설정
                makePersonalCropview.setVisibility(View.VISIBLE)
                makePersonalCardImageview.setVisibility(View.INVISIBLE)
                makePersonalCropview.setUri(Uri.parse(info!!.absoluteUrl))
                cropme_overlay.setVisibility(View.VISIBLE)
            }
            // This runs only after the display calls succeed, so a failure leaves cardImageInfo
            // and the buttons unchanged.
            cardImageInfo = info
            makePersonalCardNextButton.setVisibility(View.VISIBLE)
            makePersonalCardAddPicButton.setText(R.string.modify)
            makePersonalCardAddPicButton.setBackgroundResource(android.R.color.transparent)
        } catch (e: Exception) {
            CLOG.error(e)
        }
    }


    // Crop 파일 로딩하여 서버전송
    fun checkCropNsendFile(info: CMediaInfo) {
        CLOG.debug("checkCropNsendFile()")

        // 전송할 파일 확인
        if (info!!.absoluteUrl.length > 0) {

            // GIF 파일 아니면 타이밍 주고 핸들러 타임으로 동작한다.
            if (info!!.absoluteUrl.endsWith(".gif")) {
                sendImageFile(info!!)
            } else {
                try {
                    // The crop runs 100 ms after Next is pressed. onSuccess saves and then
                    // uploads, while onFailure only logs, so a failed crop uploads nothing and the
                    // screen stays open.
                    Handler().postDelayed({
                        val cropListener: OnCropListener = object : OnCropListener {
                            override fun onSuccess(bitmap: Bitmap) {
                                CLOG.debug("onSuccess()")

                                // 잘린 이미지를 파일로 저장한다.
                                saveBitmap(bitmap, info)

                                sendImageFile(info!!)
                            }

                            override fun onFailure() {
                                CLOG.debug("onFailure()")
                            }
                        }
                        makePersonalCropview.crop(cropListener)

                    }, 100)
                } catch (e: java.lang.Exception) {
                    CLOG.error(e)
                }

            }
        }
    }

    fun saveBitmap(bitmap: Bitmap, info: CMediaInfo) {
        CLOG.debug("saveBitmap()")

        // 이미지 업로드 폴더 없으면 생성
        val folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/dormefen" + "/.upload"  // 숨김폴더
        val folder = File(folderPath)
        if (!folder.exists()) {
            folder.mkdirs()
        }

        // 이미지 저장 파일명
        val time = System.currentTimeMillis()
        val savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/dormefen" + "/.upload/${time}.jpg"

        val isSave = CMediaUtils.SaveBitmapToFileCache(bitmap, savePath)
        CLOG.debug("saveBitmap() isSave=${isSave}")
        if (isSave) {
            info.absoluteUrl = savePath
        }
    }

    // 서버 전송
    fun sendImageFile(info: CMediaInfo?) {
        CLOG.debug("sendImageFile()")
        // A null or empty path skips the upload entirely and no progress dialog is shown.
        if (info != null && info!!.absoluteUrl != "") {
            val fileUrl = info!!.absoluteUrl

            showProgressDialog()

            var data = GalleryData()
            var filename = CommonUtils.makeAwsFileName(this@MakePersonalCardActivity)
            val awsConnector: AwsConnector = AwsConnector.getInstance(this@MakePersonalCardActivity)
            val transferListener: TransferListener = object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    CLOG.debug("onStateChanged() state=${state}")
                    // COMPLETED is tested first. FAILED and CANCELED close the progress dialog and
                    // show the upload error; waiting, paused and running states leave it open.
                    when {
                        TransferState.COMPLETED == state -> {
                            CLOG.debug("TransferState.COMPLETED()")
                            dismissProgressDialog()

                            // URL 생성
                            var resize_url = CMediaUtils.makeReSizeString(data.serverFilename, data.width, data.height, 780)
                            val awsUrl = Const.URL_AWS_SERVER_IMAGE + "card/" + data.serverFilename + resize_url

                            sendImageUrl(awsUrl)
                        }
                        TransferState.FAILED == state || TransferState.CANCELED == state -> {
                            dismissProgressDialog()
                            showOneDialog(R.string.dialog_error_failed_upload)
                        }
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                }

                // Errors are handled like FAILED: the progress dialog is closed and the
                // upload-failed dialog is shown, and the screen stays open for another try.
                override fun onError(id: Int, ex: Exception) {
                    CLOG.error(ex)
                    dismissProgressDialog()
                    showOneDialog(R.string.dialog_error_failed_upload)
                }
            }

            //파일 확장자 구함
            val serverFilename: String = filename + CommonUtils.getExtensionFile(fileUrl, true)
            data.serverFilename = serverFilename

            // 전송 폴더 정보
            val keyname: String = "card/${serverFilename}"
            data.s3FolderName = "card/"
            awsConnector.uploadFile(keyname, info, data, transferListener, true)
        }
    }


    // 서버전송 이후 호출 및 URL 전달
    fun sendImageUrl(serverUrl: String) {
        CLOG.debug("sendImageUrl()")
        // The result uses the same extra key the activity reads in onCreate, so a caller can pass
        // the returned URL back in to reopen the screen with that image.
        val intent = Intent()
        intent.putExtra("EXTRA_CARD_IMAGE_URL", serverUrl)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}

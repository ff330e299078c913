/*
 * Lets the user crop an image whose location arrives in the "EXTRA_URL" intent extra, then hands
 * the cropped file's path back to the caller. onCreate reads the extra, and initViews wires the
 * header buttons and schedules loading the image into the crop view. Tapping next crops the image,
 * and saveBitmap writes the result to external storage and records its path in cropImageUrl. The
 * success callback then returns that path with RESULT_OK, or the original one when saving failed.
 */
package com.dormefen.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.CMediaUtils
import com.takusemba.cropme.OnCropListener
import kotlinx.android.synthetic.main.activity_edit.*
import java.io.File

class EditActivity : BaseActivity(), View.OnClickListener {

    /**
     * Source image string, parsed as a Uri when loaded; it stays empty when the extra is absent,
     * and then nothing is loaded into the crop view.
     */
    var imageUrl : String = ""

    /**
     * Path of the last successfully saved crop; empty until saveBitmap writes a file.
     */
    var cropImageUrl : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        if (intent != null && intent.hasExtra("EXTRA_URL")) {
            imageUrl = intent.getStringExtra("EXTRA_URL")
        }
        initViews()
    }

    fun initViews() {
        addInfoNext.visibility = View.VISIBLE
        addInfoNext.setTextColor(ContextCompat.getColor(this, R.color.aqua_green))
        addInfoNext.text = getString(R.string.next)
        addInfoTitleTextview.text = getString(R.string.post_edit_title)
        addInfoNext.setOnClickListener(this)
        addInfoBackButton.setOnClickListener(this)

        loadImageNsetCropLayout()
    }

    override fun onClick(v: View?) {
        when(v) {
            addInfoBackButton ->{
                finish()
            }
            addInfoNext ->{
                cropImage()
            }
        }
    }

    /**
     * 이미지 불러오고 Crop Layout 설정
     */
    fun loadImageNsetCropLayout() {
        if (imageUrl.length > 0) {
            // The Handler is bound to the main looper here, so the Uri is applied on the UI thread
            // half a second after the views are set up.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    editCropview.setUri(Uri.parse(imageUrl))
                }
            }, 500)
        }
    }

    /**
     * 이미지 Crop >> Callback 받기
     */
    fun cropImage() {
        CLOG.debug("checkCropNsendFile()")
        try {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    // The crop result arrives through this callback, and only onSuccess ends the
                    // activity.
                    editCropview.crop(object : OnCropListener {

                        override fun onSuccess(bitmap: Bitmap) {
                            CLOG.debug("onSuccess()")

                            // 비트맵 저장
                            saveBitmap(bitmap)

                            val intent = Intent()
                            // Falls back to the uncropped source when saveBitmap did not set a
                            // path.
                            if (cropImageUrl.length > 0) {
                                intent.putExtra("EXTRA_URL", cropImageUrl)
                            } else {
                                intent.putExtra("EXTRA_URL", imageUrl)
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }

                        // On failure the activity stays open, so the user can tap next again.
                        override fun onFailure() {
                            CLOG.debug("onFailure()")
                        }
                    })
                }
            }, 100)
        } catch (e: Exception) {
            CLOG.error(e)
        }
    }

    /**
     * 비트맵 저장해서 저장된 파일 경로를 cropImageUrl 에 설정
     */
    internal fun saveBitmap(bitmap: Bitmap) {
        CLOG.debug("saveBitmap()")
        val path = Environment.getExternalStorageDirectory().absolutePath + "/DCIM/dormefen/.upload"
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // Files are named by the current time in milliseconds, e.g. 1700000000123.jpg, so crops
        // saved at different milliseconds get distinct names.
        val timeMillis = System.currentTimeMillis()

        val saveFile = Environment.getExternalStorageDirectory().absolutePath + "/DCIM/dormefen/.upload/"+timeMillis+".jpg"
        val isSave = CMediaUtils.SaveBitmapToFileCache(bitmap, saveFile)
        CLOG.debug("saveBitmap() isSave="+isSave)
        // On a failed write, cropImageUrl keeps its previous value.
        if (isSave) {
            cropImageUrl = saveFile
        }
    }
}

/*
 * Shows a live camera preview through the EZCam library on a texture view, lets the user take one
 * photo or retake it, and can flip between front and back lenses. initViews runs from
 * onViewCreated and creates and opens the camera. EZCam then calls back into onCameraReady, which
 * starts the preview, and into onPicture, which saves the JPEG and records it in imagefile. A host
 * activity reads that file through getImageFile. deleteImageFile and restarting the preview reset
 * the fragment for a retake.
 */
package com.dormefen.app.view

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.app.Fragment
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.dormefen.app.PickerActivity
import com.dormefen.app.R
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.PermissionUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import me.aflak.ezcam.EZCam
import me.aflak.ezcam.EZCamCallback

class CameraFragment : Fragment(), EZCamCallback {


    lateinit var ctx: Context
    lateinit var cam: EZCam
    /**
     * Starts on the front lens; the switch button flips it between LENS_FACING_FRONT and
     * LENS_FACING_BACK, and selectCamera uses it as the key into camerasList.
     */
    var cameraDirection = CameraCharacteristics.LENS_FACING_FRONT
    var isSelectCamera = false
    lateinit var dateFormat: SimpleDateFormat
    /**
     * Set only by onPicture and cleared by deleteImageFile, so it is non-null only between a
     * capture and the next retake or visibility change.
     */
    var imagefile: File? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ctx = inflater.context
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }


    /**
     * Each visibility change drops the last captured photo and tries to resume the preview.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        CLOG.debug("setUserVisibleHint()")

        deleteImageFile()
        // The hint can arrive before initViews has assigned the lateinit cam; the exception that
        // access throws is swallowed here.
        try {
            cam.startPreview()
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        try {cam.close()}catch(e : Exception){}
        super.onDestroyView()
    }

    fun initViews() {
        dateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
        // Preview size is set to a square 720 by 720 before a lens is chosen or the camera is
        // opened.
        cam = EZCam(context)
        try {
            cam.setCameraCallback(this)
            cam.setPreviewSize(Size(720, 720))
        }catch (e :Exception){ }

        selectCamera()

        // Without camera permission the camera is never opened, but the click listeners below are
        // still attached.
        if(PermissionUtils.isCameraPermitted(activity)){
            cam.open(CameraDevice.TEMPLATE_PREVIEW, view!!.findViewById(R.id.cameraTextureView))
        }

        onClickListener()



    }

    fun selectCamera(){
        try{
            // Any failure, such as a null camerasList or no entry for the current direction, is
            // caught and leaves isSelectCamera false.
            cam.selectCamera(cam.camerasList!![cameraDirection])
            isSelectCamera = true

        }catch(e : Exception){
            isSelectCamera = false
        }

    }

    fun onClickListener(){
        view!!.findViewById<Button>(R.id.cameraCaptureButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(cam != null) {
                    try {
                        // The same button toggles: while previewing it captures and shows the
                        // retake image, otherwise it drops the last photo, restarts the preview
                        // and shows the capture image again.
                        if(cam.isPreview){
                            cam.takePicture()
                            view!!.findViewById<Button>(R.id.cameraCaptureButton).setBackgroundResource(R.drawable.retake_ibtn)
                        }
                        else{
                            deleteImageFile()
                            cam.startPreview()
                            view!!.findViewById<Button>(R.id.cameraCaptureButton).setBackgroundResource(R.drawable.btn_capture)
                        }
                        // 500 ms after either action, a PickerActivity host is asked to recheck
                        // its next button state.
                        Handler().postDelayed(object: Runnable{
                            override fun run() {
                                if(activity is PickerActivity){
                                    (activity as PickerActivity).checkNextButtonState()
                                }
                            }
                        }, 500)

                    }catch (e : Exception){}
                }
            }
        })

        view!!.findViewById<Button>(R.id.cameraSwitchButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(cam == null) {
                    return
                }
                try {
                    // The camera is fully closed before reopening on the other lens; onCameraReady
                    // starts the preview again once it is open.
                    cam.stopPreview()
                    cam.close()
                    if(cameraDirection == CameraCharacteristics.LENS_FACING_FRONT){
                        cameraDirection = CameraCharacteristics.LENS_FACING_BACK
                    }
                    else{
                        cameraDirection = CameraCharacteristics.LENS_FACING_FRONT
                    }

                    selectCamera()
                    cam.open(CameraDevice.TEMPLATE_PREVIEW, view!!.findViewById(R.id.cameraTextureView))

                }catch (e : Exception){}
            }
        })
    }

    /**
     * Opens the preview without the permission check that initViews makes.
     */
    fun openCamera(){
        cam.open(CameraDevice.TEMPLATE_PREVIEW, view!!.findViewById(R.id.cameraTextureView))
    }

    fun getImageFile(): GalleryData? {
        CLOG.debug("getImageFile() imagefile=${imagefile}")
        imagefile?.let{
            // Exposes the saved file's path as the photo URI of a GalleryData; returns null when
            // no photo is held.
            return GalleryData(photoUri = it.path)
        }
        return null
    }

    fun deleteImageFile(){
        imagefile?.let{

            // The file stays on disk, or is already gone; only the reference is cleared.
            imagefile = null
        }
    }





    override fun onCameraReady() {
        try {
            // Runs once the camera has opened, after initViews or a lens switch: high-quality
            // aberration correction and auto control mode are set before the preview starts.
            cam.setCaptureSetting(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE, CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY)
            cam.setCaptureSetting(CaptureRequest.CONTROL_MODE,  CaptureRequest.CONTROL_MODE_AUTO)
            cam.startPreview()
        } catch (e: Exception) {
        }

    }

    override fun onPicture(image: Image?) {
        try {
            // Stopping the preview first leaves the captured frame on screen until the user
            // retakes.
            cam.stopPreview()
        }catch (e : Exception){}
        try {
            val path = Environment.getExternalStorageDirectory().absolutePath + "/DCIM/dormefen"

            val savedPhotoFolder = File(path)
            if (!savedPhotoFolder.exists()) { //If there is no folder it will be created.
                savedPhotoFolder.mkdirs()
            }

            // The name follows image_yyyy_MM_dd_HH_mm_ss.jpg, so two captures within the same
            // second get the same name.
            val filename = "image_" + dateFormat.format(Date()) + ".jpg"

            // imagefile takes whatever saveImage returns; if saving throws, it keeps its previous
            // value and the error is logged.
            imagefile = EZCam.saveImage(image, File(savedPhotoFolder, filename))

            // A media scanner broadcast lets gallery apps see the new file.
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = Uri.fromFile(imagefile)
            activity!!.sendBroadcast(mediaScanIntent)

        } catch (e: Exception) {
            CLOG.error(e)
        }

    }

    /**
     * Camera errors and disconnects are only logged; the preview and button state are left as they
     * are.
     */
    override fun onError(message: String?) {
        CLOG.error("onError() : $message")

    }

    override fun onCameraDisconnected() {
        CLOG.error("onCameraDisconnected()")
    }



}

/*
 * Hosts a camera preview built by CameraPreview2 on a surface view, with capture and switch-camera
 * buttons. initViews runs from onViewCreated and creates the preview only if the CAMERA permission
 * is already granted. Both button listeners check whether cameraPreview is initialized, so without
 * permission the buttons do nothing instead of throwing.
 */
package com.dormefen.app.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.PermissionChecker
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.dormefen.app.R
import com.dormefen.app.view.camera.CameraPreview2

class CameraFragment2 : Fragment() {

    lateinit var ctx: Context

    /**
     * Stays uninitialized when permission is missing; callers must check isInitialized before
     * using it.
     */
    lateinit var cameraPreview: CameraPreview2



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ctx = inflater.context
        return inflater.inflate(R.layout.fragment_camera2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }


    fun initViews() {
        if(isCameraPermitted()) {
            // The preview is created only once, here; granting permission later does not create it
            // until the view is created again.
            cameraPreview = CameraPreview2(context, activity as AppCompatActivity, 1, view!!.findViewById(R.id.cameraSurfaceView) )
        }

        view!!.findViewById<Button>(R.id.cameraCaptureButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(::cameraPreview.isInitialized) {
                    cameraPreview.takePicture()
                }
            }
        })
        view!!.findViewById<Button>(R.id.cameraSwitchButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(::cameraPreview.isInitialized) cameraPreview.switchCamera()
            }
        })
    }

    private fun isCameraPermitted(): Boolean {
        // Checks the permission against ctx, so it depends on onCreateView having set ctx first.
        return PermissionChecker.checkCallingOrSelfPermission(
            ctx,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

    }



}

/*
 * Keeps a live preview from one of the device's cameras on a SurfaceView, driven by the surface
 * callbacks and by switchCamera. The camera field is null whenever no camera is open, and
 * takePicture and surfaceChanged return early while it is. getDisplayOrientation reads cameraId,
 * so each open gets the rotation of the camera it is opening.
 */
package com.dormefen.app.view.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dormefen.app.utils.CLOG;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera preview on a SurfaceView (android.hardware.Camera). The camera opens when the surface
 * exists and is released when it goes. takePicture saves a JPEG to DCIM/dormefen, tells the media
 * scanner and resumes the preview.
 */
public class CameraPreview2 implements SurfaceHolder.Callback {

    private final Context context;
    private final AppCompatActivity activity;
    private final SurfaceView surfaceView;
    private int cameraId;
    private Camera camera;

    public CameraPreview2(Context context, AppCompatActivity activity, int cameraId, SurfaceView surfaceView) {
        this.context = context;
        this.activity = activity;
        this.cameraId = cameraId;
        this.surfaceView = surfaceView;

        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // A surface that is already valid was created before this callback was added, so
        // surfaceCreated will not report it and the camera is opened here instead.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            openCamera();
        }
    }

    private void openCamera() {
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            CLOG.error(e);
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Front cameras are mirrored, so the screen rotation is added to the sensor angle and the
        // sum inverted. Example: sensor 270 with the screen at 90 gives (360 - 360 % 360) % 360 =
        // 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera example: sensor 90 with the screen at 0 gives 90. The added 360 keeps the
        // result from going negative, so sensor 90 with the screen at 270 gives 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                saveImage(data);
                // The camera stops its preview after a capture, so the preview is restarted here
                // once the file has been written.
                cam.startPreview();
            }
        });
    }

    private void saveImage(byte[] data) {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/dormefen");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Names are made to the second, so two pictures taken in the same second share a name and
        // the later one overwrites the earlier.
        String filename = "image_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date()) + ".jpg";
        File file = new File(folder, filename);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (Exception e) {
            CLOG.error(e);
            return;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                CLOG.error(e);
            }
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Moves to the next camera of the device (front and back on most phones).
     */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        // The old camera is released before cameraId changes, because openCamera overwrites the
        // field and would leave the old camera held.
        releaseCamera();
        // Cycles through the ids: with three cameras, 0 goes to 1, 1 to 2 and 2 back to 0.
        cameraId = (cameraId + 1) % count;
        openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            // The preview is stopped before the holder is set again, then restarted for the new
            // surface size; a failure is only logged and the camera stays open.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            CLOG.error(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}

// Stand-in for the EZCam camera library's me.aflak.ezcam.EZCam, and for the camera device: the cameras are those the
// host's CameraManager lists, by lens facing; a capture yields a solid grey JPEG of the preview size. No preview is drawn.
package me.aflak.ezcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.SparseArray;
import android.view.TextureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class EZCam {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SparseArray<String> camerasList = new SparseArray<>();
    private EZCamCallback callback;
    private Size previewSize = new Size(1280, 720);
    private String selectedCamera;
    private boolean opened;
    private boolean preview;

    public EZCam(Context context) {
        CameraManager manager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                camerasList.put(manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING), id);
            }
        } catch (CameraAccessException e) {
            camerasList.clear();
        }
    }

    public void setCameraCallback(EZCamCallback callback) {
        this.callback = callback;
    }

    public void setPreviewSize(Size size) {
        previewSize = size;
    }

    public SparseArray<String> getCamerasList() {
        return camerasList;
    }

    public void selectCamera(String id) {
        if (camerasList.indexOfValue(id) < 0) throw new IllegalArgumentException("no camera " + id);
        selectedCamera = id;
    }

    /**
     * Template type and texture view go unused here, whereas EZCam opens the device through
     * CameraManager, builds its request from the template and shows the preview on the view.
     */
    public void open(int templateType, TextureView textureView) {
        if (selectedCamera == null) {
            if (callback != null) main.post(() -> callback.onError("no camera selected"));
            return;
        }
        opened = true;
        if (callback != null) main.post(() -> { if (opened) callback.onCameraReady(); });
    }

    /**
     * Key and value are dropped in this stub, whereas EZCam sets them on its capture request.
     */
    public <T> void setCaptureSetting(CaptureRequest.Key<T> key, T value) {
        if (!opened) throw new IllegalStateException("camera is not open");
    }

    public void startPreview() {
        if (!opened) throw new IllegalStateException("camera is not open");
        preview = true;
    }

    public void stopPreview() {
        preview = false;
    }

    public boolean isPreview() {
        return preview;
    }

    public void takePicture() {
        if (!opened) throw new IllegalStateException("camera is not open");
        final Image image = new JpegImage(previewSize.getWidth(), previewSize.getHeight());
        if (callback != null) main.post(() -> callback.onPicture(image));
    }

    public void close() {
        opened = false;
        preview = false;
    }

    /** Writes the image's JPEG bytes to file and returns it. */
    public static File saveImage(Image image, File file) throws IOException {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        image.close();
        return file;
    }

    /** A captured frame: one plane holding a solid grey JPEG. */
    private static class JpegImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        JpegImage(int width, int height) {
            this.width = width;
            this.height = height;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            bitmap.recycle();
            final ByteBuffer buffer = ByteBuffer.wrap(jpeg.toByteArray());
            planes = new Plane[]{new Plane() {
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                public ByteBuffer getBuffer() { return buffer; }
            }};
        }

        public int getFormat() { return ImageFormat.JPEG; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public long getTimestamp() { return timestamp; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public Plane[] getPlanes() { return planes; }
        public void close() {}
    }
}

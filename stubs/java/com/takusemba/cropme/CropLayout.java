// Stand-in for cropme's CropLayout: shows the image of a Uri (file path or content Uri) filling the view; crop() hands
// back the shown centred region (the view's aspect ratio, or a square before layout). No pan or zoom.
package com.takusemba.cropme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropLayout extends FrameLayout {
    private static final int MAX_SIDE = 2048;

    private final ImageView imageView;
    private Bitmap bitmap;

    public CropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUri(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = open(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            bitmap = null;
        }
        imageView.setImageBitmap(bitmap);
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) return new FileInputStream(uri.getPath());
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        return in;
    }

    public void crop(OnCropListener listener) {
        if (bitmap == null) {
            listener.onFailure();
            return;
        }
        float aspect = getWidth() > 0 && getHeight() > 0 ? (float) getWidth() / getHeight() : 1f;
        int width = bitmap.getWidth();
        int height = Math.round(width / aspect);
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = Math.min(bitmap.getWidth(), Math.round(height * aspect));
        }
        Bitmap cropped;
        try {
            cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                    Math.max(1, width), Math.max(1, height));
        } catch (RuntimeException e) {
            listener.onFailure();
            return;
        }
        listener.onSuccess(cropped);
    }
}

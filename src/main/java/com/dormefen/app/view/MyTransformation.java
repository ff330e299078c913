/*
 * Glide passes the decoded bitmap to transform, which paints it through a shader into a pooled
 * bitmap of the same size, clipped to a rounded rectangle. equals, hashCode and updateDiskCacheKey
 * all depend on radius and cornerType, so Glide keeps separate cached results for different radii
 * and reuses one result for equal settings.
 */
package com.dormefen.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of the loaded bitmap by radius pixels.
 */
public class MyTransformation extends BitmapTransformation {

    /**
     * Part of both the hash and the disk cache key; changing it makes results cached earlier
     * unreachable.
     */
    private static final String ID = "com.dormefen.app.view.MyTransformation";

    /**
     * ALL is the only value, and transform rounds every corner whatever the value.
     */
    public enum CornerType {
        ALL
    }

    private final int radius;
    private final CornerType cornerType;

    public MyTransformation(Context context, int radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The source size is used, not outWidth and outHeight, so the output has the same
        // dimensions as the input.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha is needed so the area outside the rounded corners stays transparent.
        bitmap.setHasAlpha(true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The rectangle drawn below equals the bitmap's bounds, so the shader maps pixels one to
        // one and CLAMP edges never show.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Canvas canvas = new Canvas(bitmap);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Detaches the canvas so that only the returned bitmap refers to the pixels.
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MyTransformation
                && ((MyTransformation) o).radius == radius
                && ((MyTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        // For example, radius 8 with ALL gives ID.hashCode() + 248 + 0.
        return ID.hashCode() + radius * 31 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For example, radius 8 feeds the string ID + "8" + "ALL" into the digest.
        messageDigest.update((ID + radius + cornerType).getBytes(CHARSET));
    }
}

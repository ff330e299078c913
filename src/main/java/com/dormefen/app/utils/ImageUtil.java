package com.dormefen.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Re-encodes an image file, optionally scaled, to another path.
 */
public class ImageUtil {

    /**
     * Decodes imageFile, scales it to reqWidth x reqHeight when both are above 0, and writes it
     * with the given format and quality to destinationPath (folders are created). Returns the
     * written file.
     */
    public static File compressImage(File imageFile, float reqWidth, float reqHeight,
                                     Bitmap.CompressFormat compressFormat, int quality,
                                     String destinationPath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("cannot decode " + imageFile);
        }
        if (reqWidth > 0 && reqHeight > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(reqWidth), Math.round(reqHeight), true);
        }

        File destination = new File(destinationPath);
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(destination);
        try {
            bitmap.compress(compressFormat, quality, out);
            out.flush();
        } finally {
            out.close();
        }
        return destination;
    }
}

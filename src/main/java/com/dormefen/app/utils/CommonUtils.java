/*
 * Builds upload file names from a device ID, a timestamp and an extension, and formats paths and
 * times as strings. An extension is taken from the last path segment after its last dot, with a
 * fixed fallback when that fails.
 */
package com.dormefen.app.utils;

import android.content.Context;
import android.provider.MediaStore;

import com.dormefen.app.media.model.GalleryData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

    /**
     * Milliseconds are padded to at least two digits, so 5 ms prints as 05 and 123 ms as 123.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSS");

    /**
     * A URI ending in "/DCIM/a.jpg" adds ".jpg"; a segment with no dot adds itself, so "/x/a"
     * gives ".a". An exception, such as from a null URI, picks "_e.mp4" for videos and "_e.jpg"
     * otherwise.
     */
    public static String makeAwsFileName(Context context, GalleryData galleryData) {
        String extension = "";

        try {
            String[] tokens_filepath = galleryData.getPhotoUri().split("/");
            CLOG.debug("makeFileName() 11=" + tokens_filepath[tokens_filepath.length - 1]);
            String[] tokens = tokens_filepath[tokens_filepath.length - 1].split("\\.");
            CLOG.debug("makeFileName() 22=" + tokens[tokens.length - 1]);
            extension = "." + tokens[tokens.length - 1];
        } catch (Exception e) {
            if(galleryData.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                extension = "_e.mp4";
            else
                extension = "_e.jpg";
        }

        String fileName = makeAwsFileName(context) + extension;
        CLOG.debug("makeFileName() result=" + fileName);
        return fileName;
    }

    public static String makeAwsFileName(Context context) {
        String fileName = "";
        String time = getTimeString();
        String deviceID = DeviceUtils.getDeviceId(context);

        // Null or empty device IDs become the literal "test".
        if(deviceID == null || deviceID.equals("")){
            deviceID = "test";
        }

        fileName = deviceID + "_" + time;

        CLOG.debug("makeFileName() result=" + fileName);
        return fileName;
    }

    public static String getTimeString() {
        long now = System.currentTimeMillis();
        Date nowDate = new Date(now);
        return DATE_FORMAT.format(nowDate);
    }

    /**
     * Keeps only the text before the first dot: "dir/photo.jpg" with "png" gives "dir/photo.png",
     * and "a.b.jpg" gives "a.png". A null path is returned unchanged.
     */
    public static String changeFileNameEnd(String filePath, String newExtension) {
        CLOG.debug("changeFileNameEnd() filePath=" + filePath);
        try {
            String newFilePath = "";
            String[] tokens = filePath.split("\\.");
            newFilePath = tokens[0] + "." + newExtension;
            CLOG.debug("changeFileNameEnd() result=" + newFilePath);
            return newFilePath;
        } catch (Exception e) {
            return filePath;
        }
    }

    /**
     * Uses the same rule as the upload name builder, with the fallback chosen by isImage.
     */
    public static String getExtensionFile(String filePath, boolean isImage) {
        String extension = "";
        CLOG.debug("getExtensionFile() 00 = " + filePath);

        try {
            String[] tokens_filepath = filePath.split("/");
            CLOG.debug("getExtensionFile() 11 = " + tokens_filepath[tokens_filepath.length - 1]);
            String[] tokens = tokens_filepath[tokens_filepath.length - 1].split("\\.");
            CLOG.debug("getExtensionFile() 22 = " + tokens[tokens.length - 1]);
            extension = "." + tokens[tokens.length - 1];
        } catch (Exception e) {
            if(isImage) {
                extension = "_e.jpg";
            } else {
                extension = "_e.mp4";
            }
        }
        CLOG.debug("getExtensionFile() 33 = " + extension);
        return extension;
    }

    public static String changeDateString(long date) {
        Date nowDate = new Date(date);
        return DATE_FORMAT.format(nowDate);
    }
}

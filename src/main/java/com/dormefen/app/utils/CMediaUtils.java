/*
 * Starts camera captures and gallery picks from an Activity and turns their results into a local
 * path with pixel sizes (CMediaInfo) or into a File ready for upload. For photos, callCamera names
 * a timestamped JPEG under external DCIM/dormefen and hands its URI to the camera. After the
 * result, getCameraMediaData() or getCameraFileData runs runImageRotation, which shrinks and
 * uprights that file in place and records the outcome in mReSizeSaveFile and isRunImageRotation
 * for checkImageReSizeFail to judge. Picked items go through uriToFile, uriToMediaInfo or
 * uriVideoToMediaInfo, which resolve content URIs to the MediaStore DATA path. The static
 * GalleryData helpers read EXIF or video metadata for size and rotation, scale images wider than
 * 780 pixels down to that width under DCIM/dormefen/.upload, and give the server file name a .jpg
 * extension.
 */
package com.dormefen.app.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dormefen.app.R;
import com.dormefen.app.media.model.GalleryData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bound to one Activity and stateful: mTempFile, mReSizeSaveFile and isRunImageRotation carry over
 * from launching the camera or picker to handling its result, so those calls must run on the same
 * instance.
 */
public class CMediaUtils {

    /**
     * Prefix of camera photo names; callCamera appends System.currentTimeMillis() and the
     * extension, e.g. "dormefen_" + millis + ".jpg".
     */
    public static final String UPLOAD_FILE_FRONT_NAME = "dormefen_";
    /**
     * Subfolder under DCIM; getDefaultDir passes it to getPath, giving "<external
     * storage>/DCIM/dormefen".
     */
    public static final String UPLOAD_DIR_NAME = "dormefen";
    public static final String PROJECT_NAME = "DCIM";

    /**
     * Used to start the camera and picker activities, reach the ContentResolver, send
     * media-scanner broadcasts, show toasts and find the app's internal files directory.
     */
    private Activity activity;

    /**
     * Camera output or working image file. It is set by callCamera for photos, replaced by
     * copyImageFile with an internal copy, and reassigned by updateContent and
     * updateContentVideo(Uri). getCameraMediaData(), getCameraFileData and updateContentVideo()
     * read it, so it must be set before they run.
     */
    private File mTempFile = null;
    private ProgressDialog mProgDialog;
    /**
     * File rewritten by the last successful runImageRotation, or the video chosen by
     * updateContentVideo(); null after a failed rotation, which checkImageReSizeFail reports as a
     * rotation failure.
     */
    private File mReSizeSaveFile = null;
    private boolean isRunImageRotation = false;
    /**
     * Holds "/" plus the copied file's name from copyImageFile; removeTempSaveImage resets it to
     * "".
     */
    private String mTempSaveFileName = "";
    /**
     * Upper bound in bytes for the rewritten image checked by checkImageReSizeFail: 4.5 × 1024 ×
     * 1024 = 4718592.
     */
    private int mImageReSize = 4718592; // 4.5MB
    /**
     * Video capture limit in seconds. It stays on the instance after callCameraVideo, so a later
     * callCamera(code, false) reuses it; 0 means no limit extra is sent.
     */
    private int durationLimit = 0;

    public CMediaUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends ACTION_PICK with an image or video MIME filter inside a chooser; the pick comes back
     * to the Activity's onActivityResult under requestCode. A null or empty label falls back to
     * "File Chooser".
     */
    public void callGallery(int requestCode, String pickerLabel, boolean isImage) {
        CLOG.debug("callGallery()  pickerLabel=" + pickerLabel + " / isImage=" + isImage);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        if(isImage) intent.setType("image/*");
        else intent.setType("video/*");
        activity.startActivityForResult(Intent.createChooser(intent, TextUtils.isEmpty(pickerLabel) ? "File Chooser" : pickerLabel), requestCode);
    }

    /**
     * Stores the limit before launching, because callCamera reads durationLimit when building the
     * video intent.
     */
    public void callCameraVideo(int requestCode, int limitSec) {
        this.durationLimit = limitSec;
        callCamera(requestCode, false);
    }

    /**
     * For photos, the camera is told to write into a file made here so the result can be found
     * later through mTempFile; for video, no output location is set and the camera chooses it.
     */
    public void callCamera(int requestCode, boolean isImage) {
        String action = "android.media.action.IMAGE_CAPTURE";
        String defExt = ".jpg";
        if (!isImage) {
            action = "android.media.action.VIDEO_CAPTURE";
            defExt = ".mp4";
        }
        Intent i = new Intent(action);

        if (isImage) {
            /**
             * 기본 경로에 dormefen 폴더 생성
             */
            makeDefaultDirectory();

            File path = new File(getDefaultDir());

            /**
             * dormefen_ : 기본 파일 이름
             * .jpg : 사진 파일 확장자
             */
            mTempFile = new File(path, UPLOAD_FILE_FRONT_NAME + Long.toString(System.currentTimeMillis()) + defExt);
            // The empty file is only created when write permission is granted; without it the File
            // is still passed as EXTRA_OUTPUT, and a creation failure is only logged.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                try {
                    mTempFile.createNewFile();
                    CLOG.debug("7callCamera()" +
                            " mTempFile.exists=" + mTempFile.exists());
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            Uri photoUri = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(activity,
                        "com.dormefen.app.fileprovider", mTempFile);
            } else {
                photoUri = Uri.fromFile(mTempFile);
            }
            CLOG.debug("8callCamera() " + photoUri.getPath());
            i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }


        // Only video intents take the limit, and a stored 0 sends no limit extra.
        if (!isImage && durationLimit != 0) {
            CLOG.debug("9callCamera() durationLimit=" + durationLimit);
            i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
        }
        // A video capture gets no EXTRA_OUTPUT, so its location comes back in the result Intent
        // and is read by getCameraMediaData(Intent).
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * mkdirs also creates missing parent folders; its result is only logged, so a failure shows up
     * later when the file inside is created or written.
     */
    public static void makeDefaultDirectory() {
        File path = new File(getDefaultDir());
        CLOG.debug("1callCamera()" +
                " path=" + path.getPath() +
                " / exists=" + path.exists());

        if (!path.exists()) {
            boolean result = path.mkdirs();
            CLOG.debug("2callCamera() mkdirs=" + result);
        }
    }

    public static String getDefaultDir() {
        return getPath(UPLOAD_DIR_NAME);
    }

    /**
     * Handles the video capture result: the camera reports the recorded item's URI in the result
     * Intent, which uriVideoToMediaInfo resolves to a path and size. Any exception, including a
     * null Intent, is logged and null is returned.
     */
    public final CMediaInfo getCameraMediaData(Intent data) {
        CLOG.debug("getCameraMediaData() data=" + data);
        CMediaInfo galleryData = null;

        try {
            Uri uri = data.getData();
            galleryData = uriVideoToMediaInfo(activity, uri);
            CLOG.debug("++1 info=" + galleryData);
        }
        catch (Exception e) {
            CLOG.error(e);
        }

        return galleryData;
    }

    /**
     * Handles the photo capture result by the extension of mTempFile: ".jpg" is shrunk and rotated
     * in place, ".mp4" only gets its size read, and any other extension returns null.
     */
    public final CMediaInfo getCameraMediaData() {
        Uri photoUri = Uri.fromFile(mTempFile);
        CLOG.debug("getCameraFileData mTempFile = " + mTempFile);
        CMediaInfo galleryData = null;
        try {
            if (photoUri.getPath().endsWith(".jpg")) {
                Bitmap galleryBitmap = runImageRotation();

                // The flag, not the bitmap, decides failure; a failed rotation returns null here
                // rather than an object pointing at an unchanged file.
                if (!isRunImageRotation) return null;

                File file = mTempFile;
                galleryData = new CMediaInfo();
                galleryData.absoluteUrl = file.getAbsolutePath();
                if (galleryBitmap != null) {
                    // Sizes are those of the rotated, downscaled bitmap that was just saved, e.g.
                    // 375×500 for a 4000×3000 photo with 90° EXIF, not the camera's original size.
                    galleryData.width = galleryBitmap.getWidth();
                    galleryData.height = galleryBitmap.getHeight();
                }


                // Asks the media scanner to index the rewritten file so it appears in gallery
                // apps.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
            }
            else if (photoUri.getPath().endsWith(".mp4")) {
                File file = mTempFile;
                galleryData = new CMediaInfo();
                galleryData.absoluteUrl = file.getAbsolutePath();
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(galleryData.absoluteUrl);
                String mWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String mHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // If the width or height metadata is missing, parseInt throws and the catch below
                // returns the object with absoluteUrl set but without sizes from this call.
                galleryData.width = Integer.parseInt(mWidth);
                galleryData.height = Integer.parseInt(mHeight);

                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
            }
        }
        catch (Exception e) {
            CLOG.error(e);
        }

        return galleryData;
    }

    /**
     * Maps the EXIF orientation tag to the degrees getRotatedBitmap expects. An unreadable file, a
     * missing tag, normal orientation or flipped variants all give 0; only ROTATE_90, ROTATE_180
     * and ROTATE_270 give 90, 180 or 270.
     */
    public static synchronized int getPhotoOrientationDegree(String photoPath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int degree = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            CLOG.debug("getPhotoOrientationDegree orientation = " + orientation);
            if (orientation != -1) {
                switch(orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * Rotates about the bitmap's centre. createBitmap with a matrix sizes the result to the
     * rotated bounds, so 90 and 270 swap width and height (500×375 becomes 375×500). A null bitmap
     * or 0 degrees returns the input unchanged.
     */
    public static synchronized Bitmap getRotatedBitmap(Bitmap past, int orientation) {
        if (orientation != 0 && past != null) {
            Matrix mat = new Matrix();
            mat.setRotate(orientation, past.getWidth() / 2.0f, past.getHeight() / 2.0f);
            try {
                int w = past.getWidth();
                int h = past.getHeight();
                Bitmap rotated = Bitmap.createBitmap(past, 0 ,0, w, h, mat, true);
                // The input is recycled only when a new bitmap was made, so callers must use the
                // returned bitmap and never the one they passed in; on OutOfMemoryError the
                // unrotated input is returned.
                if (past != rotated) {
                    past.recycle();
                    past = rotated;
                }
            }
            catch (OutOfMemoryError e) {
                CLOG.debug("getRotatedBitmap fail");
                e.printStackTrace();
            }
        }

        return past;
    }

    /**
     * Writes the bitmap as JPEG quality 100, replacing any existing file at the path. It returns
     * false only when an exception is thrown, so a false result from compress still yields true.
     */
    public static boolean SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;

        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if (out != null) out.close();
            }
            catch (IOException e ) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Copies the source image into the app's internal files directory under the same name and
     * points mTempFile at the copy, so a later runImageRotation rewrites the copy rather than the
     * user's gallery file. It returns false only for a missing source; copy exceptions are logged
     * and still give true.
     */
    private boolean copyImageFile(File src_file) {
        boolean result = true;
        String serverFilename = src_file.getPath();
        int index = serverFilename.indexOf("DCIM/Camera/") + 12;
        String pefixPath = serverFilename.substring(index, serverFilename.length());
        mTempSaveFileName = "/" + src_file.getName();
        CLOG.debug("copyImageFile getFilesDir = " + activity.getFilesDir());
        CLOG.debug("copyImageFile mTempSaveFileName = " + mTempSaveFileName);
        // mTempFile is replaced before the existence check, so a missing source still leaves it
        // pointing at an internal path that was never written.
        mTempFile = new File(activity.getFilesDir(), mTempSaveFileName);

        if (src_file == null || !src_file.exists()) return false;
        try {
            FileInputStream inputStream = new FileInputStream(src_file);
            FileOutputStream outputStream = new FileOutputStream(mTempFile);

            int read = 0;
            byte[] bytes = new byte[1024];

            // Copies in 1024-byte chunks; read returns the count actually filled, which is what
            // gets written, so the last partial chunk is copied exactly.
            while ((read = inputStream.read(bytes, 0, 1024)) != -1) {
                outputStream.write(bytes, 0, read);
            }

            outputStream.close();
            inputStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Decodes mTempFile at a quarter of each side (inSampleSize 4), halves each side, rotates by its
     * EXIF orientation and overwrites the same file as JPEG quality 100. For example, 4000×3000 with
     * 90° becomes 500×375 and is saved as 375×500. Every call shrinks the file again. The returned
     * bitmap is the rotated one, the size that was saved.
     */
    private Bitmap runImageRotation() {
        try {
            String compatPath = mTempFile.getPath();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decoding at a quarter of each side keeps full-size camera photos within memory; a
            // file that cannot be decoded yields null, and the getWidth call below then throws
            // into the failure path.
            opt.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(compatPath, opt);
            float xScale = 0.5f;
            float yScale = 0.5f;
            Bitmap resizeBmp = null;
            // The int casts truncate, e.g. a 1001×751 decode gives 500×375.
            int resizeWidth = (int) (bitmap.getWidth() * xScale);
            int resizeHeight = (int) (bitmap.getHeight() * yScale);
            resizeBmp = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true);

            // The orientation must be read before the file is overwritten: the JPEG written by
            // Bitmap.compress carries no EXIF, so a second call on the same file sees 0 degrees
            // and only shrinks.
            int degree = getPhotoOrientationDegree(compatPath);
            Bitmap rotatedBitmap = getRotatedBitmap(resizeBmp, degree);
            if (!SaveBitmapToFileCache(rotatedBitmap, compatPath)) throw new IOException("fail save " + compatPath);
            mReSizeSaveFile = new File(compatPath);
            // Callers read this flag instead of the return value to tell success; every failure
            // path resets it to false and drops the rewritten file of an earlier call.
            isRunImageRotation = true;

            return  rotatedBitmap;
        }
        catch (Exception e) {
            isRunImageRotation = false;
            mReSizeSaveFile = null;
            CLOG.debug("fail image rotation");
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Deletes the last rewritten image and clears mTempSaveFileName; the reference is nulled only
     * when the file existed and delete did not throw.
     */
    private void removeTempSaveImage() {
        if (mReSizeSaveFile != null) {
            if (mReSizeSaveFile.exists()) {
                CLOG.debug("removeTempSaveImage()" + "=" + mReSizeSaveFile.getAbsolutePath());
                try {
                    boolean result = mReSizeSaveFile.delete();
                    mTempSaveFileName = "";
                    CLOG.debug("remove result=" + result);
                    CLOG.debug("mReSizeSaveFile.exists()=" + mReSizeSaveFile.exists());
                    mReSizeSaveFile = null;
                }
                catch (Exception e) {
                    CLOG.debug("remove temp image file fail");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when mReSizeSaveFile is set and its length is at most mImageReSize;
     * otherwise it shows a toast, size-over for a large file and rotation-fail for null.
     * File.length is 0 for a missing file, so a set but deleted file passes.
     */
    private boolean checkImageReSizeFail() {
        try {
            if (mReSizeSaveFile !=null && mReSizeSaveFile.length() > mImageReSize) {
                CLOG.debug("mReSizeSaveFile.length() = " + mReSizeSaveFile.length());
                Toast.makeText(activity, R.string.review_upload_image_size_resize_over, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (mReSizeSaveFile == null) {
                Toast.makeText(activity, R.string.review_upload_image_rotation_fail, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * With no arguments this returns "<external storage>/DCIM". getPath("dormefen") returns
     * "<external storage>/DCIM/dormefen".
     */
    public static String getPath(String... dirNames) {
        // Each name is appended with a '/' separator, e.g. getPath("a", "b") gives "<external
        // storage>/DCIM/a/b".
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += '/' + PROJECT_NAME;

        if (dirNames.length == 0)
            return path;

        for (String s : dirNames) {
            path += '/' + s;
        }
        return path;
    }

    /**
     * Resolves a picked image URI. Paths containing ':' and content-scheme URIs are queried for
     * DATA, WIDTH and HEIGHT; any other scheme returns the URI path as absoluteUrl with no size.
     * url is always the URI's path. Query exceptions are not caught here and reach the caller.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static CMediaInfo uriToMediaInfo(Context context, Uri uri) {
        Cursor cursor = null;
        CMediaInfo galleryData = new CMediaInfo();
        galleryData.url = uri.getPath();
        CLOG.debug("url = " + galleryData.url);

        // The colon test comes first, so such a path is queried even when its scheme is not
        // content.
        if (uri.getPath().contains(":")) {
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
        }
        else {
            String scheme = uri.getScheme();
            if (scheme != null && scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
            }
            else {
                galleryData.absoluteUrl = uri.getPath();
                return galleryData;
            }
        }

        // A null cursor or an empty result leaves absoluteUrl and sizes unset while url is still
        // filled in.
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
            int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);

            if (cursor.moveToFirst()) {
                try {
                    galleryData.absoluteUrl = cursor.getString(column_index);
                    galleryData.width = cursor.getInt(widthIndex);
                    galleryData.height = cursor.getInt(heightIndex);
                    CLOG.debug("galleryData.width = " + galleryData.width + " / galleryData.height=" + galleryData.height);
                    // MediaStore rows can hold 0 for width or height, in which case the file's own
                    // metadata is read; any failure in this block is swallowed, leaving whatever
                    // fields were already set.
                    if (galleryData.width == 0 || galleryData.height == 0) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(galleryData.absoluteUrl);
                        String mWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_WIDTH);
                        String mHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_IMAGE_HEIGHT);
                        galleryData.width = Integer.parseInt(mWidth);
                        galleryData.height = Integer.parseInt(mHeight);
                    }
                }
                catch (Exception e) {

                }
            }
            cursor.close();
        }
        return galleryData;
    }

    /**
     * Same resolution as uriToMediaInfo but with the video size columns and video metadata keys;
     * here the whole body is guarded, so query failures are logged and a partly filled object is
     * returned, never null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static CMediaInfo uriVideoToMediaInfo(Context context, Uri uri) {
        Cursor cursor = null;
        CMediaInfo galleryData = new CMediaInfo();
        galleryData.url = uri.getPath();
        CLOG.debug("url = " + galleryData.url);

        try {
            // Images.Media.DATA and Video.Media.DATA are the same MediaColumns path column, so the
            // Images constant also reads video rows.
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};

            if (uri.getPath().contains(":")) {
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
            }
            else {
                String scheme = uri.getScheme();
                if (scheme != null && scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                    cursor = context.getContentResolver().query(uri, proj, null, null, null);
                }
                else {
                    galleryData.absoluteUrl = uri.getPath();
                    return galleryData;
                }
            }

            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int widthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);

                if (cursor.moveToFirst()) {
                    try {
                        galleryData.absoluteUrl = cursor.getString(column_index);
                        galleryData.width = cursor.getInt(widthIndex);
                        galleryData.height = cursor.getInt(heightIndex);
                        CLOG.debug("galleryData.width = " + galleryData.width + " / galleryData.height=" + galleryData.height);
                        // A 0 width or height in the row falls back to the video stream's own
                        // size; a missing key makes parseInt throw and is swallowed.
                        if (galleryData.width == 0 || galleryData.height == 0) {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(galleryData.absoluteUrl);
                            String mWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String mHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            galleryData.width = Integer.parseInt(mWidth);
                            galleryData.height = Integer.parseInt(mHeight);
                        }
                    }
                    catch (Exception e) {

                    }
                }
                cursor.close();
            }
        }
        catch (Exception e) {
            CLOG.error(e);
        }

        return galleryData;
    }

    /**
     * Adds a size suffix only to .jpg or .jpeg URLs, compared in lower case, so "A.JPG" qualifies
     * and "a.png" gives "". A null url throws.
     */
    public static String makeReSizeString(String url, int width, int height, int reSizePixel) {
        CLOG.debug("makeReSizeString() imageUrl=" + url);
        String reSize = "";
        String lowerCaseUrl = url.toLowerCase();
        boolean isJpg = (lowerCaseUrl.endsWith(".jpg") || lowerCaseUrl.endsWith(".jpeg")) ;
        if (isJpg) {
            reSize = makeReSizeString(width, height, reSizePixel);
        }
        return reSize;
    }

    /**
     * Only widths above reSizePixel get a suffix. For example, 1600×1200 with 800 gives ratio 2.0
     * and "?d=800x600", while a square 1000×1000 gives "?d=800x800". Otherwise the result is "".
     */
    public static String makeReSizeString(int width, int height, int reSizePixel) {
        String reSize = "";

        float tempW = width;
        float tempH = height;
        boolean reSizeCond = (tempW > reSizePixel);
        if (reSizeCond) {
            float scaleRatio;
            if (width == height) reSize = "?d=" + reSizePixel + "x" + reSizePixel;
            else {
                scaleRatio = width / (float)reSizePixel;
                // Height is scaled by the width ratio and truncated, e.g. 1000×667 at 800 gives
                // ratio 1.25 and 667 / 1.25 = 533.6, so "?d=800x533".
                height = (int)(height / scaleRatio);
                reSize = "?d=" + reSizePixel + "x" + height;
            }
        }

        return reSize;
    }

    /**
     * Produces the file to upload for an image: a GIF path is returned as is, any other image is
     * decoded in full, turned upright by its EXIF orientation and re-encoded through
     * SaveBitmapToFileCache(Bitmap, GalleryData). Any exception there returns the original file.
     * getPhotoUri must not be null, since it is read before the try.
     */
    public static File checkImageDegreeNExtension(Context context, GalleryData mediaData){
        String mCurrentPhotoPath = mediaData.getPhotoUri();
        CLOG.debug("checkImageDegreeNExtension() mCurrentPhotoPath="+mCurrentPhotoPath);
        Bitmap rotateBitmap = null;
        if (mCurrentPhotoPath.endsWith(".gif")) {
            return new File(mCurrentPhotoPath);
        }
        else {
            int degree = getPhotoOrientationDegree(mCurrentPhotoPath);
            CLOG.debug("checkImage() degree=" + degree);
            File file = new File(mCurrentPhotoPath);
            File result = null;
            try {
                // Only the three rotated orientations are turned; 0 skips the rotation but still
                // re-encodes the image.
                if (degree == 90 || degree == 180 || degree == 270) {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(file));
                    rotateBitmap = getRotatedBitmap(bitmap, degree);
                }
                else {
                    rotateBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(file));
                }
                result = SaveBitmapToFileCache(rotateBitmap, mediaData);
            }
            catch (Exception e) {
                result=new File(mediaData.getPhotoUri());
            }

            return result;
        }
    }

    /**
     * Writes to a fixed .upload/temp.jpg, so each call overwrites the previous result and the
     * caller must use the file before preparing another image. On success it returns that file and
     * updates the GalleryData width, height, server file name and S3 path; otherwise it returns
     * the original photo file.
     */
    public static File SaveBitmapToFileCache(Bitmap bitmap, GalleryData gData) {
        File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/dormefen/.upload");
        if(!temp.exists()){
            temp.mkdirs();
        }
        File fileCacheItem = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/dormefen/.upload/temp.jpg");
        OutputStream out = null;

        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            CLOG.debug("data.getWidth="+gData.getWidth()+" / data.getHeight()="+gData.getHeight());
            // The scale factor works out to 780 divided by the width, e.g. 4000×3000 gives 0.195
            // and about 780×585; float rounding and int truncation can leave the width at 779.
            if(bitmap.getWidth() > 780){
                float w = bitmap.getWidth();
                float h = bitmap.getHeight();
                float widthPercent = w/100;
                float resizePercent = 780/widthPercent;
                resizePercent = resizePercent/100;
                int rewidth = (int)(w*resizePercent);
                int reheight = (int)(h*resizePercent);
                try {
                    // If scaling throws, the unscaled bitmap is kept and encoded.
                    bitmap = Bitmap.createScaledBitmap(bitmap, rewidth, reheight, true);
                }
                catch (Exception e) {

                }
            }
            // Sizes are stored before encoding, so even when this method falls back to the
            // original file, gData carries the scaled dimensions.
            gData.setWidth(bitmap.getWidth());
            gData.setHeight(bitmap.getHeight());
            CLOG.debug("bitmap.getWidth="+bitmap.getWidth()+" / bitmap.getHeight()="+bitmap.getHeight());
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                if (fileCacheItem.exists()) {
                    CLOG.debug("reNameFile() data.getServerFilename()1=" + gData.getServerFilename());
                    // Only the text before the first dot is kept, e.g. "a.b.png" becomes "a.jpg";
                    // a name without a dot keeps its name and S3 path.
                    String[] split = gData.getServerFilename().split("\\.");
                    CLOG.debug(" split.length=" + split.length);
                    if (split.length >= 2) {
                        gData.setServerFilename(split[0] + ".jpg");
                        CLOG.debug(" data.getServerFilename()2=" + gData.getServerFilename());
                        gData.setS3FilePath(gData.getS3FolderName() + gData.getServerFilename());
                    }
                    return fileCacheItem;
                }
            }
        }
        catch (Exception e) {
            CLOG.error(e);
        }
        finally {
            try {
                if (out != null)
                    out.close();
            }
            catch (IOException e) {
                CLOG.error(e);
            }
        }
        return new File(gData.getPhotoUri());
    }

    // compressImage
    private static int count = 0;
    /**
     * Computes the same 780-pixel target as SaveBitmapToFileCache(Bitmap, GalleryData) and hands
     * the work to ImageUtil.compressImage. When the width is 780 or less, or decoding fails, both
     * factors stay 0. A non-null result triggers reNameFile; a null result or IOException returns
     * the original photo file.
     */
    private static File compressImage(Context context, String path, GalleryData gData) {
        CLOG.debug("compressImage() mCurrentPhotoPath = " + gData.getServerFilename());
        File compressedImageFile = null;
        float widthFactor = 0;
        float heightFactor = 0;
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/dormefen/.upload/temp" + count + ".jpg";
        count ++;
        File filepath = new File(path);

        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(filepath));
            if (bitmap.getWidth() > 780) {
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                float widthPercent = width / 100;
                float resizePercent = 780 / widthPercent;
                resizePercent = resizePercent / 100;
                widthFactor = width * resizePercent;
                heightFactor = height * resizePercent;
            }
        }
        catch (Exception e) {
            CLOG.error(e);
            heightFactor = 0;
        }

        try {
            compressedImageFile = ImageUtil.compressImage(filepath, widthFactor, heightFactor, Bitmap.CompressFormat.JPEG, 95, filePath);
            if (compressedImageFile != null) {
                reNameFile(gData);
                return compressedImageFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new File(gData.getPhotoUri());
    }

    /**
     * Gives the server file name a .jpg extension and rebuilds the S3 path from the folder name,
     * e.g. "clip.png" in folder "f/" becomes "clip.jpg" and "f/clip.jpg". Names with no dot are
     * left alone.
     */
    private static void reNameFile(GalleryData gData){
        CLOG.debug("reNameFile() data.getServerFilename()1="+gData.getServerFilename());
        String[] split = gData.getServerFilename().split("\\.");
        if (split.length >= 2) {
            gData.setServerFilename (split[0] + ".jpg");
            CLOG.debug (" data.getServerFilename()2=" + gData.getServerFilename());
            gData.setS3FilePath(gData.getS3FolderName()+gData.getServerFilename());
        }
    }

    /**
     * Fills in display sizes on the same object it returns. Videos always take their stream size;
     * images do so only when width or height is 0 or less, reading the EXIF ImageWidth and
     * ImageLength tags. Missing metadata ends in an exception that is logged, leaving fields set
     * so far.
     */
    public static GalleryData checkMetaData(GalleryData mediaData){
        CLOG.debug("checkMetaData() data=" + mediaData);
        try {
            CLOG.debug("++11 width="+mediaData.getWidth()+" / height="+mediaData.getHeight());
            // media type 3 : video
            if (mediaData.getMediaType()==MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(mediaData.getPhotoUri());
                String mWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String mHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String mRotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                CLOG.debug("++ rotation=" + mRotation);
                // Rotated videos report their sizes unrotated, so 90 and 270 swap them, e.g.
                // 1920×1080 with rotation 90 is stored as 1080×1920.
                if (mRotation.equals("90") || mRotation.equals("270")) {
                    String tempWidth = mWidth;
                    mWidth = mHeight;
                    mHeight = tempWidth;
                }
                mediaData.setWidth(Integer.valueOf(mWidth));
                mediaData.setHeight(Integer.valueOf(mHeight));
                CLOG.debug("++22 width="+mWidth+" / height="+mHeight);
            }
            // media type 1 : photo
            else if (mediaData.getMediaType()==MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE && (mediaData.getWidth()<=0 || mediaData.getHeight()<=0)) {
                String width = "" + mediaData.getWidth();
                String height = "" + mediaData.getHeight();
                if (mediaData.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    ExifInterface ei = new ExifInterface(mediaData.getPhotoUri());
                    width = ei.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                    height = ei.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                }
                mediaData.setWidth(Integer.valueOf(width));
                mediaData.setHeight(Integer.valueOf(height));
                CLOG.debug("++33 width="+width+" / height="+height);
            }
        }
        catch (Exception e) {
            CLOG.error(e);
        }
        return mediaData;
    }

    /**
     * Returns true only when the duration metadata parses to a positive number; unreadable files,
     * non-video files and a missing duration all return false.
     */
    public static boolean checkVideoFile(String mCurrentPhotoPath) {
        CLOG.debug("checkVideoFile() filePath = " + mCurrentPhotoPath);
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(mCurrentPhotoPath);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            CLOG.debug("++ duration=" + duration);
            if (Integer.parseInt(duration) > 0)
                return true;
        }
        catch (Exception e) {

        }
        return false;
    }

    /**
     * Takes the frame near 1 second; if that throws or gives null, it falls back to a MINI_KIND
     * thumbnail, and returns null when both fail.
     */
    public static Bitmap getThumbnailVideo(String path) {
        Bitmap bitmap = null;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            // frame at 1 second (microseconds)
            bitmap = mediaMetadataRetriever.getFrameAtTime(1000000L);
        } catch (Exception e) {

        }
        try {
            if (bitmap == null)
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        catch (Exception e) {

        }
        return bitmap;
    }

    // ///////////////////////////////////////////////////////////////
    public final void updateContent(Uri data) {
        CLOG.debug("updateContent  uri = " + data);
        if (data == null) return;

        File file = uriToFile(activity, data);
        String mimeType = getMimeType(data);

        copyImageFile(file);
        runImageRotation();
        // Points mTempFile back at the picked file; the rewritten copy is still held in
        // mReSizeSaveFile, which the check and submitWrite use.
        mTempFile = file;
        if (!checkImageReSizeFail()) return;
        submitWrite(mReSizeSaveFile, mimeType);
    }

    /**
     * Handles a photo capture: rewrites the camera file in place, has the scanner index it and
     * returns it only when the rotation succeeded and the result is within the size limit;
     * otherwise null.
     */
    public final File getCameraFileData() {
        Uri photoUri = Uri.fromFile(mTempFile);
        CLOG.debug("getCameraFileData mTempFile = " + mTempFile);
        runImageRotation();
        if (!isRunImageRotation) return null;
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
        File file = mTempFile;
        getMimeType(photoUri);
        mTempFile = file;
        if (!checkImageReSizeFail()) return null;
        CLOG.debug("getCameraFileData file = " + file);
        return file;
    }

    /**
     * Handles a picked video. Only MIME types containing "mp4" are accepted, and the size in units
     * of 1000 bytes must be 1 to 50000, so files over 50,000,000 bytes, or under 1000 bytes, which
     * round down to 0, are rejected with a toast.
     */
    public final void updateContentVideo(Uri uri) {
        CLOG.debug("updateContentVideo  uri = " + uri);
        if (uri == null) return;

        File file = uriToFile(activity, uri);
        if (file == null) return;

        String mimeType = getMimeType(uri);

        if (mimeType != null && mimeType.contains ("mp4")) {
            mTempFile = file;
            long maxFileSize = 50 * 1000;
            long fileSize =  mTempFile.length()/1000; // to kb
            if (fileSize > maxFileSize || fileSize <= 0) {
                Toast.makeText(activity, activity.getString(R.string.review_upload_excess_video), Toast.LENGTH_SHORT).show();
                return;
            }

            // Clears any image left by an earlier rotation, so a video pick never carries over a
            // stale image result.
            mReSizeSaveFile = null;
            submitWrite(mTempFile, mimeType);
        }
        else {
            Toast.makeText(activity, activity.getString(R.string.review_upload_cant_video), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Handles a recorded video held in mTempFile with the same 1 to 50000 limit in units of 1000
     * bytes; unlike the picked-video path, it stores the video itself in mReSizeSaveFile and sends
     * a fixed "video/mp4" type.
     */
    public final void updateContentVideo() {
        Uri photoUri = Uri.fromFile(mTempFile);
        CLOG.debug("updateContentVideo mTempFile = " + mTempFile);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));

        long maxFileSize = 50 * 1000;
        long fileSize =  mTempFile.length()/1000; // to kb
        if (fileSize > maxFileSize || fileSize <= 0) {
            Toast.makeText(activity, activity.getString(R.string.review_upload_excess_video), Toast.LENGTH_SHORT).show();
            return;
        }

        mReSizeSaveFile = mTempFile;
        submitWrite(mTempFile, "video/mp4");
    }

    private void submitWrite(final File file, String mimeType) {
        if (file == null) {
            CLOG.debug("===== submitWrite() file is null");
            return;
        }

    }

    public String getMimeType(Uri contentUri){
        ContentResolver cr = activity.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        //Retrieve MIME type; a file URI has none from the resolver and takes its extension's
        String type = cr.getType(contentUri);
        return type != null ? type : mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(contentUri.toString()));
    }

    /**
     * A path containing ':' is taken as a document id of the form "type:id", and only the part
     * after the first colon is looked up as _ID in the Video table for "video:" ids and in the
     * Images table otherwise; for example, "image:42" gives "42". Other content URIs are queried
     * directly, and any other scheme uses the URI path. When no row is found, the File is built
     * from "".
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static File uriToFile(Context context, Uri uri) {
        Cursor cursor = null;
        String path = "";
        // The colon test looks at the decoded path, so a document URI's "type:id" form sends it to
        // the DocumentsContract branch.
        if (uri.getPath().contains(":")) {
            String wholeID = DocumentsContract.getDocumentId(uri);
            String id = wholeID.split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
            String sel = MediaStore.Images.Media._ID + "=?";

            // The id is matched against _ID in the chosen table, and only the DATA path column of
            // the first row is used.
            cursor = context.getContentResolver().query(wholeID.startsWith("video:") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column,
                    sel,
                    new String[] { id },
                    null);
            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            }

            cursor.close();
        }
        else{
            String[] projection = {MediaStore.Images.Media.DATA};
            // Content URIs are queried for the DATA path column directly; only the first row is
            // read.
            if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                cursor=context.getContentResolver().query(uri,projection,null,null,null);
                if(cursor.moveToFirst()){
                    path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
            else path = uri.getPath();
        }

        return new File(path);
    }

}

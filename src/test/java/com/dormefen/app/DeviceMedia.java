package com.dormefen.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * What the device gives the tests: real photo and video files under external storage, their rows in a media
 * store served at MediaStore's authority, and the videos' metadata.
 */
public class DeviceMedia extends AppTestBase.QueryProvider {
    /** Lets MediaStore.Images.Media.getBitmap run the platform's code (decoding the file) instead of Robolectric's blank. */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformImages {
    }

    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    private long lastModified = 1_700_000_000_000L;

    public static DeviceMedia install() {
        DeviceMedia media = new DeviceMedia();
        media.db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                + " media_type INTEGER, date_added INTEGER, duration INTEGER, width INTEGER, height INTEGER)");
        ShadowContentResolver.registerProviderInternal("media", media);
        return media;
    }

    /** A photo (.jpg, .png or .gif) of the given size in album (bucketId, album), newer than the files before it. */
    public File photo(String name, int width, int height, int bucketId, String album) throws IOException {
        File file = file(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.substring(name.lastIndexOf('.') + 1), file);
        return row(file, 1, 0, width, height, bucketId, album);
    }

    /** A video file of the given length and size, with the metadata a retriever reads from it. */
    public File video(String name, long durationMs, int width, int height, int bucketId, String album) throws IOException {
        File file = file(name);
        Files.write(file.toPath(), ("video " + name).getBytes());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        return row(file, 3, durationMs, width, height, bucketId, album);
    }

    private static File file(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        return new File(dir, name);
    }

    private File row(File file, int type, long duration, int width, int height, int bucketId, String album) {
        lastModified += 1000;
        file.setLastModified(lastModified);
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("bucket_id", bucketId);
        v.put("bucket_display_name", album);
        v.put("media_type", type);
        v.put("date_added", lastModified / 1000);
        v.put("duration", duration);
        v.put("width", width);
        v.put("height", height);
        db.insert("files", null, v);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, selection, args, null, null, sortOrder);
    }
}

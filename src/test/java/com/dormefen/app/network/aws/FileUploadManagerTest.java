/*
 * Drives FileUploadManager.requestPosting end to end against the test server's object store. setUp
 * installs device media and a session id, registers a local-broadcast receiver that records
 * posting actions in arrival order, and sets an upload callback that records each success or
 * exception. Each test waits with settle for a completion or failure action, then inspects the
 * stored post, its media URLs and the stored bytes. The failure tests point the "dormefen.server"
 * system property at a closed port and restore it in finally. tearDown restores SeedCbcCipher's
 * init value and empties the stored posts.
 */
package com.dormefen.app.network.aws;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dormefen.app.AppTestBase;
import com.dormefen.app.Const;
import com.dormefen.app.DeviceMedia;
import com.dormefen.app.NewPostTest;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CMediaInfo;
import com.dormefen.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static com.dormefen.app.NewPostTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload rules posting rests on: object keys, the URLs the post gets, image rotation and scaling, failure. */
@Config(shadows = DeviceMedia.PlatformImages.class)
public class FileUploadManagerTest extends AppTestBase {
    Application app;
    DeviceMedia media;
    /**
     * Actions in the order the receiver got them. Tests compare the whole list, so a start action
     * must come before any failure.
     */
    final List<String> actions = new ArrayList<>();
    /**
     * Gets one entry per callback invocation: the Exception on error, or the result object on
     * success.
     */
    final List<Object> results = new ArrayList<>();
    FileUploadManager manager;
    String stamp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Keeps the init value that is current before the test, so tearDown can put it back after
        // this test overwrites it.
        stamp = SeedCbcCipher.getInitValue();
        SeedCbcCipher.setInitValue("1911010100000000"); // a fresh process: no request has stamped a transaction id yet
        media = DeviceMedia.install();
        DataManager.getInstance(app).setSessionId("issue6-uploader");
        // The receiver listens for exactly these four actions. Any other broadcast never reaches
        // the actions list.
        IntentFilter filter = new IntentFilter("ACTION_POSTING_START");
        filter.addAction("ACTION_POSTING_COMPLETED");
        filter.addAction("ACTION_POSTING_FAILED");
        filter.addAction("ACTION_UPDATE_VIDEO_FAILED");
        // The receiver is registered with LocalBroadcastManager, so it sees only broadcasts the
        // app sends through that local manager, not system-wide ones.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        // The callback is set before any requestPosting call, so no result is missed.
        manager = new FileUploadManager(app);
        manager.setUploadCallback(new FileUploadManager.UploadCallback() {
            @Override
            public void onError(Exception e) {
                results.add(e);
            }

            @Override
            public void onSuccess(Object result) {
                results.add(result);
            }
        });
    }

    @After
    public void tearDown() {
        SeedCbcCipher.setInitValue(stamp);
        server.store.posts.clear();
    }

    /**
     * Builds a gallery entry from a file path and the size the gallery reports. In these tests,
     * type 1 is used for photos and 3 for videos.
     */
    static GalleryData item(File file, int type, int width, int height) {
        GalleryData data = new GalleryData();
        data.setPhotoUri(file.getPath());
        data.setMediaType(type);
        data.setWidth(width);
        data.setHeight(height);
        return data;
    }

    static byte[] stored(String url) {
        // Turns a storage URL back into a bucket and key. It drops any query, strips the server
        // base URL, then treats the first path segment as the bucket and the rest as the key. For
        // example, baseUrl + "b/post/x.jpg?d=1x1" gives bucket "b" and key "post/x.jpg".
        String path = url.split("\\?")[0].substring(server.baseUrl().length());
        byte[] bytes = server.store.getObject(path.substring(0, path.indexOf('/')), path.substring(path.indexOf('/') + 1));
        // Fails the test with the URL as the message when nothing is stored under that key.
        assertNotNull(url, bytes);
        return bytes;
    }

    static BufferedImage image(String url) throws Exception {
        // ImageIO.read returns null for bytes it cannot decode, so a later getWidth would throw.
        return ImageIO.read(new ByteArrayInputStream(stored(url)));
    }

    @Test
    public void mediaGetKeysAndUrlsByTheirKind() throws Exception {
        // The photo is stored as 1600x1200 with EXIF orientation 90, so it is 1200x1600 once
        // upright. Scaled to 780 wide, its height becomes 780 * 1600 / 1200 = 1040.
        File turned = media.photo("turned.jpg", 1600, 1200, 1, "Camera");
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        File small = media.photo("small.png", 600, 300, 1, "Camera");
        File clip = media.video("clip.mov", 10000, 1920, 1080, 1, "Camera");
        // The 1920x1080 clip gets rotation metadata of 90, which is why the post records it as
        // 1080x1920.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ArrayList<GalleryData> list = new ArrayList<>();
        list.add(item(turned, 1, 1600, 1200));
        list.add(item(small, 1, 600, 300));
        list.add(item(clip, 3, 1920, 1080));

        manager.requestPosting(list, "three kinds", "#a #b");
        // settle blocks until the completion broadcast is recorded. Only after that are the store
        // and the results list read.
        settle(() -> actions.contains("ACTION_POSTING_COMPLETED"));
        assertEquals("ACTION_POSTING_START", actions.get(0));
        Store.Post post = server.store.posts.values().iterator().next();
        // Pattern for the object file name: one or more characters without a slash, dot or
        // underscore, then an underscore and 16 or 17 digits.
        String name = "[^/._]+_\\d{16,17}";

        // a photo is turned upright, scaled to 780 wide and sent as JPEG under post/; its thumbnail asks for 300 wide
        Store.Media m = post.media.get(0);
        assertTrue(m.IMAGE_URL, m.IMAGE_URL.matches(Const.URL_AWS_SERVER_IMAGE + "post/" + name + "\\.jpg"));
        // The thumbnail is 300 wide with its height in proportion: 300 * 1040 / 780 = 400.
        assertEquals(m.IMAGE_URL + "?d=300x400", m.THUMBNAIL_URL);
        assertEquals("780x1040", m.MEDIA_WIDTH + "x" + m.MEDIA_HEIGHT);
        assertEquals(780, image(m.IMAGE_URL).getWidth());
        assertEquals(1040, image(m.IMAGE_URL).getHeight());

        // a PNG is sent as JPEG too, keeping its size
        m = post.media.get(1);
        assertTrue(m.IMAGE_URL, m.IMAGE_URL.matches(Const.URL_AWS_SERVER_IMAGE + "post/" + name + "\\.jpg"));
        // The 600x300 PNG is not enlarged, so its thumbnail is 300 * 300 / 600 = 150 high.
        assertEquals(m.IMAGE_URL + "?d=300x150", m.THUMBNAIL_URL);
        assertEquals(600, image(m.IMAGE_URL).getWidth());

        // a video goes as it is under original/; the post reads the converted MP4 and its thumbnail
        m = post.media.get(2);
        // Strips the "convert/" prefix and the four-character ".mp4" extension. What remains is
        // the base name shared by the original key, the converted key and the thumbnail key.
        String base = m.MOVIE_URL.substring((Const.URL_AWS_SERVER_VIDEO + "convert/").length(), m.MOVIE_URL.length() - 4);
        assertTrue(m.MOVIE_URL, base.matches(name) && m.MOVIE_URL.endsWith(".mp4"));
        assertNotNull(server.store.getObject(Const.BUCKET_NAME_VIDEO, "original/" + base + ".mov"));
        // The thumbnail height is 300 * 1920 / 1080 = 533.3, which the URL gives as 533. The
        // ".0000000" part comes before ".jpg".
        assertEquals(Const.URL_AWS_SERVER_IMAGE + "thumbnail/" + base + ".0000000.jpg?d=300x533", m.THUMBNAIL_URL);
        assertEquals("1080x1920", m.MEDIA_WIDTH + "x" + m.MEDIA_HEIGHT);
        // The converted object read back must have the same byte length as the source clip file.
        assertEquals(clip.length(), stored(m.MOVIE_URL).length);
        // This call only checks that the thumbnail object exists; stored fails the test if it does
        // not.
        stored(m.THUMBNAIL_URL);
        assertEquals("A", post.postType);
        // The three media make a single posting, so the callback fires only once.
        assertEquals(1, results.size());
    }

    static String closeServer() throws Exception {
        // The previous server address is returned so the caller can restore it. The socket binds
        // an ephemeral port and is closed when try-with-resources ends, so the property is left
        // pointing at a port with nothing listening.
        String storage = System.getProperty("dormefen.server");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("dormefen.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        return storage;
    }

    /** Waits for the failure, then lets any later callbacks of the same transfer arrive. */
    static void settleFailure(List<String> actions, String failure) throws Exception {
        // After the first failure broadcast, it sleeps 500 ms and idles the main looper. Any
        // repeated broadcasts or callbacks are then already recorded when the frequency assertions
        // run.
        settle(() -> actions.contains(failure));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedUploadBroadcastsFailureAndPostsNothing() throws Exception {
        File photo = media.photo("a.jpg", 300, 200, 1, "Camera");
        ArrayList<GalleryData> list = new ArrayList<>();
        list.add(item(photo, 1, 300, 200));
        CMediaInfo clip = new CMediaInfo();
        clip.absoluteUrl = media.video("gift.mp4", 10000, 720, 1280, 1, "Camera").getPath();
        // The server address is switched after the clip is set up but before either request, so
        // both uploads meet the closed port.
        String storage = closeServer();
        try {
            manager.requestPosting(list, "lost", "");
            // A separate FileVideoUploadManager sends its own failure action, independent of the
            // posting's.
            new FileVideoUploadManager(app).requestUpdateVideo(clip, false);
            settleFailure(actions, "ACTION_POSTING_FAILED");
            settleFailure(actions, "ACTION_UPDATE_VIDEO_FAILED");
        } finally {
            System.setProperty("dormefen.server", storage);
        }
        // Only the posting manager has the recording callback, so the video update's failure adds
        // no entry here.
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof Exception);
        assertTrue(server.store.posts.isEmpty());
        assertEquals(1, Collections.frequency(actions, "ACTION_POSTING_FAILED"));
        assertEquals(1, Collections.frequency(actions, "ACTION_UPDATE_VIDEO_FAILED"));
        assertTrue(!actions.contains("ACTION_POSTING_COMPLETED"));
    }

    @Test
    public void missingFileOrFailedConvertFailsThePostingOnce() throws Exception {
        ArrayList<GalleryData> list = new ArrayList<>();
        // The file is never created in the cache directory, so the posting fails before any
        // upload.
        list.add(item(new File(app.getCacheDir(), "deleted.jpg"), 1, 300, 200));
        manager.requestPosting(list, "gone", "");
        settleFailure(actions, "ACTION_POSTING_FAILED");
        // Only the start and the failure are broadcast; no completion follows.
        assertEquals(Arrays.asList("ACTION_POSTING_START", "ACTION_POSTING_FAILED"), actions);
        assertEquals(1, results.size());

        // the video reaches storage, and its conversion finds no server
        actions.clear();
        // The same list is reused with its single entry swapped for a video.
        list.set(0, item(media.video("clip.mp4", 10000, 1920, 1080, 1, "Camera"), 3, 1920, 1080));
        manager.requestPosting(list, "unconverted", "");
        // The server is closed only after requestPosting has been issued, so the upload itself can
        // still reach storage.
        String storage = closeServer();
        try {
            settleFailure(actions, "ACTION_POSTING_FAILED");
        } finally {
            System.setProperty("dormefen.server", storage);
        }
        assertEquals(Arrays.asList("ACTION_POSTING_START", "ACTION_POSTING_FAILED"), actions);
        // The count includes the first failure, so it is two in total: one for each posting.
        assertEquals(2, results.size());
        assertTrue(server.store.posts.isEmpty());
    }
}

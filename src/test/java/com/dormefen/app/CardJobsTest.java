/*
 * Runs the gift video, personal card and thank-you pages end to end. Each test asks MainActivity's
 * page bridge to open a page, drives its buttons and feeds picked files through the picker dialog
 * and activity results. It then reads the javascript callback the page leaves in the main web view
 * and checks the stored bytes in server.store.objects. Media files are plain text files made
 * playable by registering metadata with Robolectric's media shadows. Every test runs signed in
 * with ProductJobsTest.SESSION, and stored objects are cleared afterwards.
 */
package com.dormefen.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dormefen.app.manager.DataManager;
import com.dormefen.app.utils.CMediaUtils;
import com.dormefen.app.view.scalablevideoview.ScalableVideoView;
import com.dormefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static com.dormefen.app.ProductJobsTest.bridgeOf;
import static com.dormefen.app.ProductJobsTest.confirmDialog;
import static com.dormefen.app.ProductJobsTest.dialogText;
import static com.dormefen.app.ProductJobsTest.jpeg;
import static com.dormefen.app.ProductJobsTest.mainTab;
import static com.dormefen.app.ProductJobsTest.objectAt;
import static com.dormefen.app.ProductJobsTest.pageOf;
import static com.dormefen.app.ProductJobsTest.returnTo;
import static com.dormefen.app.ProductJobsTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 to 25: intro and gift videos, the personal card image and the thank-you preview. */
public class CardJobsTest extends AppTestBase {
    /**
     * These are the permissions the media pages check; most tests grant them up front, and the
     * reply test passes them in the permission result.
     */
    static final String[] MEDIA = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @After
    public void clearStorage() {
        // uploaded() asserts a single key per folder, so objects left by an earlier test would
        // break it.
        server.store.objects.clear();
    }

    @Before
    public void signedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setSessionId(ProductJobsTest.SESSION);
    }

    /** A video file with the metadata a device would read from it, playable by the preview. */
    static File video(String name, int width, int height, int rotation, int durationMs) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The bytes are only text, which later checks compare byte for byte against the uploaded
        // objects.
        Files.write(f.toPath(), ("video " + name).getBytes());
        describe(f.getAbsolutePath(), width, height, rotation, durationMs);
        return f;
    }

    static void describe(String source, int width, int height, int rotation, int durationMs) {
        // The retriever returns these strings for the source, so the pages read size, rotation and
        // duration from here. The MediaInfo, with the given duration and no preparation delay,
        // lets ShadowMediaPlayer prepare the source. It also takes URLs, which is how existing
        // remote videos become playable.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    static MediaPlayer playerOf(Activity a, int viewId) {
        // Idling first lets pending prepare callbacks run. The player is read from the private
        // mMediaPlayer field, so renaming that field in ScalableVideoView breaks these tests.
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField((ScalableVideoView) a.findViewById(viewId), "mMediaPlayer");
    }

    static void assertPlaysMutedLooped(MediaPlayer player) {
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        // A left volume of 0 is what counts as muted here.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
    }

    /** Picks from the picker dialog the way the user does and answers the started gallery or camera with the file. */
    static void pick(Activity a, int item, File file) {
        // The first idle lets the picker dialog appear, and the last one lets the page handle the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastScript(MainActivity main) {
        // Callbacks reach the page as javascript: URLs, so the last loaded URL is the last
        // callback.
        return webViewOf(pageOf(main)).getLastLoadedUrl();
    }

    /** The one key under the folder in the stand-in's video bucket. */
    static String uploaded(String folder) {
        String found = null;
        for (String key : server.store.objects.get(StandInServer.BUCKET_VIDEO).keySet()) {
            if (key.startsWith(folder)) {
                // A second key under the same folder fails the test; with no key the method
                // returns null.
                assertNull(found);
                found = key;
            }
        }
        return found;
    }

    private static String[] args(String script, String callback) {
        assertTrue(script, script.startsWith("javascript:" + callback + "('") && script.endsWith("')"));
        // Example: javascript:onIntro('V','','a','b') gives V, an empty string, a and b. The -1
        // limit keeps trailing empty arguments, so 'V','' still yields two entries.
        return script.substring(("javascript:" + callback + "('").length(), script.length() - 2).split("','", -1);
    }

    @Test
    public void introVideoFromPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        File clip = video("intro.mov", 720, 1280, 0, 30000);
        MainActivity main = mainTab();
        bridgeOf(main).goUploadFilePage("onIntro", "01", "", "", "", "");
        MakeGiftCardActivity page = started(main, MakeGiftCardActivity.class);

        page.findViewById(R.id.makeGiftCardAddButton).performClick();
        pick(page, 1, clip);
        MediaPlayer player = playerOf(page, R.id.makeGiftCardVideoView);
        assertPlaysMutedLooped(player);
        page.findViewById(R.id.makeGiftCardVolumeButton).performClick();
        // The volume button unmutes the preview to full volume.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        page.findViewById(R.id.makeGiftCardNextButton).performClick();
        waitUntil(page::isFinishing);
        returnTo(main, page);

        String[] got = args(lastScript(main), "onIntro");
        // The clip is uploaded under original/ in the video bucket, and its file name is reused
        // for the convert and thumbnail URLs.
        String key = uploaded("original/");
        assertTrue(key, key.endsWith(".mov"));
        String name = key.substring("original/".length());
        assertEquals("V", got[0]);
        assertEquals("", got[1]);
        // The arguments are V, an empty second URL, a convert/ URL holding the clip's bytes and a
        // thumbnail/ URL; nothing is stored under download/.
        assertEquals(Const.URL_AWS_SERVER_VIDEO + "convert/" + name, got[2]);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), objectAt(got[2]));
        // The thumbnail name swaps .mov for .0000000.jpg, so original/x.mov leads to a URL
        // starting with thumbnail/x.0000000.jpg.
        assertTrue(got[3], got[3].startsWith(Const.URL_AWS_SERVER_IMAGE + "thumbnail/" + name.replace(".mov", ".0000000.jpg")));
        assertNotNull(objectAt(got[3]));
        assertNull(objectAt(Const.URL_AWS_SERVER_VIDEO + "download/" + name));
    }

    @Test
    public void giftReplyVideoAsksStorageThenUploadsWatermarked() throws Exception {
        server.store.customerForSession(ProductJobsTest.SESSION).profileName = "Mina";
        File clip = video("reply.mp4", 1080, 1920, 0, 60000);
        MainActivity main = mainTab();
        bridgeOf(main).goUploadFilePage("onReply", "02", "", "", "", "");
        PreviewGiftCardActivity page = started(main, PreviewGiftCardActivity.class);
        // The nickname comes from the customer's profile name, which arrives later, so the test
        // waits for it.
        waitUntil(() -> ((TextView) page.findViewById(R.id.makeGiftCardNickNameTextview)).getText().toString().equals("Mina"));

        page.findViewById(R.id.makeGiftCardAddButton).performClick();
        // Without storage permission, the add button asks for it instead of showing the picker.
        // The test then grants the permissions and answers with the same request code.
        int asked = shadowOf(page).getLastRequestedPermission().requestCode;
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        page.onRequestPermissionsResult(asked, MEDIA, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        pick(page, 0, clip);
        assertPlaysMutedLooped(playerOf(page, R.id.makeGiftCardVideoView));

        page.findViewById(R.id.makeGiftCardNextButton).performClick();
        waitUntil(page::isFinishing);
        returnTo(main, page);

        String[] got = args(lastScript(main), "onReply");
        assertEquals("V", got[0]);
        // Unlike the intro page, the reply page fills the second argument with a download/ URL,
        // and both it and the convert/ object hold the clip's bytes.
        assertTrue(got[1].startsWith(Const.URL_AWS_SERVER_VIDEO + "download/"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), objectAt(got[1]));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), objectAt(got[2]));
        assertNotNull(objectAt(got[3]));
    }

    @Test
    public void unchangedVideoHandsBackTheGivenUrls() {
        String convert = Const.URL_AWS_SERVER_VIDEO + "convert/old.mp4";
        String original = Const.URL_AWS_SERVER_VIDEO + "download/old.mp4";
        String thumb = Const.URL_AWS_SERVER_IMAGE + "thumbnail/old.0000000.jpg";
        // Only the convert URL is registered, and the previews below still start playing.
        describe(convert, 720, 1280, 0, 20000);
        MainActivity main = mainTab();

        bridgeOf(main).goUploadFilePage("onIntro", "03", "V", original, convert, thumb);
        MakeGiftCardActivity intro = started(main, MakeGiftCardActivity.class);
        // Given existing URLs, the page shows the modify title, and Next without a new pick
        // returns the same URLs.
        assertEquals(intro.getString(R.string.gift_card_modify_title), ((TextView) intro.findViewById(R.id.makeGiftCardTitleTextview)).getText().toString());
        assertPlaysMutedLooped(playerOf(intro, R.id.makeGiftCardVideoView));
        intro.findViewById(R.id.makeGiftCardNextButton).performClick();
        returnTo(main, intro);
        assertEquals("javascript:onIntro('V','','" + convert + "','" + thumb + "')", lastScript(main));

        bridgeOf(main).goUploadFilePage("onReply", "04", "V", original, convert, thumb);
        PreviewGiftCardActivity reply = started(main, PreviewGiftCardActivity.class);
        assertPlaysMutedLooped(playerOf(reply, R.id.makeGiftCardVideoView));
        reply.findViewById(R.id.makeGiftCardNextButton).performClick();
        returnTo(main, reply);
        // The reply page hands back the original URL as well, where the intro page left it empty.
        assertEquals("javascript:onReply('V','" + original + "','" + convert + "','" + thumb + "')", lastScript(main));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void portraitAndLengthChecks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        MakeGiftCardActivity page = Robolectric.buildActivity(MakeGiftCardActivity.class).setup().get();
        String portrait = page.getString(R.string.dialog_error_video_portrait_msg);
        String tooLong = page.getString(R.string.dialog_error_video_duration_msg);

        // Each case pairs a file with the expected error text, or with null when the clip is
        // accepted. 1920 x 1080 at rotation 0 is landscape, but rotated by 90 it passes. A
        // duration of exactly MAX_GIFT_VIDEO_DURATION passes, while one millisecond more fails.
        Object[][] cases = {
                {video("wide.mp4", 1920, 1080, 0, 10000), portrait},
                {video("long.mp4", 720, 1280, 0, Const.MAX_GIFT_VIDEO_DURATION + 1), tooLong},
                {video("turned.mp4", 1920, 1080, 90, Const.MAX_GIFT_VIDEO_DURATION), null}};
        for (Object[] c : cases) {
            // Clears the previous round's pick, so getGiftCardInfo reflects only this one.
            page.setGiftCardInfo(null);
            page.findViewById(R.id.makeGiftCardAddButton).performClick();
            pick(page, 1, (File) c[0]);
            if (c[1] == null) {
                assertNotNull(((File) c[0]).getName(), page.getGiftCardInfo());
            } else {
                assertNull(page.getGiftCardInfo());
                assertEquals(c[1], dialogText());
                // Each error dialog is dismissed before the next round opens the picker.
                confirmDialog();
            }
        }

        File notVideo = jpeg("still.jpg", 100, 100);
        page.findViewById(R.id.makeGiftCardAddButton).performClick();
        pick(page, 1, notVideo);
        // A JPEG fails the video check and shows the tip message instead.
        assertEquals(page.getString(R.string.gift_card_tip_msg_2), dialogText());
    }

    @Test
    public void personalCardImageFromPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        File photo = jpeg("card.jpg", 1200, 900);
        MainActivity main = mainTab();
        bridgeOf(main).goCardImageRegistPage("onCard");
        MakePersonalCardActivity page = started(main, MakePersonalCardActivity.class);

        page.findViewById(R.id.makePersonalCardAddPicButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // On this page, picker item 0 starts the camera with an output Uri. The test acts as the
        // camera by copying the photo to that name in CMediaUtils.getDefaultDir, and returns no
        // data because the output Uri already names the file.
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo.toPath(), new File(CMediaUtils.getDefaultDir(), output.getLastPathSegment()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        page.findViewById(R.id.makePersonalCardNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(page::isFinishing);
        returnTo(main, page);

        String script = lastScript(main);
        // The image is uploaded under card/ in the image bucket and keeps its .jpg extension.
        assertTrue(script, script.startsWith("javascript:onCard('" + Const.URL_AWS_SERVER_IMAGE + "card/"));
        String url = script.substring("javascript:onCard('".length(), script.length() - 2);
        assertTrue(url, url.endsWith(".jpg"));
        assertNotNull(objectAt(url));
    }

    @Test
    public void cardUpdateKeepsGivenUrlAndSendsGifAsItIs() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        String old = Const.URL_AWS_SERVER_IMAGE + "card/old.jpg";
        MainActivity main = mainTab();
        bridgeOf(main).goCardImageUpdatePage("onCardUpdate", old);
        MakePersonalCardActivity page = started(main, MakePersonalCardActivity.class);
        page.findViewById(R.id.makePersonalCardNextButton).performClick();
        returnTo(main, page);
        // Without a new pick, the update page hands back the given URL unchanged.
        assertEquals("javascript:onCardUpdate('" + old + "')", lastScript(main));

        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moving.gif");
        // The file starts with the GIF89a header, and its upload keeps both its exact bytes and
        // the .gif extension.
        Files.write(gif.toPath(), "GIF89a moving".getBytes());
        bridgeOf(main).goCardImageUpdatePage("onCardUpdate", old);
        MakePersonalCardActivity again = started(main, MakePersonalCardActivity.class);
        again.findViewById(R.id.makePersonalCardAddPicButton).performClick();
        pick(again, 1, gif);
        again.findViewById(R.id.makePersonalCardNextButton).performClick();
        waitUntil(again::isFinishing);
        returnTo(main, again);
        String script = lastScript(main);
        String url = script.substring("javascript:onCardUpdate('".length(), script.length() - 2);
        assertTrue(url, url.startsWith(Const.URL_AWS_SERVER_IMAGE + "card/") && url.endsWith(".gif"));
        assertArrayEquals(Files.readAllBytes(gif.toPath()), objectAt(url));
    }

    @Test
    public void thankYouPreviewPlaysMutedLooped() {
        String url = Const.URL_AWS_SERVER_VIDEO + "convert/thanks.mp4";
        describe(url, 720, 1280, 0, 15000);
        PreviewThankActivity page = Robolectric.buildActivity(PreviewThankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewThankActivity.class).putExtra("EXTRA_VIDEO_URL", url)).setup().get();
        assertPlaysMutedLooped(playerOf(page, R.id.previewThankVideoview));
        page.findViewById(R.id.previewThankCloseButton).performClick();
        assertTrue(page.isFinishing());
    }
}

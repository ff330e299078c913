package com.dormefen.app.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dormefen.app.AddInfo3ProfileActivity;
import com.dormefen.app.Const;
import com.dormefen.app.EditActivity;
import com.dormefen.app.LoginActivity;
import com.dormefen.app.MainProfileActivity;
import com.dormefen.app.PreviewThankActivity;
import com.dormefen.app.R;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.utils.CMediaUtils;
import com.dormefen.app.view.dialog.ActivityScoreDialog;
import com.dormefen.app.view.scalablevideoview.ScalableVideoView;
import com.dormefen.app.webview.WebViewBridge;
import com.dormefen.app.webview.WebviewFragment;
import com.dormefen.standin.StandInServer;
import com.dormefen.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.time.Duration;

import javax.imageio.ImageIO;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the profile screen in add mode (from the page) and in change mode (from the main tabs). */
public class ProfileTest extends AccountTestBase {

    /**
     * Runs before every test, so any storage or camera permission check in the screens sees the
     * permission granted.
     */
    @Before
    public void grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Writes a real, decodable JPEG under external storage so that a picker result can point at
     * it; the one red pixel in the centre, for example (200,150) on a 400x300 image, keeps the
     * picture from being all black.
     */
    static File image(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        img.setRGB(width / 2, height / 2, 0xff0000);
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /**
     * setText runs the field's input filters and text watchers, which is what lets the counter
     * test check both the length cap and the counter label through this helper.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks item `which` of the camera/gallery chooser that the button opens. */
    private static ShadowActivity.IntentForResult pick(Activity activity, int button, int which) {
        // The click must open an AlertDialog list; in these tests item 0 leads to the camera
        // (request 10005) and item 1 to the gallery (request 10004).
        activity.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        // Takes the started-for-result intent off the shadow's queue, so later calls see only
        // activities started after this one.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** EditActivity shows the image and its "next" crops it and hands the crop back. */
    private void crop(Activity caller) {
        // Must follow a picker result at once, because it expects the next started-for-result
        // intent to be the edit screen.
        ShadowActivity.IntentForResult edit = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
        EditActivity editor = open(EditActivity.class, edit.intent);
        // The 500 ms idle lets the editor load the image before next is pressed; the 100 ms idle
        // after the click lets it set its result and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        editor.findViewById(R.id.addInfoNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(editor.isFinishing());
        // Forwards the editor's own result code and intent to the caller, as onActivityResult
        // would see them.
        shadowOf(caller).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void addModeFromPageSavesProfileWithThePickedPhotoAndCallsPageBack() throws Exception {
        // The nanoTime suffix gives a fresh session and therefore a second customer whose id
        // differs from the test's own, as a recommender must.
        Store.Customer recommender = server.store.customerForSession("recommender-" + System.nanoTime());
        // Seeds a social photo URL; in this test the picked and cropped photo must replace it.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setProfileImgUrl(server.baseUrl() + "social/me.jpg");
        LoginActivity login = startLogin();
        WebView webView = login.findViewById(R.id.loginWebview);
        ((WebViewBridge) webViewOf(webView).getJavascriptInterface("DormefenBridge")).goSetProfilePage("cbProfile");
        // The bridge call is expected to start the profile screen for a result from the login
        // activity; that intent also opens the screen under test.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();

        AddInfo3ProfileActivity activity = open(AddInfo3ProfileActivity.class, started.intent);
        // In add mode the nickname starts as the customer id, so seeing it shows that the screen
        // has loaded the customer.
        waitUntil(() -> text(activity, R.id.inputProfileNicknameEdittext).equals(customer.customerId));
        // Waits until the recommend title mentions 50, the same figure that the score dialog below
        // shows.
        waitUntil(() -> text(activity, R.id.inputProfileRecommendTitle2Textview).contains("50"));
        type(activity, R.id.inputProfileNicknameEdittext, "Nick");
        type(activity, R.id.inputProfileIntroductionEdittext, "About me");
        type(activity, R.id.inputProfileShootingEdittext, "Shoot me");

        ShadowActivity.IntentForResult gallery = pick(activity, R.id.inputProfileAddUserPicButton, 1);
        assertEquals(10004, gallery.requestCode);
        // The gallery answers with the picked file as a file URI in the intent's data.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("me.jpg", 400, 300))));
        crop(activity);

        type(activity, R.id.inputProfileRecommendEdittext, recommender.customerId);
        activity.findViewById(R.id.inputProfileCheckRecommendButton).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ActivityScoreDialog);
        // msg2 is formatted with "50", so the dialog text must hold the same figure as the title.
        assertEquals(activity.getString(R.string.dialog_activity_score_msg2, "50"), dialogText(R.id.dialogActivityScoreTextview));

        // Add mode submits with inputProfileNextButton; change mode uses addInfoNext.
        activity.findViewById(R.id.inputProfileNextButton).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Nick", customer.profileName);
        assertEquals("About me", customer.introduction);
        assertEquals("Shoot me", customer.shootingMessage);
        assertEquals(recommender.customerId, customer.recommendId);
        String prefix = server.baseUrl() + StandInServer.BUCKET_IMAGE + "/";
        assertTrue(customer.profileImageUrl, customer.profileImageUrl.startsWith(prefix + "profile/"));
        // Strips the bucket prefix to get the object key, then checks that the uploaded bytes are
        // really in the store.
        assertTrue(server.store.getObject(StandInServer.BUCKET_IMAGE, customer.profileImageUrl.substring(prefix.length())).length > 0);

        // Handing RESULT_OK back to the login screen must make it call the page callback named in
        // goSetProfilePage.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:cbProfile()", webViewOf(webView).getLastLoadedUrl());
    }

    @Test
    public void changeModeFromMainTabsUploadsBackgroundAndThankYouVideo() throws Exception {
        // Set before the screen opens, so the screen shows these values and "01" is the starting
        // card type.
        customer.profileName = "Old";
        customer.cardThankType = "01";
        customer.cardThankMessage = "Thanks";
        MainProfileActivity main = open(MainProfileActivity.class);
        WebviewFragment page = (WebviewFragment) main.getFmStack().peek();
        // Puts the profile URL in the page history, so the page counts as showing the profile when
        // the result comes back.
        webViewOf(page.getWebView()).pushEntryToHistory(Const.URL_PROFILE);
        page.getWebViewBridge().goSetProfilePage("cbProfile");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        AddInfo3ProfileActivity activity = open(AddInfo3ProfileActivity.class, started.intent);
        waitUntil(() -> text(activity, R.id.inputProfileNicknameEdittext).equals("Old"));
        assertEquals("Thanks", text(activity, R.id.inputProfileThankyouCardEdittext));
        type(activity, R.id.inputProfileNicknameEdittext, "New");

        ShadowActivity.IntentForResult camera = pick(activity, R.id.inputProfileChangeUserBgButton, 0);
        assertEquals(10005, camera.requestCode);
        // The camera intent carries its output URI; the screen reads the photo from there, since
        // the camera result below has no data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes where the provider's path "dormefen" (DCIM/dormefen/) points
        Files.copy(image("bg.jpg", 800, 600).toPath(), new File(CMediaUtils.getDefaultDir(), output.getLastPathSegment()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Null data, as a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        File video = new File(Environment.getExternalStorageDirectory(), "thanks.mp4");
        // Eight bytes that begin an MP4 "ftyp" box, so the file is only a header and not a
        // playable video.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Registers a 10000 ms (10 s) duration for this path, so the screen's duration check can
        // read it through the retriever shadow.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), METADATA_KEY_DURATION, "10000");
        // Radio button 2 selects the video card, which ends up saved as type "02".
        activity.findViewById(R.id.inputProfileThankyouRadioButton2).performClick();
        ShadowActivity.IntentForResult gallery = pick(activity, R.id.inputProfileThankyouVideoPlusLayout, 1);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        activity.findViewById(R.id.inputProfileThankyouVideoPlayButton).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewThankActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(video.getPath(), preview.getStringExtra("EXTRA_VIDEO_URL"));
        // ShadowMediaPlayer needs media info for the path before it can prepare; 10000 ms duration
        // and 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        PreviewThankActivity player = open(PreviewThankActivity.class, preview);
        // Idling runs the preparation, so the view can report that it is playing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ScalableVideoView) player.findViewById(R.id.previewThankVideoview)).isPlaying());

        // Change mode submits with addInfoNext rather than the add-mode next button.
        activity.findViewById(R.id.addInfoNext).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("New", customer.profileName);
        String images = server.baseUrl() + StandInServer.BUCKET_IMAGE + "/";
        String videos = server.baseUrl() + StandInServer.BUCKET_VIDEO + "/";
        // The background photo is saved as mainImageUrl, not profileImageUrl, under the image
        // bucket's profile/ folder.
        assertTrue(customer.mainImageUrl, customer.mainImageUrl.startsWith(images + "profile/"));
        assertTrue(server.store.getObject(StandInServer.BUCKET_IMAGE, customer.mainImageUrl.substring(images.length())).length > 0);
        assertEquals("02", customer.cardThankType);
        // The video URL points at convert/, yet the bytes stored under that key match the local
        // file exactly.
        assertTrue(customer.cardThankImageUrl, customer.cardThankImageUrl.startsWith(videos + "convert/"));
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                server.store.getObject(StandInServer.BUCKET_VIDEO, customer.cardThankImageUrl.substring(videos.length())));
        assertTrue(customer.cardThankThumbnailUrl, customer.cardThankThumbnailUrl.startsWith(images + "thumbnail/"));

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        // In change mode the result reloads the main page exactly once instead of calling a page
        // callback.
        assertEquals(1, webViewOf(page.getWebView()).getReloadInvocations());
    }

    /**
     * A null type leaves out the extra, which these tests use for change mode; "TYPE_PROFILE_ADD"
     * selects add mode.
     */
    private AddInfo3ProfileActivity openProfile(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddInfo3ProfileActivity.class);
        if (type != null) intent.putExtra("EXTRA_PROFILE_TYPE", type);
        AddInfo3ProfileActivity activity = open(AddInfo3ProfileActivity.class, intent);
        // Any id text longer than one character shows that the customer has loaded.
        waitUntil(() -> text(activity, R.id.inputProfileCustomerIdTextview).length() > 1);
        return activity;
    }

    private static String dialogText(int id) {
        // Reads from whichever dialog was shown last, so call it only after the expected dialog
        // has appeared.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static long originals() {
        // Counts the video bucket keys under original/; a bucket that does not exist yet counts as
        // 0.
        return server.store.objects.getOrDefault(StandInServer.BUCKET_VIDEO, java.util.Collections.emptyMap())
                .keySet().stream().filter(k -> k.startsWith("original/")).count();
    }

    @Test
    public void thankYouVideoIsUploadedOnceAndOnlyForTheVideoCard() throws Exception {
        // Starts from the text card, so the pass that returns to button 1 leaves the type at "01".
        customer.cardThankType = "01";
        File video = new File(Environment.getExternalStorageDirectory(), "once.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), METADATA_KEY_DURATION, "10000");
        // Baseline count, taken before either pass, of uploaded originals.
        long before = originals();
        // The first pass picks a video but switches back to the text card; the second keeps the
        // video card.
        for (boolean videoCard : new boolean[]{false, true}) {
            AddInfo3ProfileActivity activity = openProfile(null);
            activity.findViewById(R.id.inputProfileThankyouRadioButton2).performClick();
            ShadowActivity.IntentForResult gallery = pick(activity, R.id.inputProfileThankyouVideoPlusLayout, 1);
            shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
            // Chooses the text card after the video is already picked, so the picked video must
            // not be uploaded.
            if (!videoCard) activity.findViewById(R.id.inputProfileThankyouRadioButton1).performClick();
            activity.findViewById(R.id.addInfoNext).performClick();
            waitUntil(activity::isFinishing);
            // Two seconds of main-looper time let any late upload finish before the count is
            // taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(videoCard ? "02" : "01", customer.cardThankType);
            // Only the video-card pass adds exactly one original; for example, from a baseline of
            // 3 the count goes 3, then 4.
            assertEquals(videoCard ? before + 1 : before, originals());
            // No dialog, such as a progress dialog, may be left showing after the screen finishes.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            // Closes the screens from this pass, so the second pass starts with a fresh screen.
            closeScreens();
        }
    }

    @Test
    public void profilePhotoWhoseEditWasCancelledIsNotSent() throws Exception {
        String social = server.baseUrl() + "social/me.jpg";
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setProfileImgUrl(social);
        AddInfo3ProfileActivity add = openProfile("TYPE_PROFILE_ADD");
        ShadowActivity.IntentForResult gallery = pick(add, R.id.inputProfileAddUserPicButton, 1);
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("kept.jpg", 400, 300))));
        // Picking a photo starts the edit screen; cancelling it below must drop the picked photo.
        ShadowActivity.IntentForResult edit = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        add.findViewById(R.id.inputProfileNextButton).performClick();
        waitUntil(add::isFinishing);
        // The social photo URL seeded above stays, because the cancelled photo is never uploaded.
        assertEquals(social, customer.profileImageUrl);
    }

    @Test
    public void countersShowLengthAndTextStopsAtEachLimit() {
        AddInfo3ProfileActivity activity = openProfile(null);
        // Each row is {input, counter, limit}; the limits are 24, 50, 50 and 100 characters.
        int[][] fields = {
                {R.id.inputProfileNicknameEdittext, R.id.inputProfileNicknameTextview, 24},
                {R.id.inputProfileIntroductionEdittext, R.id.inputProfileIntroductionTextview, 50},
                {R.id.inputProfileShootingEdittext, R.id.inputProfileShootingTextview, 50},
                {R.id.inputProfileThankyouCardEdittext, R.id.inputProfileThankyouCardTextview, 100}};
        for (int[] field : fields) {
            type(activity, field[0], "abc");
            // The counter reads "(length/limit)"; for example, "abc" in the nickname field gives
            // "(3/24)".
            assertEquals("(3/" + field[2] + ")", text(activity, field[1]));
            // Builds limit+5 x's, for example 29 for the nickname, which the field's filter must
            // cut to 24, giving "(24/24)".
            type(activity, field[0], new String(new char[field[2] + 5]).replace('\0', 'x'));
            assertEquals(field[2], text(activity, field[0]).length());
            assertEquals("(" + field[2] + "/" + field[2] + ")", text(activity, field[1]));
        }
    }

    @Test
    public void recommenderMustBeAnotherExistingCustomerConfirmedBeforeSubmit() {
        AddInfo3ProfileActivity activity = openProfile("TYPE_PROFILE_ADD");
        // The customer's own id is rejected before any server reply, so the dialog is checked
        // without waiting.
        type(activity, R.id.inputProfileRecommendEdittext, customer.customerId);
        activity.findViewById(R.id.inputProfileCheckRecommendButton).performClick();
        assertEquals(activity.getString(R.string.dialog_input_profile_no_self_recommend_msg), dialogText(R.id.dialogContentTextview));

        type(activity, R.id.inputProfileRecommendEdittext, "dm999999");
        activity.findViewById(R.id.inputProfileCheckRecommendButton).performClick();
        // For an id the store doesn't know, the screen clears the field and shows the not-exist
        // dialog.
        waitUntil(() -> text(activity, R.id.inputProfileRecommendEdittext).isEmpty());
        assertEquals(activity.getString(R.string.dialog_activity_score_msg5), dialogText(R.id.dialogContentTextview));
        assertEquals(activity.getString(R.string.input_profile_not_exist_user_title), dialogText(R.id.dialogTitleTextview));

        // Typing the id again without confirming it leaves it unchecked, so the next button only
        // shows a toast.
        type(activity, R.id.inputProfileRecommendEdittext, "dm999999");
        activity.findViewById(R.id.inputProfileNextButton).performClick();
        assertEquals(activity.getString(R.string.input_profile_confirm_recommend_id), ShadowToast.getTextOfLatestToast());
        // The screen stays open and the profile name stays empty, because nothing was submitted.
        assertTrue(!activity.isFinishing() && customer.profileName.isEmpty());
    }

    @Test
    public void addModeSendsJoinInfoAndChangeModeSendsChangedInfo() {
        // A last join date 8 days back (8*24*3600*1000 = 691,200,000 ms), written as
        // yyyyMMddHHmmss.
        customer.lastJoinDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        String social = server.baseUrl() + "social/me.jpg";
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setProfileImgUrl(social);
        AddInfo3ProfileActivity add = openProfile("TYPE_PROFILE_ADD");
        assertEquals(customer.customerId, text(add, R.id.inputProfileNicknameEdittext));
        // With that join date, add mode hides both the recommend section and the thank-you card
        // section.
        assertEquals(View.GONE, add.findViewById(R.id.inputProfileRecommendLayout).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.inputProfileThankyouCardLayout).getVisibility());
        // Submitting without changes must still fill in defaults: the social photo, the default
        // shooting message and an empty card type.
        add.findViewById(R.id.inputProfileNextButton).performClick();
        waitUntil(add::isFinishing);
        assertEquals(social, customer.profileImageUrl);
        assertEquals(add.getString(R.string.input_profile_default_thankyou), customer.shootingMessage);
        assertEquals("", customer.cardThankType);

        // Change mode on the same customer shows the card section that add mode hid.
        AddInfo3ProfileActivity change = openProfile(null);
        waitUntil(() -> text(change, R.id.inputProfileNicknameEdittext).equals(customer.customerId));
        assertEquals(View.VISIBLE, change.findViewById(R.id.inputProfileThankyouCardLayout).getVisibility());
        type(change, R.id.inputProfileThankyouCardEdittext, "Much obliged");
        change.findViewById(R.id.addInfoNext).performClick();
        waitUntil(change::isFinishing);
        // A typed card message with no video saves as card type "01", and the profile photo is
        // unchanged.
        assertEquals("01", customer.cardThankType);
        assertEquals("Much obliged", customer.cardThankMessage);
        assertEquals(social, customer.profileImageUrl);
    }
}

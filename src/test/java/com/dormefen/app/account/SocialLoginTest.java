/*
 * Calls the login page's loginSocial bridge method for each provider and checks what comes back to
 * the page, or the failure dialog that shows instead. Fake accounts come from system properties
 * named after the provider code, holding id, email, name and an optional image URL. The login
 * helper drives each provider to its end: it idles, runs the separate sign-in screen that Facebook
 * and Google start, then waits for either a new page URL or a CommonDialog. A success answers with
 * a javascript: call to the named callback, passing type, email and id, and also stores the
 * profile image and the provider in DataManager.
 */
package com.dormefen.app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormefen.app.LoginActivity;
import com.dormefen.app.R;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.webview.WebViewBridge;
import com.kakao.auth.Session;
import com.twitter.sdk.android.core.TwitterCore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the page's loginSocial runs each provider's login to the page callback; failures show the dialog. */
public class SocialLoginTest extends AccountTestBase {
    /**
     * Provider codes used for both the property names and loginSocial's type argument.
     */
    private static final String[] TYPES = {"FA", "GO", "KA", "TW"};

    @After
    public void signOut() {
        for (String type : TYPES) System.clearProperty("dormefen.account." + type);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        // Closes the Kakao session as well, so a signed-in Kakao account does not carry into the
        // next test.
        Session.getCurrentSession().close();
    }

    private String login(LoginActivity activity, String type) throws Exception {
        WebView webView = activity.findViewById(R.id.loginWebview);
        WebViewBridge bridge = (WebViewBridge) webViewOf(webView).getJavascriptInterface("DormefenBridge");
        // The URL loaded before the call, used to notice that a new answer has arrived.
        String before = webViewOf(webView).getLastLoadedUrl();
        bridge.loginSocial("cb", type);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Facebook and Google sign in through a separate started screen, which must be run before
        // they can answer.
        if (type.equals("FA") || type.equals("GO")) runStartedScreen(activity);
        // The != compares references, so any newly loaded URL string counts as a change, even one
        // with equal text.
        waitUntil(() -> webViewOf(webView).getLastLoadedUrl() != before || ShadowDialog.getLatestDialog() instanceof com.dormefen.app.view.dialog.CommonDialog);
        return webViewOf(webView).getLastLoadedUrl();
    }

    @Test
    public void eachProviderHandsThePageTypeEmailAndId() throws Exception {
        String image = server.baseUrl() + "pic/";
        System.setProperty("dormefen.account.FA", "1001,fa@example.com,Fa User");
        // The fourth field, when given, becomes the stored profile image URL.
        System.setProperty("dormefen.account.GO", "1002,go@example.com,Go User," + image + "go.jpg");
        System.setProperty("dormefen.account.KA", "1003,ka@example.com,Ka User," + image + "ka.jpg");
        System.setProperty("dormefen.account.TW", "1004,tw@example.com,Tw User," + image + "tw.jpg");
        LoginActivity activity = startLogin();
        DataManager data = DataManager.getInstance(activity);

        assertEquals("javascript:cb('FA' ,'fa@example.com', '1001')", login(activity, "FA"));
        // Facebook has no image field here, so the image URL is built from its id, 1001.
        assertEquals("https://graph.facebook.com/1001/picture?type=large", data.getProfileImgUrl());
        assertEquals("javascript:cb('GO' ,'go@example.com', '1002')", login(activity, "GO"));
        assertEquals(image + "go.jpg", data.getProfileImgUrl());
        assertEquals("javascript:cb('KA' ,'ka@example.com', '1003')", login(activity, "KA"));
        assertEquals(image + "ka.jpg", data.getProfileImgUrl());
        assertEquals("javascript:cb('TW' ,'tw@example.com', '1004')", login(activity, "TW"));
        assertEquals(image + "tw.jpg", data.getProfileImgUrl());
        // The stored provider type and id are those of the last login, here Twitter.
        assertEquals("TW", data.getSnsType());
        assertEquals("1004", data.getSnsId());
    }

    @Test
    public void aLaterKakaoLoginAnswersOnlyItsOwnScreen() throws Exception {
        System.setProperty("dormefen.account.KA", "1003,ka@example.com,Ka User");
        LoginActivity first = startLogin();
        assertEquals("javascript:cb('KA' ,'ka@example.com', '1003')", login(first, "KA"));
        WebView firstPage = first.findViewById(R.id.loginWebview);
        // Blanking the first page lets the end of the test show that it gets no second answer.
        firstPage.loadUrl("about:blank");
        first.finish();

        // the account is still signed in: the session opens with it and the page is answered once
        WebView page = startLogin().findViewById(R.id.loginWebview);
        bridge(page).loginSocial("cb", "KA");
        String answer = "javascript:cb('KA' ,'ka@example.com', '1003')";
        // Runs one main-looper task at a time, for at most 100 tasks, stopping as soon as the
        // answer arrives, so no extra tasks run afterwards.
        for (int i = 0; i < 100 && !answer.equals(webViewOf(page).getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(answer, webViewOf(page).getLastLoadedUrl());
        page.loadUrl("about:blank");
        // After the page is blanked, no repeated answer overwrites it.
        assertEquals("about:blank", answer(page));
        // The finished first screen is not answered by the later login.
        assertEquals("about:blank", webViewOf(firstPage).getLastLoadedUrl());
    }

    @Test
    public void failedOrCancelledLoginShowsFailureDialog() throws Exception {
        LoginActivity activity = startLogin();
        Dialog previous = null;
        // No properties are set, so each provider's sign-in fails.
        for (String type : TYPES) {
            login(activity, type);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each failure must show a new dialog, not the one dismissed in the previous round.
            assertNotSame(type, previous, dialog);
            assertTrue(type, dialog.isShowing());
            assertEquals(activity.getString(R.string.dialog_error_failed_login),
                    ((TextView) dialog.findViewById(R.id.dialogContentTextview)).getText().toString());
            dialog.dismiss();
            previous = dialog;
        }

        // backing out of the Facebook login screen cancels
        System.setProperty("dormefen.account.FA", "1001,fa@example.com,Fa User");
        WebViewBridge bridge = (WebViewBridge) webViewOf(activity.findViewById(R.id.loginWebview)).getJavascriptInterface("DormefenBridge");
        bridge.loginSocial("cb", "FA");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED from the Facebook screen stands for the user backing out, and must also
        // show the failure dialog.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertNotSame(previous, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.dialog_error_failed_login),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContentTextview)).getText().toString());
    }
}

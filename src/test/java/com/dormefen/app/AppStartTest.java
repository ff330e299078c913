/*
 * Starts LoginActivity against the server and checks what the launcher screen does with the
 * answer. It either posts the main page with the bridge or shows a notice instead. resetNotice
 * turns the notice flag back off so later tests see the page.
 */
package com.dormefen.app;

import android.Manifest;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher screen asks api/common/initData and opens the main page with the bridge. */
public class AppStartTest extends AppTestBase {

    @After
    public void resetNotice() {
        server.store.app.mainNoticeYn = "N";
    }

    private LoginActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        return controller.get();
    }

    @Test
    public void launcherPostsMainPageWithBridge() {
        LoginActivity activity = start();
        WebView webView = activity.findViewById(R.id.loginWebview);
        waitUntil(() -> webViewOf(webView).postedUrl != null);

        // The app talks to the address AppTestBase sets as dormefen.server, so the post goes to
        // server.baseUrl() plus the main page path, with a body that begins DEVICE_INFO=.
        assertEquals(server.baseUrl() + Const.URL_MAIN_SUB, webViewOf(webView).postedUrl);
        assertTrue(new String(webViewOf(webView).postedData).startsWith("DEVICE_INFO="));
        assertNotNull(webViewOf(webView).getJavascriptInterface(Const.WEBVIEW_BRIDGE));
    }

    @Test
    public void noticeFlagShowsNoticeInsteadOfPage() {
        server.store.app.mainNoticeYn = "Y";
        server.store.app.noticeTitle = "Maintenance";
        server.store.app.noticeContents = "Back soon";
        LoginActivity activity = start();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Back soon", ((TextView) dialog.findViewById(R.id.dialogContentTextview)).getText().toString());
        // With the notice on, the page is never posted, so the shadow's postedUrl stays null.
        assertNull(webViewOf(activity.findViewById(R.id.loginWebview)).postedUrl);
    }
}

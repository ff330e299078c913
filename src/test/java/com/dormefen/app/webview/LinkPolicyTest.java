/*
 * Exercises the WebViewClient and WebChromeClient that MainActivity sets on its root page. mailto
 * and tel links go to system intents, while server, image and video URLs return false so the page
 * loads them itself. Other links go to an ACTION_VIEW intent, and gift download links go to
 * DownloadManager with a toast. Main-frame load errors, except a refused connection, blank the
 * page and show the network error dialog, whose confirm goes back. Page alert and confirm appear
 * as the app's dialog and report the button tapped.
 */
package com.dormefen.app.webview;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dormefen.app.Const;
import com.dormefen.app.MainActivity;
import com.dormefen.app.R;
import com.dormefen.app.ShellTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: where the pages' links go, the error dialog of a failed load, and the pages' alert and confirm. */
public class LinkPolicyTest extends ShellTestBase {

    @Test
    public void mailAndPhoneGoToTheSystemOwnPagesStayOtherLinksGoToTheBrowser() {
        WebView root = page(open(MainActivity.class));
        WebViewClient links = shadowOf(root).getWebViewClient();

        // A true return means the client took the URL itself. nextStarted then yields the intent
        // it started.
        assertTrue(links.shouldOverrideUrlLoading(root, "mailto:help@dormefen.example"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@dormefen.example", mail.getDataString());
        assertTrue(links.shouldOverrideUrlLoading(root, "tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());

        // A false return lets the WebView load the URL in place, and no intent is started for any
        // of these three.
        assertFalse(links.shouldOverrideUrlLoading(root, Const.URL_SERVER + "web/main/postDetail?POST_ID=3"));
        assertFalse(links.shouldOverrideUrlLoading(root, Const.URL_AWS_SERVER_IMAGE + "post/photo.jpg"));
        assertFalse(links.shouldOverrideUrlLoading(root, Const.URL_AWS_SERVER_VIDEO + "thumbnail/clip.0000000.jpg"));
        assertNull(nextStarted());

        assertTrue(links.shouldOverrideUrlLoading(root, "https://news.example.org/story"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example.org/story", browser.getDataString());

        // on a device with no mail, phone or store app the tap is taken and nothing opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(links.shouldOverrideUrlLoading(root, "mailto:help@dormefen.example"));
        assertTrue(links.shouldOverrideUrlLoading(root, "tel:0212345678"));
        assertTrue(links.shouldOverrideUrlLoading(root, "market://details?id=com.example.reader"));
        assertNull(nextStarted());
    }

    @Test
    public void giftVideoLinkGoesToTheDownloadManager() {
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);
        WebViewClient links = shadowOf(root).getWebViewClient();
        // Both storage permissions are granted up front, so the download goes ahead instead of
        // asking for permission.
        shadowOf(feed.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A video URL under "download/" with a query string; the whole URL, query included, must
        // reach the download request.
        String gift = Const.URL_AWS_SERVER_VIDEO + "download/gift.mp4?sid=7&pid=P3";

        assertTrue(links.shouldOverrideUrlLoading(root, gift));
        DownloadManager downloads = (DownloadManager) feed.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse(gift), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        // The toast is checked by its text, taken from the string resource.
        assertEquals(feed.getString(R.string.gift_card_downloading_start_msg), ShadowToast.getTextOfLatestToast());

        // A "convert/" video URL is not treated as a download: the page loads it and the request
        // count stays at one.
        assertFalse(links.shouldOverrideUrlLoading(root, Const.URL_AWS_SERVER_VIDEO + "convert/clip.mp4"));
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    private static WebResourceError error(int code, String description) {
        // A minimal WebResourceError that returns only the given code and description.
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        };
    }

    /**
     * The main-frame request for the feed URL. The error handler acts differently on it than on a
     * subresource request.
     */
    private static final WebResourceRequest MAIN_PAGE = request(true);

    private static WebResourceRequest request(boolean mainFrame) {
        // Only isForMainFrame depends on the argument; the URL, method and headers are fixed.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(Const.URL_FEED);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "POST";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void failedLoadShowsNetworkErrorOverABlankPageButARefusedConnectionDoesNot() {
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);
        WebViewClient client = shadowOf(root).getWebViewClient();
        // The last loaded URL is kept so the test can show that the subresource timeout below does
        // not reload or blank the page.
        String loaded = webViewOf(root).getLastLoadedUrl();

        // A refused connection on the main frame shows no dialog and does not blank the page.
        client.onReceivedError(root, MAIN_PAGE, error(WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED"));
        assertNull(ShadowDialog.getLatestDialog());
        // an image of the page that times out leaves the page as it is
        client.onReceivedError(root, request(false), error(WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(loaded, webViewOf(root).getLastLoadedUrl());

        // A main-frame timeout replaces the page with about:blank and shows the network error
        // dialog.
        client.onReceivedError(root, MAIN_PAGE, error(WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT"));
        assertEquals("about:blank", webViewOf(root).getLastLoadedUrl());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(feed.getString(R.string.network_error), ((TextView) shown.findViewById(R.id.dialogContentTextview)).getText().toString());
        // canGoBack is set to true so the confirm button's go-back shows up in the invocation
        // count.
        webViewOf(root).setCanGoBack(true);
        shown.findViewById(R.id.btnConfirm).performClick();
        assertEquals(1, webViewOf(root).getGoBackInvocations());
    }

    @Test
    public void pageAlertAndConfirmShowAsCommonDialog() {
        WebView root = page(open(MainActivity.class));
        WebChromeClient chrome = shadowOf(root).getWebChromeClient();

        // A JsResult whose receiver ignores the outcome; getResult reports whether confirm or
        // cancel was chosen.
        JsResult alert = new JsResult(r -> { });
        // A true return means the chrome client shows its own dialog in place of the WebView's
        // default.
        assertTrue(chrome.onJsAlert(root, Const.URL_FEED, "Saved", alert));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Saved", ((TextView) shown.findViewById(R.id.dialogContentTextview)).getText().toString());
        shown.findViewById(R.id.btnConfirm).performClick();
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(root, Const.URL_FEED, "Delete this post?", confirm));
        shown = ShadowDialog.getLatestDialog();
        assertEquals("Delete this post?", ((TextView) shown.findViewById(R.id.dialogContentTextview)).getText().toString());
        // Cancel on the confirm dialog must yield false.
        shown.findViewById(R.id.btnCancel).performClick();
        assertFalse(confirm.getResult());
    }
}

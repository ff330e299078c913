/*
 * Drives MainActivity and its sibling tab activities from the bottom bar, the back key and the
 * page bridge, then checks what each action leaves behind: the script evaluated in the root
 * WebView (read with answer()), the intent started next, the depth of the fragment stack and the
 * visibility of views. Each test opens a fresh tab screen with open() and takes its top page with
 * page(). Posting progress is driven by local broadcasts, and the main looper is idled so the
 * receivers run before views are checked.
 */
package com.dormefen.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;

import com.dormefen.app.manager.DataManager;
import com.dormefen.app.utils.PermissionUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the tab screens' bottom bar, back key, navigation bar and posting progress. */
public class MainTabsTest extends ShellTestBase {

    @Test
    public void bottomBarSwitchesTabsAndRetapGoesToRootOrTop() {
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);
        // Gives the root WebView a current entry of the feed URL before the tab is left.
        webViewOf(root).pushEntryToHistory(Const.URL_FEED);

        feed.findViewById(R.id.mainRankingButton).performClick();
        // Leaving a tab pauses its page; the script is compared as an exact string, so the quoting
        // and order of both arguments must stay as written.
        assertEquals("javascript:onPauseTab('0','1')", answer(root));
        Intent switched = nextStarted();
        assertEquals(MainRankingActivity.class.getName(), classOf(switched));
        // The flag is tested with a mask because other flags may also be set; reordering brings an
        // existing ranking screen forward instead of stacking a second one.
        assertTrue((switched.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals("javascript:onResumeTab('0','1')", answer(page(open(MainRankingActivity.class))));

        // With the feed as the current entry again and only the root fragment open, a retap of
        // Home scrolls the page to the top.
        webViewOf(root).pushEntryToHistory(Const.URL_FEED);
        feed.findViewById(R.id.mainHomeButton).performClick();
        assertEquals("javascript:scrollTop()", answer(root));

        // The popup stacks a second fragment, so the next Home retap pops back to the root and
        // resumes its tab instead of scrolling.
        bridge(root).showNavigationPopup("web/main/postDetail", "");
        assertEquals(2, feed.fmStack.size());
        feed.findViewById(R.id.mainHomeButton).performClick();
        assertEquals(1, feed.fmStack.size());
        assertEquals("javascript:onResumeTab('0','0')", answer(root));
    }

    @Test
    public void walletTabAsksForLocationFirstAndEachTabLoadsItsPage() {
        // With the flag set, the wallet button requests location first, and that request starts
        // the system permission intent before any tab switch.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setCheckLocationPermission(true);
        MainActivity feed = open(MainActivity.class);
        feed.findViewById(R.id.mainWalletButton).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(feed).getLastRequestedPermission();
        assertEquals(PermissionUtils.PERMISSIONS_LOCATION, asked.requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // Both permissions are denied, yet the wallet screen is still started, so the switch does
        // not wait for a grant.
        feed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(MainWalletActivity.class.getName(), classOf(nextStarted()));

        assertEquals(Const.URL_WALLET, webViewOf(page(open(MainWalletActivity.class))).postedUrl);
        assertEquals(Const.URL_PROFILE, webViewOf(page(open(MainProfileActivity.class))).postedUrl);
    }

    @Test
    public void backKeyClosesPopupThenGoesBackInPageThenPopsPageThenClosesApp() {
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);

        // The closeYn, closeScript and closeParam query values on the popup's history entry make
        // closing it call afterAdd('3') on the root page.
        String closing = "web/friend/add?closeYn=Y&closeScript=afterAdd&closeParam=3";
        bridge(root).showNavigationPopup(closing, "");
        webViewOf(page(feed)).pushEntryToHistory(Const.URL_SERVER + closing);
        feed.onBackPressed();
        assertEquals(1, feed.fmStack.size());
        assertEquals("javascript:afterAdd('3')", answer(root));

        bridge(root).showNavigationPopup("web/friend/list", "");
        WebView popup = page(feed);
        // While the popup page can go back, back navigates once inside it and keeps both
        // fragments.
        webViewOf(popup).setCanGoBack(true);
        feed.onBackPressed();
        assertEquals(1, webViewOf(popup).getGoBackInvocations());
        assertEquals(2, feed.fmStack.size());

        // Once it cannot go back, back pops the popup, and the root page is told through
        // onClosePopup().
        webViewOf(popup).setCanGoBack(false);
        feed.onBackPressed();
        assertEquals(1, feed.fmStack.size());
        assertEquals("javascript:onClosePopup()", answer(root));

        // With only the root fragment left, back finishes the activity.
        feed.onBackPressed();
        assertTrue(feed.isFinishing());
    }

    @Test
    public void naviHidePageAndBridgeCallsHideOrShowTheBottomBar() {
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);
        View bar = feed.findViewById(R.id.mainBottomNavigationLayout);

        String hidden = Const.URL_SERVER + "web/main/postDetail?naviHide=Y";
        webViewOf(root).pushEntryToHistory(hidden);
        // The client callback is called directly with the naviHide=Y URL, so the hide is checked
        // without loading a page.
        shadowOf(root).getWebViewClient().onPageStarted(root, hidden, null);
        assertEquals(View.GONE, bar.getVisibility());

        // Bridge calls change the bar afterwards in either direction, whatever the URL asked for.
        bridge(root).showNavigation();
        assertEquals(View.VISIBLE, bar.getVisibility());
        bridge(root).hideNavigation();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void addButtonOpensPickerAfterStoragePermissionUnlessAPostIsUploading() {
        MainActivity feed = open(MainActivity.class);
        feed.findViewById(R.id.mainAddButton).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(feed).getLastRequestedPermission();
        assertEquals(PermissionUtils.PERMISSIONS_READ_WRITE_EXTERNAL_STORAGE, asked.requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());

        // The permissions are granted in the shadow application as well as reported granted, so a
        // later check of held permissions also passes.
        shadowOf(feed.getApplication()).grantPermissions(asked.requestedPermissions);
        feed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(PickerActivity.class.getName(), classOf(nextStarted()));

        LocalBroadcastManager posting = LocalBroadcastManager.getInstance(feed);
        View progress = feed.findViewById(R.id.mainTopProgressbar);
        // Idling the main looper delivers the local broadcast before the progress bar is read.
        posting.sendBroadcast(new Intent(Const.ACTION_POSTING_START));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // While a post is uploading, the add button starts nothing.
        feed.findViewById(R.id.mainAddButton).performClick();
        assertNull(nextStarted());

        // A failed upload hides the progress bar and shows the failure toast.
        posting.sendBroadcast(new Intent(Const.ACTION_POSTING_FAILED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(feed.getString(R.string.dialog_error_failed_upload), ShadowToast.getTextOfLatestToast());

        // A completed post starts MainActivity again and shows the success toast.
        posting.sendBroadcast(new Intent(Const.ACTION_POSTING_COMPLETED));
        assertEquals(MainActivity.class.getName(), classOf(nextStarted()));
        assertEquals(feed.getString(R.string.post_info_success_posting), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Triggers the device check in three ways: through the login page's bridge, on return to the
 * foreground, and by calling sendDeviceAppCheck directly. Each test then asserts the screens
 * started, the dialogs shown and the device records the server kept. The @After method puts back
 * the session and the flags these tests change, so each test starts from the same store state. The
 * last test checks that building a CNetManager renews an old transaction id.
 */
package com.dormefen.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormefen.app.manager.DataManager;
import com.dormefen.app.network.CNetConst;
import com.dormefen.app.network.CNetManager;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.DeviceUtils;
import com.dormefen.standin.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: login completes through api/join/deviceAppCheck, which runs again on return to the foreground. */
public class AppCheckTest extends ShellTestBase {

    @After
    public void reset() {
        signIn("");
        server.store.app.forceUpdateYn = "N";
        server.store.devices.clear();
        server.store.expiredSessions.clear();
    }

    private static String deviceId() {
        return DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication());
    }

    private static void signIn(String session) {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setSessionId(session);
    }

    @Test
    public void goMainPageChecksDeviceThenOpensMainTabs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(LoginActivity.class);
        WebView page = login.findViewById(R.id.loginWebview);
        // Waiting for the page post makes sure the login page and its bridge exist before the
        // bridge is called.
        waitUntil(() -> webViewOf(page).postedUrl != null);

        bridge(page).setCustomerInfo("onSaved", "", "s-login-4", "en");
        bridge(page).goMainPage();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // MainRankingActivity starts first, and MainActivity only after 200 ms of main-looper
        // time.
        assertEquals(MainRankingActivity.class.getName(), classOf(nextStarted()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), classOf(nextStarted()));
        // The server's record for this device holds the session given to setCustomerInfo, so the
        // check ran with it.
        assertEquals("s-login-4", server.store.devices.get(deviceId()).sessionId);
    }

    @Test
    public void returnToForegroundRunsTheCheckAgain() {
        signIn("s-fore-4");
        ActivityController<MainActivity> feed = Robolectric.buildActivity(MainActivity.class).setup();
        feed.pause().stop();
        // No record exists before the restart, so the record awaited afterwards comes from the
        // return to the foreground.
        assertTrue(server.store.devices.isEmpty());

        feed.restart().resume();
        waitUntil(() -> server.store.devices.containsKey(deviceId()));
        assertEquals("s-fore-4", server.store.devices.get(deviceId()).sessionId);
        feed.pause().stop().destroy();
    }

    /**
     * getLatestDialog can still return a dialog from an earlier step, which is why the
     * device-change step calls ShadowDialog.reset first.
     */
    private static Dialog checkShowsDialog(BaseActivity screen) {
        screen.sendDeviceAppCheck();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkFlagsActAsRead() {
        signIn("s-flags-4");
        MainActivity feed = open(MainActivity.class);
        // Three flags are tested in turn on one session, and each is reset after its step: force
        // update, app lock, then a customer bound to another device.
        server.store.app.forceUpdateYn = "Y";
        server.store.app.newAppVersion = "9.9.9";
        server.store.app.updateUrl = "market://details?id=com.dormefen.app";
        feed.sendDeviceAppCheck();
        // A forced update finishes the screen and opens the update URL with ACTION_VIEW.
        waitUntil(feed::isFinishing);
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dormefen.app", market.getDataString());
        server.store.app.forceUpdateYn = "N";

        feed = open(MainActivity.class);
        // This is the record an earlier check in this test wrote for this device; setting its lock
        // flag makes the next check show the lock dialog.
        Store.Device device = server.store.devices.get(deviceId());
        device.appLockYn = "Y";
        Dialog lock = checkShowsDialog(feed);
        assertEquals(feed.getString(R.string.dialog_app_lock_msg), ((TextView) lock.findViewById(R.id.dialogContentTextview)).getText().toString());
        lock.findViewById(R.id.btnConfirm).performClick();
        assertTrue(feed.isFinishing());
        device.appLockYn = "N";

        feed = open(MainActivity.class);
        // The customer's stored device id no longer matches this device, so the check shows the
        // device-change message, and confirming starts the login screen.
        server.store.customerForSession("s-flags-4").deviceId = "another-phone";
        ShadowDialog.reset();
        Dialog moved = checkShowsDialog(feed);
        assertEquals(feed.getString(R.string.dialog_device_change_msg), ((TextView) moved.findViewById(R.id.dialogContentTextview)).getText().toString());
        moved.findViewById(R.id.btnConfirm).performClick();
        assertEquals(LoginActivity.class.getName(), classOf(nextStarted()));
    }

    @Test
    public void expiredSessionSendsResumedScreenBackToFirstPage() {
        signIn("s-gone-4");
        server.store.expiredSessions.add("s-gone-4");
        MainActivity feed = open(MainActivity.class);
        feed.sendDeviceAppCheck();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent first = nextStarted();
        assertEquals(LoginActivity.class.getName(), classOf(first));
        // The login screen is started with CLEAR_TOP set, and the resumed screen finishes.
        assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(feed.isFinishing());
    }

    @Test
    public void staleTransactionIdIsRenewedAndFreshOneKept() throws Exception {
        long now = System.currentTimeMillis();
        // A transaction id one minute old survives building a CNetManager.
        String fresh = CNetConst.TRANSACTION_ID_FORMAT.format(new Date(now - 60 * 1000));
        SeedCbcCipher.setInitValue(fresh);
        new CNetManager(RuntimeEnvironment.getApplication());
        assertEquals(fresh, SeedCbcCipher.getInitValue());

        String stale = CNetConst.TRANSACTION_ID_FORMAT.format(new Date(now - 31 * 60 * 1000));
        SeedCbcCipher.setInitValue(stale);
        new CNetManager(RuntimeEnvironment.getApplication());
        // A 31-minute-old id is replaced by one taken from the current clock, no earlier than a
        // second before the test began. The renewal limit therefore lies between these two ages.
        assertNotEquals(stale, SeedCbcCipher.getInitValue());
        assertTrue(CNetConst.TRANSACTION_ID_FORMAT.parse(SeedCbcCipher.getInitValue()).getTime() >= now - 1000);
    }
}

package com.dormefen.app.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dormefen.app.AppTestBase;
import com.dormefen.app.LoginActivity;
import com.dormefen.app.R;
import com.dormefen.app.manager.DataManager;
import com.dormefen.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * A customer signed in for each test (a session as the web server issues one), and the screens a test starts closed
 * after it: the upload managers' broadcasts are process-wide, so an earlier test's screen would otherwise answer a
 * later test's uploads.
 */
abstract class AccountTestBase extends AppTestBase {
    private final List<ActivityController<?>> screens = new ArrayList<>();
    protected Store.Customer customer;

    @Before
    public void signIn() {
        String session = getClass().getSimpleName() + "-" + System.nanoTime();
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setSessionId(session);
        customer = server.store.customerForSession(session);
    }

    /**
     * Keepers that outlive a test's app: the upload listeners, kept by transfer id while each app numbers its
     * transfers from 1, and the file provider's roots, while each app has its own storage directories.
     */
    @Before
    @After
    public void forgetProcessState() throws Exception {
        clear("com.amazonaws.mobileconnectors.s3.transferutility.TransferStatusUpdater", "LISTENERS");
        clear("android.support.v4.content.FileProvider", "sCache");
    }

    private static void clear(String type, String field) throws Exception {
        Field map = Class.forName(type).getDeclaredField(field);
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The launcher screen, once it has posted the first page with the bridge. */
    protected LoginActivity startLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = start(LoginActivity.class, null);
        WebView webView = activity.findViewById(R.id.loginWebview);
        waitUntil(() -> webViewOf(webView).postedUrl != null);
        return activity;
    }

    /** What the system does for a screen started for a result that belongs to another component (sign-in screens). */
    protected void runStartedScreen(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity screen = start(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent);
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}

package com.dormefen.app.account;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;

import com.dormefen.app.LoginActivity;
import com.dormefen.app.R;
import com.dormefen.app.ShellTestBase;
import com.dormefen.app.manager.DataManager;
import com.dormefen.standin.Store;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * A customer signed in for each test (a session as the web server issues one).
 */
abstract class AccountTestBase extends ShellTestBase {
    protected Store.Customer customer;

    @Before
    public void signIn() {
        String session = getClass().getSimpleName() + "-" + System.nanoTime();
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setSessionId(session);
        customer = server.store.customerForSession(session);
    }

    /** The launcher screen, once it has posted the first page with the bridge. */
    protected LoginActivity startLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = open(LoginActivity.class);
        WebView webView = activity.findViewById(R.id.loginWebview);
        waitUntil(() -> webViewOf(webView).postedUrl != null);
        return activity;
    }

    /** What the system does for a screen started for a result that belongs to another component (sign-in screens). */
    protected void runStartedScreen(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity screen = open(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent);
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}

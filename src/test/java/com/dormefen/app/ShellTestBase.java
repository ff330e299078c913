package com.dormefen.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dormefen.app.webview.WebViewBridge;
import com.dormefen.app.webview.WebviewFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the shell job tests: screens, a tab's top page and its bridge, started screens. */
public abstract class ShellTestBase extends AppTestBase {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Ends the screens a test opened, so their broadcast receivers don't outlive it. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        opened.clear();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The web view of the tab's top page. */
    protected static WebView page(MainBaseActivity tab) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((WebviewFragment) tab.fmStack.peek()).webView;
    }

    /** The page's bridge, as its scripts reach it. */
    protected static WebViewBridge bridge(WebView page) {
        return (WebViewBridge) webViewOf(page).getJavascriptInterface(Const.WEBVIEW_BRIDGE);
    }

    /** The last URL the app loaded into the page, once the main thread has run. */
    protected static String answer(WebView page) {
        shadowOf(Looper.getMainLooper()).idle();
        return webViewOf(page).getLastLoadedUrl();
    }

    protected static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String classOf(Intent intent) {
        return intent.getComponent().getClassName();
    }
}

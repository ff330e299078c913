package com.dormefen.app;

import android.os.Looper;
import android.webkit.WebView;

import com.dormefen.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one stand-in server on a free loopback port, which the settings
 * point the app at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PostingWebView.class)
public abstract class AppTestBase {
    public static final String SEED_KEY = "0123456789abcdef";
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            System.setProperty("dormefen.seedKey", SEED_KEY);
            server = StandInServer.start(0);
            System.setProperty("dormefen.server", server.baseUrl());
        }
    }

    /** Lets the main looper run (network answers are handed to it) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static PostingWebView webViewOf(WebView webView) {
        return Shadow.extract(webView);
    }

    /** Keeps what the app posts into a web view, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        public String postedUrl;
        public byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }
}

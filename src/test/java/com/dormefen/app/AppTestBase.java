package com.dormefen.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dormefen.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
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

    /**
     * Drops what static fields of libraries keep from earlier tests: the local broadcast manager with the
     * receivers of their screens, the file provider's roots in their storage folders, and the upload listeners
     * kept by transfer id (each app numbers its transfers from 1).
     */
    @Before
    public void dropLibraryStatics() throws ReflectiveOperationException {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((HashMap<?, ?>) roots.get(null)).clear();
        Field uploads = Class.forName("com.amazonaws.mobileconnectors.s3.transferutility.TransferStatusUpdater").getDeclaredField("LISTENERS");
        uploads.setAccessible(true);
        ((Map<?, ?>) uploads.get(null)).clear();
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

    /** A content provider of the device's data that only answers queries. */
    public abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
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

/*
 * Checks that a plain-text share goes to ShareActivity, and that a shared URL gets its page's Open
 * Graph title, description and image read into a Metadata. servePage starts a fresh HTTP server on
 * the loopback address before each test, and stopPage stops it afterwards. The server's handler
 * counts every request in fetches, so each test can tell whether the page was fetched and how
 * often.
 */
package com.dormefen.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dormefen.app.VO.Metadata;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 29: a text shared into the app; a URL has its page's metadata read with Jsoup. */
public class ShareTest extends AppTestBase {
    /**
     * Each og: value here is expected back exactly as written. The image URL is only text and is
     * never requested.
     */
    private static final String PAGE = "<html><head><meta property=\"og:title\" content=\"Spring sale\">"
            + "<meta property=\"og:description\" content=\"Half price\">"
            + "<meta property=\"og:image\" content=\"http://127.0.0.1/sale.jpg\"></head><body></body></html>";
    private HttpServer page;
    /**
     * The handler runs on the HttpServer's own dispatch thread while the test reads the count, so
     * an atomic counter is used.
     */
    private final AtomicInteger fetches = new AtomicInteger();
    private String url;

    @Before
    public void servePage() throws Exception {
        // Port 0 lets the system pick a free port, so runs never collide on a fixed port. A
        // backlog of 0 takes the system default.
        page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/sale", ex -> {
            fetches.incrementAndGet();
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            // The declared length is the exact UTF-8 byte count, so the client reads the whole
            // body and the exchange ends at close().
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        // The URL is built from the port actually bound, which is known only after create.
        url = "http://127.0.0.1:" + page.getAddress().getPort() + "/sale";
    }

    @After
    public void stopPage() {
        page.stop(0);
    }

    private static Intent shared(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private static ShareActivity share(String text) {
        return Robolectric.buildActivity(ShareActivity.class, shared(text)).setup().get();
    }

    @Test
    public void sharedUrlHasItsPageRead() {
        // Resolving the same intent through the package manager checks the manifest's routing
        // before the activity is built directly.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(shared(url), 0);
        assertEquals(ShareActivity.class.getName(), target.activityInfo.name);
        share(url);
        // The test polls instead of asserting right after setup.
        waitUntil(() -> fetches.get() == 1);
    }

    @Test
    public void metadataIsReadFromOgTagsAndPlainTextIsNotFetched() {
        // Plain text is shared at setup, so the final check that fetches is 1 shows that only the
        // getMetadataFromUrl call reached the server.
        ShareActivity activity = share("just some words");
        assertFalse(activity.isUrl("just some words"));
        assertTrue(activity.isUrl(url));

        Metadata metadata = activity.getMetadataFromUrl(url);
        // The test waits for the image URL to become non-empty before reading any field.
        waitUntil(() -> !metadata.getImageUrl().isEmpty());
        assertEquals(url, metadata.getUrl());
        assertEquals("Spring sale", metadata.getTitle());
        assertEquals("Half price", metadata.getDescription());
        assertEquals("http://127.0.0.1/sale.jpg", metadata.getImageUrl());
        assertEquals(1, fetches.get());
    }
}

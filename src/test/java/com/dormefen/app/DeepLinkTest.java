/*
 * Tests that links handled by SchemeActivity lead to login and leave their parameters in
 * DataManager, where a main page reads them once it loads. follow opens a link, checks that login
 * started and returns DataManager. clearLink empties the stored link data after each test so later
 * tests start without a pending link.
 */
package com.dormefen.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.dormefen.app.manager.DataManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a link opens the app at its first page; the first main page opens a card link's card, the feed a post link's page. */
public class DeepLinkTest extends ShellTestBase {

    @After
    public void clearLink() {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setUrlSchemeData("", "", "", "");
    }

    private DataManager follow(String link) {
        open(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(LoginActivity.class.getName(), classOf(nextStarted()));
        return DataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cardLinkOpensCardPopupOnFirstMainPage() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dormefen://card?CARD_ID=C-77&CUSTOMER_ID=dm100001&url=" + Uri.encode(server.baseUrl() + "web/card")));
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SchemeActivity.class.getName(), handler.activityInfo.name);

        // Only CUSTOMER_ID goes into the parameter JSON; the card id is kept apart.
        assertEquals("{\"CUSTOMER_ID\":\"dm100001\"}", follow(link.getDataString()).getParamJsonString());

        MainRankingActivity tab = open(MainRankingActivity.class);
        WebView page = page(tab);
        shadowOf(page).getWebViewClient().onPageFinished(page, Const.URL_RANKING);
        assertEquals("javascript:setTimeout(function() {commonCardPopup('C\\u002d77');}, 1000)", answer(page));
        assertEquals("the card opens once", "", DataManager.getInstance(tab).getParamCardId());
    }

    @Test
    public void postLinksOpenTheirPageOnceWithTheirId() {
        DataManager data = follow("dormefen://post?CUSTOMER_ID=dm100007&url=web%2Fcustomer%2FcustomerInfoView");
        assertEquals(Const.URL_SCHEME_POST, data.getPushType());
        assertEquals("{\"CUSTOMER_ID\":\"dm100007\"}", data.getParamJsonString());
        assertEquals("", data.getParamCardId());

        data = follow("dormefen://postDetail?POST_ID=31&url=web%2Fmain%2FpostDetail");
        assertEquals(Const.URL_SCHEME_POST_DETAIL, data.getPushType());
        assertEquals("{\"POST_ID\":\"31\"}", data.getParamJsonString());

        // The post-detail link makes the feed stack a second page that POSTs to the link's path
        // with POST_ID=31 at the end of the body; a feed opened later shows a single page.
        MainActivity feed = open(MainActivity.class);
        WebView post = page(feed);
        assertEquals(2, feed.fmStack.size());
        assertEquals(Const.URL_SERVER + "web/main/postDetail", webViewOf(post).postedUrl);
        assertTrue(new String(webViewOf(post).postedData).endsWith("&POST_ID=31"));
        assertEquals(1, open(MainActivity.class).fmStack.size());
    }
}

/*
 * Drives the post editing screen from the main tab's web page: setUp signs a session in, builds
 * MainActivity and finds its tab WebView, and each test calls a page bridge method as the page's
 * script would. opened() takes the intent the main tab started for a result and builds
 * PostUpdateActivity from it. closesWithOkAndPageReloads() then checks that the screen ends with
 * RESULT_OK and that handing that result back reloads the page once. The field started links these
 * two helpers, so opened() must run first. tearDown empties the server store's posts and products
 * and restores the customer's type, so each test starts from the same store.
 */
package com.dormefen.app;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dormefen.app.manager.DataManager;
import com.dormefen.app.view.PostFragment;
import com.dormefen.app.view.ProductListFragment;
import com.dormefen.app.webview.WebViewBridge;
import com.dormefen.app.webview.WebviewFragment;
import com.dormefen.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static com.dormefen.app.NewPostTest.row;
import static com.dormefen.app.NewPostTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: editing a post from the page; job 20: a reply post with a gift video from the page. */
public class PostUpdateTest extends AppTestBase {
    /**
     * Server-side record of the signed-in customer; tests change its customerType and tearDown
     * puts back "01".
     */
    Store.Customer me;
    MainActivity main;
    WebView feed;
    /**
     * Set by opened() and read by closesWithOkAndPageReloads(), which hands the result back
     * against this same intent.
     */
    ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        // The session id is stored before MainActivity is built, and the next line looks up the
        // server's customer with that same id, so me is the customer the app acts for.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setSessionId("issue6-editor");
        me = server.store.customerForSession("issue6-editor");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Assumes the top of the main fragment stack is a WebviewFragment; the cast fails
        // otherwise.
        feed = ((WebviewFragment) main.getFmStack().peek()).getView().findViewById(R.id.tabWebview);
    }

    @After
    public void tearDown() {
        server.store.posts.clear();
        server.store.products.clear();
        me.customerType = "01";
    }

    WebViewBridge bridge() {
        // Tests reach the same object the page's JavaScript sees under Const.WEBVIEW_BRIDGE and
        // call it directly.
        return (WebViewBridge) webViewOf(feed).getJavascriptInterface(Const.WEBVIEW_BRIDGE);
    }

    /** The screen the page opened, run until its PostFragment shows; the page's answer goes back to the main tabs. */
    PostUpdateActivity opened() {
        // Takes the next recorded start-for-result from the main activity, so each opened() call
        // must follow its own bridge call.
        started = shadowOf(main).getNextStartedActivityForResult();
        PostUpdateActivity screen = Robolectric.buildActivity(PostUpdateActivity.class, started.intent).setup().get();
        // Waits until a PostFragment is on top with its view built and exactly one photo loaded;
        // both tests give the screen one media item, a photo or a video.
        settle(() -> screen.getFmStack().peek() instanceof PostFragment && screen.getFmStack().peek().getView() != null
                && ((PostFragment) screen.getFmStack().peek()).getPhotoList().size() == 1);
        return screen;
    }

    void closesWithOkAndPageReloads(PostUpdateActivity screen) {
        settle(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Runs a second of the main looper's delayed work before counting reloads, so the assert
        // below counts only the reload caused by the returned result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int reloads = shadowOf(feed).getReloadInvocations();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(reloads + 1, shadowOf(feed).getReloadInvocations());
    }

    /**
     * Adds a product owned by me, under a fresh id, straight into the server store.
     */
    Store.Product product(String name) {
        Store.Product p = new Store.Product();
        p.customerId = me.customerId;
        p.PRODUCT_ID = server.store.newProductId();
        p.PRODUCT_NAME = name;
        server.store.products.put(p.PRODUCT_ID, p);
        return p;
    }

    @Test
    public void editedPostIsSavedAndPageReloads() {
        // tearDown sets this back after the test.
        me.customerType = "03";
        Store.Product mug = product("Mug");
        product("Cap");
        Store.Post post = new Store.Post();
        post.postId = server.store.newPostId();
        post.customerId = me.customerId;
        post.postType = "P";
        post.contents = "Old text";
        post.tags = Arrays.asList("old");
        post.productYn = "Y";
        // The post starts with the mug as its only product, at order "1".
        post.products.put(mug.PRODUCT_ID, "1");
        Store.Media photo = new Store.Media();
        photo.POST_TYPE = "P";
        photo.IMAGE_URL = Const.URL_AWS_SERVER_IMAGE + "post/x.jpg";
        post.media.add(photo);
        server.store.posts.put(post.postId, post);

        bridge().goUpdatePost(post.postId, "N");
        PostUpdateActivity screen = opened();
        View page = screen.getFmStack().peek().getView();
        EditText message = page.findViewById(R.id.postMsgEdittext);
        EditText tags = page.findViewById(R.id.postTagEdittext);
        assertEquals("Old text", message.getText().toString());
        // Tags load as "#tag " each, so the list ["old"] shows as "#old ".
        assertEquals("#old ", tags.getText().toString());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.postProductRecyclerView)).getAdapter().getItemCount());

        message.setText("New text");
        // On save this text becomes ["old", "sea"]: the # marks and spaces are dropped.
        tags.setText("#old sea ");
        page.findViewById(R.id.postProductButton).performClick();
        settle(() -> screen.getFmStack().peek() instanceof ProductListFragment && screen.getFmStack().peek().getView() != null);
        RecyclerView products = screen.getFmStack().peek().getView().findViewById(R.id.productListRecyclerview);
        settle(() -> products.getAdapter().getItemCount() == 2);
        // Kept so the checks below can show that the post's products become just this one at order
        // "1": the mug is dropped, not kept beside it.
        String chosen = ((ProductListFragment) screen.getFmStack().peek()).getProductLists().get(0).getPRODUCT_ID();
        row(products, 0).itemView.findViewById(R.id.itemProductListLayout).performClick();
        // The product list's next button returns to the post page, whose view captured above is
        // then used for the final next.
        screen.getFmStack().peek().getView().findViewById(R.id.addInfoNext).performClick();
        settle(() -> screen.getFmStack().peek() instanceof PostFragment);
        page.findViewById(R.id.addInfoNext).performClick();

        closesWithOkAndPageReloads(screen);
        assertEquals("New text", post.contents);
        assertEquals(Arrays.asList("old", "sea"), post.tags);
        assertEquals(Collections.singletonMap(chosen, "1"), post.products);
        assertTrue(!chosen.equals(mug.PRODUCT_ID));
    }

    @Test
    public void replyWithGiftVideoIsPostedAndScreenCloses() {
        Store.Customer friend = server.store.customerForSession("issue6-friend");
        String video = Const.URL_AWS_SERVER_VIDEO + "convert/gift.mp4";
        String thumbnail = Const.URL_AWS_SERVER_IMAGE + "thumbnail/gift.0000000.jpg";

        // A reply of type "G" aimed at friend, carrying the gift video URL, its thumbnail and the
        // card and gift ids, all of which the assertions below expect on the saved post.
        bridge().goPostingPage("onPosted", "G", video, "", thumbnail, friend.customerId, "CARD7", "GIFT9");
        PostUpdateActivity screen = opened();
        View page = screen.getFmStack().peek().getView();
        // The product section is hidden for this reply.
        assertEquals(View.GONE, page.findViewById(R.id.postProductMainLayout).getVisibility());
        ((EditText) page.findViewById(R.id.postMsgEdittext)).setText("Thank you");
        page.findViewById(R.id.addInfoNext).performClick();

        closesWithOkAndPageReloads(screen);
        // Takes the first stored post, relying on the store holding only this reply.
        Store.Post reply = server.store.posts.values().iterator().next();
        assertEquals("G", reply.postType);
        assertEquals("Thank you", reply.contents);
        assertEquals(friend.customerId, reply.targetCustomerId);
        assertEquals("CARD7", reply.cardId);
        assertEquals("GIFT9", reply.giftId);
        assertEquals(video, reply.media.get(0).MOVIE_URL);
        assertEquals(thumbnail, reply.thumbnailUrl);
        assertTrue(reply.customerId.equals(me.customerId));
    }
}

/*
 * Tests the product form that the web page's goSetCustomerProduct opens, covering adding, editing,
 * network failure, deleting and field checks, and also picking products onto a post being edited.
 * Static helpers build MainActivity, reach its page and bridge, take the activity the main tab
 * started for a result, and hand a finished activity's result back. started() stores the request
 * in the static lastRequest and returnTo() reads it, so the two must pair in that order. Products
 * are written straight into the server store, and the After method empties its products and posts
 * so each test starts from none. Assertions read the store afterwards to see what the app saved.
 */
package com.dormefen.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dormefen.app.manager.DataManager;
import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.network.CNetConst;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the page's goSetCustomerProduct adds, edits and deletes the customer's products. */
public class ProductJobsTest extends AppTestBase {
    /**
     * Session id set before each test; the products made here belong to the customer the server
     * keeps for it.
     */
    static final String SESSION = "issue8-session";
    /**
     * Static, so it outlives a single test; each started() call overwrites it.
     */
    static Intent lastRequest;

    @Before
    public void signedIn() {
        // Granted before any activity is built, so screens that check these permissions at start
        // see them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setSessionId(SESSION);
    }

    @After
    public void clearProducts() {
        server.store.products.clear();
        server.store.posts.clear();
    }

    // ---- helpers shared with the other job tests of this issue ----

    static MainActivity mainTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted while starting, so the page fragment is in place before
        // tests use it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static WebView pageOf(MainActivity main) {
        // Assumes a WebviewFragment is on top of the main stack.
        return ((WebviewFragment) main.fmStack.peek()).webView;
    }

    static WebViewBridge bridgeOf(MainActivity main) {
        return (WebViewBridge) webViewOf(pageOf(main)).getJavascriptInterface(Const.WEBVIEW_BRIDGE);
    }

    /** The activity the main tab started for a result, created and resumed. */
    static <T extends Activity> T started(MainActivity main, Class<T> type) {
        // Idling first lets a start that was posted to the main looper be recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        lastRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        // Fails early if the main tab started a different screen than expected.
        assertEquals(type.getName(), lastRequest.getComponent().getClassName());
        return Robolectric.buildActivity(type, lastRequest).setup().get();
    }

    /** Hands a finished activity's result back to the main tab, as the system does. */
    static void returnTo(MainActivity main, Activity finished) {
        assertTrue(finished.isFinishing());
        // Passes the finished screen's own result code and data, so tests see the main tab's real
        // reaction, such as a page reload.
        shadowOf(main).receiveResult(lastRequest, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirmDialog() {
        // Idling before the click lets the dialog appear, and idling after it lets the confirm
        // handler's work run.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContentTextview)).getText().toString();
    }

    static File jpeg(String name, int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a blank w by h bitmap as a quality-90 JPEG; try-with-resources closes the
            // stream even if compress fails.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The stored object a storage URL of the stand-in server names, or null. */
    static byte[] objectAt(String url) {
        // The URL must begin with the server's base URL and hold a slash after it: base +
        // "b/post/x.jpg?sig=1" gives the path "b/post/x.jpg", which is split at the first slash
        // into "b" and "post/x.jpg" for getObject. A URL with no slash there makes substring
        // throw.
        String path = url.substring(server.baseUrl().length()).split("\\?")[0];
        int slash = path.indexOf('/');
        return server.store.getObject(path.substring(0, slash), path.substring(slash + 1));
    }

    /**
     * These fixed fields are what the edit test checks: category "02" shows as "Beauty" and the
     * price reads "5000".
     */
    private Store.Product product(String name, String image1, String image2, String postYn) {
        Store.Product p = new Store.Product();
        p.customerId = server.store.customerForSession(SESSION).customerId;
        p.PRODUCT_ID = server.store.newProductId();
        p.CATEGORY_CODE = "02";
        p.PRODUCT_NAME = name;
        p.PRODUCT_PRICE = "5000";
        p.PRODUCT_DESC = "desc of " + name;
        p.PRODUCT_URL = "https://shop.example/" + name;
        p.IMAGE_URL1 = image1;
        p.IMAGE_URL2 = image2;
        p.POST_YN = postYn;
        server.store.products.put(p.PRODUCT_ID, p);
        return p;
    }

    private AddOrChangeProductActivity openProductPage(MainActivity main, String productId) {
        bridgeOf(main).goSetCustomerProduct(productId);
        AddOrChangeProductActivity page = started(main, AddOrChangeProductActivity.class);
        // Waits for the category list, so the category dialog has items before any test opens it.
        waitUntil(() -> !DataManager.getInstance(page).getCategoryList().isEmpty());
        return page;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    // ---- tests ----

    @Test
    public void addProductFromPage() throws Exception {
        MainActivity main = mainTab();
        // An empty product id opens the form for a new product.
        AddOrChangeProductActivity page = openProductPage(main, "");

        page.findViewById(R.id.addProductCategoryLayout).performClick();
        // The third item, "Food", is saved as category code "03".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Food", text(page, R.id.addProductCategoryTextview));

        page.clickAddImageButton();
        Intent picker = shadowOf(page).getNextStartedActivity();
        // The form asks the picker for product images with this registration type.
        assertEquals("REG_TYPE_CREATE_PRODUCT", picker.getStringExtra("EXTRA_REG_TYPE"));
        ArrayList<GalleryData> picked = new ArrayList<>();
        // Built in reverse: p2 with order 2 comes before p1 with order 1. Both files get uploaded
        // as IMAGE_URL1 and IMAGE_URL2, and IMAGE_URL3 stays empty.
        for (int i = 2; i >= 1; i--) {
            GalleryData d = new GalleryData();
            d.setPhotoUri(jpeg("p" + i + ".jpg", 640, 480).getAbsolutePath());
            d.setOrderNumber(i);
            picked.add(d);
        }
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_MEDIA_LIST", picked));

        type(page, R.id.addProductNameEdittext, "Mug");
        type(page, R.id.addProductPriceEdittext, "12000");
        type(page, R.id.addProductDescriptionEdittext, "A blue mug");
        type(page, R.id.addProductUrlEdittext, "https://shop.example/mug");
        page.findViewById(R.id.addInfoNext).performClick();
        // Gives the uploads and the save request half a second before waiting for the success
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.dormefen.app.view.dialog.CommonDialog);

        Store.Product p = server.store.products.values().iterator().next();
        assertEquals("03", p.CATEGORY_CODE);
        assertEquals("Mug", p.PRODUCT_NAME);
        assertEquals("12000", p.PRODUCT_PRICE);
        assertEquals("A blue mug", p.PRODUCT_DESC);
        assertEquals("https://shop.example/mug", p.PRODUCT_URL);
        // A new product is displayed by default.
        assertEquals("Y", p.DISPLAY_YN);
        assertTrue(p.IMAGE_URL1.startsWith(Const.URL_AWS_SERVER_IMAGE + "post/"));
        assertNotNull(objectAt(p.IMAGE_URL1));
        assertNotNull(objectAt(p.IMAGE_URL2));
        assertEquals("", p.IMAGE_URL3);

        assertEquals(page.getString(R.string.add_product_success), dialogText());
        // The form stays open until the success dialog is confirmed.
        assertFalse(page.isFinishing());
        confirmDialog();
        // Counted just before the result is returned, so the assert below sees exactly the reload
        // that result caused.
        int reloads = shadowOf(pageOf(main)).getReloadInvocations();
        returnTo(main, page);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(reloads + 1, shadowOf(pageOf(main)).getReloadInvocations());
    }

    @Test
    public void editProductKeepsItsImages() {
        // Both images are already stored URLs, and the edit must keep them unchanged.
        Store.Product p = product("Lamp", Const.URL_AWS_SERVER_IMAGE + "post/a.jpg", Const.URL_AWS_SERVER_IMAGE + "post/b.jpg", "N");
        MainActivity main = mainTab();
        AddOrChangeProductActivity page = openProductPage(main, p.PRODUCT_ID);
        waitUntil(() -> text(page, R.id.addProductNameEdittext).equals("Lamp"));

        assertEquals("Beauty", text(page, R.id.addProductCategoryTextview));
        assertEquals("5000", text(page, R.id.addProductPriceEdittext));
        // The counter shows the name's length over the limit of 30: "Lamp" gives (4/30).
        assertEquals("(4/30)", text(page, R.id.addProductNameTextview));
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.addProductRecyclerView)).getAdapter().getItemCount());
        // Existing images load as their stored URLs, not as local files.
        assertEquals(p.IMAGE_URL1, page.getPhotoList().get(0).getPhotoUri());

        type(page, R.id.addProductNameEdittext, "Desk lamp");
        ((android.widget.Switch) page.findViewById(R.id.addproductShowSwitch)).setChecked(false);
        // Saving with the show switch off stores DISPLAY_YN "N"; the save asks for confirmation
        // first, and the screen finishes only after it.
        page.findViewById(R.id.addInfoNext).performClick();
        confirmDialog();
        waitUntil(page::isFinishing);

        assertEquals("Desk lamp", p.PRODUCT_NAME);
        assertEquals("N", p.DISPLAY_YN);
        assertEquals(Const.URL_AWS_SERVER_IMAGE + "post/a.jpg", p.IMAGE_URL1);
        assertEquals(Const.URL_AWS_SERVER_IMAGE + "post/b.jpg", p.IMAGE_URL2);
        int reloads = shadowOf(pageOf(main)).getReloadInvocations();
        returnTo(main, page);
        assertEquals(reloads + 1, shadowOf(pageOf(main)).getReloadInvocations());
    }

    @Test
    public void editScreenOpenedWithoutNetworkClosesWithNetworkMessage() {
        Store.Product p = product("Vase", "", "", "N");
        MainActivity main = mainTab();
        // API_BASE_URL is a static field, so the old value is put back in finally; otherwise later
        // tests would keep using the broken address.
        String api = CNetConst.API_BASE_URL;
        // Points requests at port 1 of the loopback address, where the test expects the connection
        // to fail.
        CNetConst.API_BASE_URL = "http://127.0.0.1:1/";
        try {
            bridgeOf(main).goSetCustomerProduct(p.PRODUCT_ID);
            AddOrChangeProductActivity page = started(main, AddOrChangeProductActivity.class);
            // With the product unloadable, the form closes itself and shows the network error
            // toast.
            waitUntil(page::isFinishing);
            assertEquals(page.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            CNetConst.API_BASE_URL = api;
        }
    }

    @Test
    public void deleteOnlyWhenOnNoPost() {
        // A product that is on a post: its delete is refused with a dialog and the product stays.
        Store.Product onPost = product("Cap", "", "", "Y");
        MainActivity main = mainTab();
        AddOrChangeProductActivity page = openProductPage(main, onPost.PRODUCT_ID);
        waitUntil(() -> text(page, R.id.addProductNameEdittext).equals("Cap"));
        page.findViewById(R.id.addProductDeleteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.dialog_add_product_cant_change_msg), dialogText());
        assertTrue(server.store.products.containsKey(onPost.PRODUCT_ID));

        Store.Product free = product("Scarf", "", "", "N");
        // Opened from the same main tab; started() takes the next recorded start, which is this
        // one.
        AddOrChangeProductActivity page2 = openProductPage(main, free.PRODUCT_ID);
        waitUntil(() -> text(page2, R.id.addProductNameEdittext).equals("Scarf"));
        page2.findViewById(R.id.addProductDeleteButton).performClick();
        // Deleting asks for confirmation; once it is confirmed the product is gone and the form
        // finishes with RESULT_OK.
        confirmDialog();
        waitUntil(page2::isFinishing);
        assertFalse(server.store.products.containsKey(free.PRODUCT_ID));
        assertEquals(Activity.RESULT_OK, shadowOf(page2).getResultCode());
    }

    @Test
    public void formChecksAndCounters() throws Exception {
        MainActivity main = mainTab();
        AddOrChangeProductActivity page = openProductPage(main, "");
        // Counters begin at zero against limits of 30 and 1000.
        assertEquals("(0/30)", text(page, R.id.addProductNameTextview));
        assertEquals("(0/1000)", text(page, R.id.addProductDescriptionTextview));

        // Each row pairs the field filled after a failed save with the toast that save must show;
        // 0 stands for the images, which are filled through changeData. Checks run in row order,
        // so each save fails on the first empty field: images, category, name, price, description,
        // url.
        int[][] steps = {
                {0, R.string.add_product_error_0},
                {R.id.addProductCategoryTextview, R.string.add_product_error_1},
                {R.id.addProductNameEdittext, R.string.add_product_error_2},
                {R.id.addProductPriceEdittext, R.string.add_product_error_3},
                {R.id.addProductDescriptionEdittext, R.string.add_product_error_4},
                {R.id.addProductUrlEdittext, R.string.add_product_error_5}};
        ArrayList<GalleryData> picked = new ArrayList<>();
        picked.add(new GalleryData());
        picked.get(0).setPhotoUri(jpeg("one.jpg", 100, 100).getAbsolutePath());
        // The last round shows error 5 and only then fills the url. No further save is tapped, so
        // nothing is stored, as the final assert checks.
        for (int[] step : steps) {
            page.findViewById(R.id.addInfoNext).performClick();
            assertEquals(page.getString(step[1]), ShadowToast.getTextOfLatestToast());
            if (step[0] == 0) {
                page.changeData(picked);
            } else if (step[0] == R.id.addProductCategoryTextview) {
                page.findViewById(R.id.addProductCategoryLayout).performClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            } else {
                type(page, step[0], "x");
            }
        }

        // Input is cut to 30 letters, "a name that is longer than thi", and the counter reads
        // (30/30).
        type(page, R.id.addProductNameEdittext, "a name that is longer than thirty letters");
        assertEquals("a name that is longer than thi", text(page, R.id.addProductNameEdittext));
        assertEquals("(30/30)", text(page, R.id.addProductNameTextview));
        type(page, R.id.addProductDescriptionEdittext, "four");
        assertEquals("(4/1000)", text(page, R.id.addProductDescriptionTextview));
        assertTrue(server.store.products.isEmpty());
    }

    private static void tap(RecyclerView list, int position) {
        // Scrolling first makes the row's view holder exist, and the short idle lets layout bind
        // it before the click.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 22: up to 4 products picked in tap order from the paged list go onto a post being edited. */
    @Test
    public void productsOnPostInTapOrder() {
        // Index 0 is unused, so mine[i] is product Pi for i from 1 to 12.
        Store.Product[] mine = new Store.Product[13];
        for (int i = 1; i <= 12; i++) mine[i] = product("P" + i, "", "", "N");
        Store.Post post = new Store.Post();
        post.postId = server.store.newPostId();
        post.customerId = server.store.customerForSession(SESSION).customerId;
        post.postType = "P";
        post.contents = "my post";
        server.store.posts.put(post.postId, post);
        MainActivity main = mainTab();
        bridgeOf(main).goUpdatePost(post.postId, "N");
        PostUpdateActivity page = started(main, PostUpdateActivity.class);
        waitUntil(() -> page.fmStack.peek() instanceof PostFragment && text(page, R.id.postMsgEdittext).equals("my post"));

        page.findViewById(R.id.postProductButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProductListFragment products = (ProductListFragment) page.fmStack.peek();
        // The list loads ten products first; scrolling to the tenth row loads the other two.
        waitUntil(() -> products.getProductLists().size() == 10);
        RecyclerView list = products.getView().findViewById(R.id.productListRecyclerview);
        // List rows run in reverse order of creation, so row r holds mine[12 - r]. Taps pick rows
        // 2, 0, 11 and 5, numbered 1 to 4, and row 7 is then refused with the maximum count
        // dialog.
        tap(list, 2);
        tap(list, 0);
        list.scrollToPosition(9);
        waitUntil(() -> products.getProductLists().size() == 12);
        tap(list, 11);
        tap(list, 5);
        tap(list, 7);
        assertEquals(page.getString(R.string.product_list_max_count), dialogText());
        // Unselecting row 0 frees a place and renumbers the rest: row 2 stays 1, row 11 goes from
        // 3 to 2, row 5 goes from 4 to 3, and row 7, tapped again, is added as 4.
        tap(list, 0);
        tap(list, 7);
        String[] orderOf = new String[12];
        // A row counts as selected when its selected time is above zero; unselected rows map to
        // "".
        for (int i = 0; i < 12; i++) orderOf[i] = products.getProductLists().get(i).getSelectedTime() > 0 ? products.getProductLists().get(i).getORDER_NO() : "";
        assertArrayEquals(new String[]{"", "", "1", "", "", "3", "", "4", "", "", "", "2"}, orderOf);

        // The product list's next button returns the chosen four to the post page.
        page.findViewById(R.id.addInfoNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.fmStack.peek() instanceof PostFragment);
        assertEquals(4, page.getProductList().size());
        page.findViewById(R.id.addInfoNext).performClick();
        // The post's own next button saves it; the test waits for the server to hold all four
        // products.
        waitUntil(() -> post.products.size() == 4);

        // Rows 2, 11, 5 and 7 are mine[10], mine[1], mine[7] and mine[5], saved with orders 1 to
        // 4.
        java.util.Map<String, String> expected = new java.util.HashMap<>();
        expected.put(mine[10].PRODUCT_ID, "1");
        expected.put(mine[1].PRODUCT_ID, "2");
        expected.put(mine[7].PRODUCT_ID, "3");
        expected.put(mine[5].PRODUCT_ID, "4");
        assertEquals(expected, post.products);
        // A product put on the post is marked POST_YN "Y"; mine[12], in row 0, was unselected and
        // stays "N".
        assertEquals("Y", mine[7].POST_YN);
        assertEquals("N", mine[12].POST_YN);
    }
}

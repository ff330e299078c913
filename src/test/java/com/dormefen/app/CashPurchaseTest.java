/*
 * Tests the cash purchase screen against the test server's store: a page bridge call starts the
 * list screen, the list holds products known to both the store catalogue and the server, and a
 * purchase becomes a server order only after it is consumed. pageCallStarts drives the main
 * screen's web bridge and returns the intent it launched. listed builds the list screen and waits
 * for products or for the screen to finish. row lays out the list so that a row's views exist.
 * signIn sets a fixed session id before each test, and reset clears the catalogue property, the
 * store's orders and the customer's cash, so no test leaks state into the next.
 */
package com.dormefen.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dormefen.app.VO.ProductData;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.manager.GoogleBillingManager;
import com.dormefen.app.webview.WebViewBridge;
import com.dormefen.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: the page's goInAppBillingPage opens the cash list, joined with the store's items; the store answers unpaid. */
public class CashPurchaseTest extends AppTestBase {
    /**
     * DataManager stores this session id, and the server's store maps it to the customer whose
     * cash and orders the tests check.
     */
    private static final String SESSION = "cash-session";
    private Store.Customer customer;

    @Before
    public void signIn() {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setSessionId(SESSION);
        // Keeping the store's customer object lets tests read cash straight after an order and
        // lets reset set it back to zero.
        customer = server.store.customerForSession(SESSION);
    }

    @After
    public void reset() {
        // Clearing the property sends later tests back to the default catalogue, since two tests
        // point it at other files.
        System.clearProperty("dormefen.storeCatalog");
        server.store.orders.clear();
        customer.cash = 0;
    }

    /**
     * Builds a set-up MainActivity, hands the bridge registered under Const.WEBVIEW_BRIDGE to the
     * given call, and returns the next activity the main screen started. It is static so
     * ColdWalletTest can reuse it.
     */
    static Intent pageCallStarts(java.util.function.Consumer<WebViewBridge> call) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.tabWebview);
        call.accept((WebViewBridge) webViewOf(webView).getJavascriptInterface(Const.WEBVIEW_BRIDGE));
        // Draining the main looper runs anything the bridge call posted before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static InAppListActivity listed(Intent intent) {
        InAppListActivity activity = Robolectric.buildActivity(InAppListActivity.class, intent).setup().get();
        // Loading is asynchronous, so the wait ends when products arrive or when the screen
        // finishes, which lets the failure test use this helper too.
        waitUntil(() -> activity.isFinishing() || !activity.getResultProductList().isEmpty());
        return activity;
    }

    private static List<String> ids(InAppListActivity activity) {
        List<String> ids = new ArrayList<>();
        // Keeps the ids in list order so tests can assert on ordering.
        for (ProductData p : activity.getResultProductList()) ids.add(p.getPRODUCT_ID());
        return ids;
    }

    private static View row(InAppListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.inAppListRecyclerview);
        // Measures and lays out the list at a fixed 1080x1920 size; until a layout pass runs, the
        // RecyclerView has created no view holders for findViewHolderForAdapterPosition to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pageOpensCashListAndTapEndsUnpaid() {
        Intent intent = pageCallStarts(WebViewBridge::goInAppBillingPage);
        assertEquals(InAppListActivity.class.getName(), intent.getComponent().getClassName());
        InAppListActivity activity = listed(intent);

        // The default catalogue gives three rows; the second row shows amount, bonus and the
        // store's formatted price, and the first row has an empty bonus.
        assertEquals(3, activity.getResultProductList().size());
        View second = row(activity, 1);
        assertEquals("5000", text(second, R.id.itemInappPriceTextview));
        assertEquals("+250 bonus", text(second, R.id.itemInappPriceBonusTextview));
        assertEquals("₩5,900", text(second, R.id.itemInappPriceButton));
        assertEquals("", text(row(activity, 0), R.id.itemInappPriceBonusTextview));

        // After the tap the screen holds no purchases, the latest dialog is not showing, and
        // neither an order nor cash reaches the server.
        second.findViewById(R.id.itemInappPriceButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getGooglePurchases());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.store.orders.isEmpty());
        assertEquals(0, customer.cash);
    }

    @Test
    public void purchaseHandedInByTestIsConsumedAndOrdered() throws Exception {
        InAppListActivity activity = listed(new Intent(RuntimeEnvironment.getApplication(), InAppListActivity.class));
        row(activity, 1).findViewById(R.id.itemInappPriceButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // googleBillingManager is private, so reflection reaches the same manager the screen uses
        // in order to feed it a purchase.
        Field f = InAppListActivity.class.getDeclaredField("googleBillingManager");
        f.setAccessible(true);
        GoogleBillingManager store = (GoogleBillingManager) f.get(activity);
        BillingResult[] ok = new BillingResult[1];
        // Querying a product's details yields a BillingResult from the store, which is reused for
        // the purchase and consume callbacks; the callback is asynchronous, hence the wait.
        store.get_Sku_Detail_List(Collections.singletonList("cash_5000"), (result, list) -> ok[0] = result);
        waitUntil(() -> ok[0] != null);
        // A purchase built from JSON with an empty signature, carrying order id GPA.0001 and token
        // token-5000 for cash_5000.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.dormefen.app\","
                + "\"productId\":\"cash_5000\",\"purchaseTime\":1765962000000,\"purchaseToken\":\"token-5000\"}", "");

        // Handing in the purchase alone makes no order; the next assert shows the order waits for
        // consumption.
        store.onPurchasesUpdated(ok[0], Collections.singletonList(purchase));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.store.orders.isEmpty());

        // Consuming the token files the order under key google:token-5000, with the store order id
        // as approval id, the shown price string as amount and KRW as currency; cash becomes 5250,
        // the second row's 5000 plus its 250 bonus.
        activity.getMConsumeResponseListener().onConsumeResponse(ok[0], "token-5000");
        // The success dialog appears only after the server round trip, so the test waits until one
        // with content text exists.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialogContentTextview) != null);
        assertEquals(activity.getString(R.string.inapp_success_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContentTextview)).getText().toString());
        Store.Order order = server.store.orders.get("google:token-5000");
        assertEquals("cash_5000", order.productId);
        assertEquals("GPA.0001", order.storeApprovalId);
        assertEquals("₩5,900", order.paymentAmount);
        assertEquals("KRW", order.currencyCode);
        assertEquals(5250, customer.cash);
    }

    @Test
    public void listHoldsOnlyItemsOfBothCataloguesInServerOrder() throws Exception {
        // The temporary catalogue lists cash_10000, cash_777 and cash_1000 in that order, all
        // priced in USD.
        File catalog = File.createTempFile("store", ".json");
        Files.write(catalog.toPath(), ("[{\"productId\":\"cash_10000\",\"type\":\"inapp\",\"price\":\"$9\",\"price_currency_code\":\"USD\"},"
                + "{\"productId\":\"cash_777\",\"type\":\"inapp\",\"price\":\"$1\",\"price_currency_code\":\"USD\"},"
                + "{\"productId\":\"cash_1000\",\"type\":\"inapp\",\"price\":\"$1\",\"price_currency_code\":\"USD\"}]").getBytes(StandardCharsets.UTF_8));
        System.setProperty("dormefen.storeCatalog", catalog.getPath());

        InAppListActivity activity = listed(new Intent(RuntimeEnvironment.getApplication(), InAppListActivity.class));
        // cash_777 is dropped and the ids come out in server order rather than catalogue order,
        // while price and currency come from the catalogue: the second item shows $9 in USD.
        assertEquals(java.util.Arrays.asList("cash_1000", "cash_10000"), ids(activity));
        assertEquals("$9", activity.getResultProductList().get(1).getPRODUCT_PRICE());
        assertEquals("USD", activity.getResultProductList().get(1).getCURRENCY_CODE());
    }

    @Test
    public void failedStoreSetUpClosesScreenWithNetworkMessage() {
        // A path that does not exist makes store setup fail.
        System.setProperty("dormefen.storeCatalog", "no/such/catalog.json");
        InAppListActivity activity = listed(new Intent(RuntimeEnvironment.getApplication(), InAppListActivity.class));
        // The screen finishes, shows the network_error toast and keeps an empty product list;
        // listed accepts finishing as its end condition.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getProductList().isEmpty());
    }
}

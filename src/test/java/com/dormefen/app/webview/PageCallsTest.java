/*
 * Calls WebViewBridge methods the way the page's script would, then checks the
 * "javascript:callback(...)" URL each call loads back into the WebView. The tests cover saved
 * customer info, device info, the install referrer and tutorial flags. They also cover the line
 * number and location, navigation intents, and popups stacked in fmStack or opened as
 * SubWebViewActivity. Contacts are read after a permission grant, and a country code round trips
 * through the picker activity. After each test, resetStoredValues puts the DataManager values the
 * tests change back to fixed defaults.
 */
package com.dormefen.app.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.dormefen.app.BaseActivity;
import com.dormefen.app.Const;
import com.dormefen.app.InputCountryCodeActivity;
import com.dormefen.app.LoginActivity;
import com.dormefen.app.MainActivity;
import com.dormefen.app.MainRankingActivity;
import com.dormefen.app.R;
import com.dormefen.app.ShellTestBase;
import com.dormefen.app.db.DBManager;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLocationManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dormefen.app.utils.PermissionUtils;
import com.dormefen.standin.device.AndroidKeyStoreStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7, 9 and 10: what the page asks of the app through the bridge, answered into the page. */
public class PageCallsTest extends ShellTestBase {

    @After
    public void resetStoredValues() {
        // These values persist in DataManager across tests, so they are reset after each one.
        DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
        data.setLanguageCode("en");
        data.setSessionId("");
        data.setContactsLastUpdateTime(0L);
    }

    @Test
    public void infoCallsAnswerThePageAndKeepWhatItSets() {
        AndroidKeyStoreStandIn.install();
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);
        WebViewBridge page = bridge(root);

        // Arguments are the callback, the xpt, the session id and the language. The session id and
        // language go to DataManager, and the xpt goes to DBManager. The callback is then called
        // with no arguments.
        page.setCustomerInfo("onSaved", "xpt-6f1", "s-page-6", "ko");
        assertEquals("javascript:onSaved()", answer(root));
        DataManager data = DataManager.getInstance(feed);
        assertEquals("s-page-6", data.getSessionId());
        assertEquals("ko", data.getLanguageCode());
        assertEquals("xpt-6f1", DBManager.getInstance(feed).selectUserXPT(feed));

        page.getDeviceInfo("onDevice");
        String device = answer(root);
        assertTrue(device, device.startsWith("javascript:onDevice('{\"DEVICE_MODEL\":"));
        // Device info is a single-quoted JSON object that includes the stored session id, followed
        // by the language as a second argument.
        assertTrue(device, device.contains("\"SESSION_ID\":\"s-page-6\"") && device.endsWith("}', 'ko')"));

        // A Play install referrer broadcast. Its utm_source value is what getRefererId later hands
        // back.
        feed.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend-9&utm_medium=card"));
        shadowOf(Looper.getMainLooper()).idle();
        page.getRefererId("onReferer");
        assertEquals("javascript:onReferer('friend-9')", answer(root));

        page.getTutorial("t6-wallet", "onTutorial");
        // For the same key, the flag reads 'Y' before setTutorial and 'N' after it.
        assertEquals("javascript:onTutorial('Y')", answer(root));
        page.setTutorial("t6-wallet");
        page.getTutorial("t6-wallet", "onTutorial");
        assertEquals("javascript:onTutorial('N')", answer(root));
    }

    @Test
    public void customerInfoGivesLineNumberAndLocation() throws Exception {
        // Clears CLocationManager's static instance by reflection, so a fresh one picks up the
        // permissions, number and providers set below.
        Field single = CLocationManager.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The same fix is set on all three providers, so whichever one the manager asks gives
        // 37.5, 127.25.
        for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)) {
            Location here = new Location(provider);
            here.setLatitude(37.5);
            here.setLongitude(127.25);
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, here);
        }
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);

        bridge(root).getCustomerInfo("onCustomer");
        // The number, latitude and longitude arrive as three single-quoted strings.
        assertEquals("javascript:onCustomer('+821012345678', '37.5', '127.25')", answer(root));
        // the location client's connection attempt runs on its own thread: it ends within this test's app
        Field client = CLocationManager.class.getDeclaredField("mGoogleApiClient");
        client.setAccessible(true);
        // The client may never have been created, hence the null check before waiting.
        GoogleApiClient location = (GoogleApiClient) client.get(null);
        if (location != null) waitUntil(() -> !location.isConnecting());

        // a network fix that comes first ends the request: GPS is not asked for afterwards
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // simulateLocation delivers the network fix to the registered listeners. idleFor then runs
        // four seconds of main-looper tasks, after which no GPS listener may remain.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void navigationCallsOpenWhatTheyName() {
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);
        WebViewBridge page = bridge(root);

        page.goRankPage();
        Intent rank = nextStarted();
        assertEquals(MainRankingActivity.class.getName(), classOf(rank));
        // REORDER_TO_FRONT brings an existing ranking screen forward instead of stacking a new
        // one.
        assertTrue((rank.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        page.goExternalBrowser("shop.example.org/item/7");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example.org/item/7", browser.getDataString());

        page.share("Look at this");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent carrying the text is wrapped in a chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));

        page.reloadPage();
        assertEquals(1, webViewOf(root).getReloadInvocations());
        webViewOf(root).setCanGoBack(true);
        page.goBack();
        page.backHistory();
        // With canGoBack true, goBack and backHistory each make one goBack call, for two in total.
        assertEquals(2, webViewOf(root).getGoBackInvocations());

        page.setLanguageCodeAndRestart("ja");
        Intent restart = nextStarted();
        assertEquals(LoginActivity.class.getName(), classOf(restart));
        // Changing the language restarts through LoginActivity with NO_HISTORY. The language is
        // saved, and the feed finishes.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertEquals("ja", DataManager.getInstance(feed).getLanguageCode());
        assertTrue(feed.isFinishing());
    }

    @Test
    public void closingCallsEndTheScreen() {
        MainActivity feed = open(MainActivity.class);
        bridge(page(feed)).goIndexPage();
        Intent index = nextStarted();
        assertEquals(LoginActivity.class.getName(), classOf(index));
        // Going to the index page starts LoginActivity with CLEAR_TOP and finishes the feed.
        assertTrue((index.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(feed.isFinishing());

        MainActivity other = open(MainActivity.class);
        bridge(page(other)).closeApp();
        assertTrue(other.isFinishing());
    }

    @Test
    public void navigationPopupStacksAPageAndAnswersThePageUnderIt() {
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);

        // The relative path gets URL_SERVER put in front and is loaded by POST. The JSON parameter
        // turns into "&TAB=2" at the end of the body.
        bridge(root).showNavigationPopup("web/friend/list?naviHide=Y", "{\"TAB\":\"2\"}");
        WebView popup = page(feed);
        // The popup page is pushed, so fmStack goes from 1 to 2.
        assertEquals(2, feed.fmStack.size());
        assertEquals(Const.URL_SERVER + "web/friend/list?naviHide=Y", webViewOf(popup).postedUrl);
        assertTrue(new String(webViewOf(popup).postedData).endsWith("&TAB=2"));

        // Closing pops the popup and runs the named callback, with the value, in the page beneath.
        bridge(popup).closeNavigationPopup("onFriendPicked", "dm100002");
        assertEquals(1, feed.fmStack.size());
        assertEquals("javascript:onFriendPicked('dm100002')", answer(root));
    }

    @Test
    public void popupWebViewShowsItsPageAndEndsWithTheLostPinResult() {
        MainActivity feed = open(MainActivity.class);
        bridge(page(feed)).showPopupWebView("web/setting/lostPwAuth", "H", "{\"LOST_PW_TYPE\":\"PAY\"}");
        Intent shown = nextStarted();
        assertEquals(SubWebViewActivity.class.getName(), classOf(shown));

        // The activity is opened with the same intent the bridge started.
        SubWebViewActivity popup = open(SubWebViewActivity.class, shown);
        WebView sub = popup.findViewById(R.id.subWebview);
        assertEquals(Const.URL_SERVER + "web/setting/lostPwAuth", webViewOf(sub).postedUrl);
        assertTrue(new String(webViewOf(sub).postedData).endsWith("&LOST_PW_TYPE=PAY"));

        // completeAuthLostPw finishes the activity with RESULT_OK, returning the lost-password
        // type and result as extras.
        bridge(sub).completeAuthLostPw("PAY", "SUCCESS");
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals("PAY", shadowOf(popup).getResultIntent().getStringExtra(Const.EXTRA_LOST_PW_TYPE));
        assertEquals("SUCCESS", shadowOf(popup).getResultIntent().getStringExtra(Const.EXTRA_RESULT_TYPE));

        SubWebViewActivity other = open(SubWebViewActivity.class, shown);
        // Empty callback and value arguments still close the popup activity.
        bridge(other.findViewById(R.id.subWebview)).closePopupWebView("", "");
        assertTrue(other.isFinishing());
    }

    @Test
    public void mdnListAfterContactsPermissionGivesDeviceAndContactsAndKeepsUpdateTime() {
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP));
        // The numbers come back normalized. Dashes are dropped from "010-1111-2222", giving
        // "01011112222", and spaces from "+82 10 3333 4444", giving "+821033334444".
        contacts.setResults(new Object[][]{{"Kim", "010-1111-2222", 1700000000000L}, {"Lee", "+82 10 3333 4444", 1700000500000L}});
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);

        bridge(root).getMdnList("onMdnList");
        // getMdnList first asks for the contacts permission under PERMISSIONS_READ_CONTACTS. The
        // test grants it and then delivers the result by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(feed).getLastRequestedPermission();
        assertEquals(PermissionUtils.PERMISSIONS_READ_CONTACTS, asked.requestCode);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        feed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer arrives asynchronously, so the test waits for the callback URL.
        // String.valueOf guards against the last URL still being null.
        waitUntil(() -> String.valueOf(webViewOf(root).getLastLoadedUrl()).startsWith("javascript:onMdnList("));

        String answer = webViewOf(root).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onMdnList('{\"DEVICE_MODEL\":"));
        // The device JSON, the contact list with each name and normalized number, and the language
        // form three quoted arguments.
        assertTrue(answer, answer.endsWith("}','[{\"MDN_NAME\":\"Kim\",\"MDN\":\"01011112222\"},{\"MDN_NAME\":\"Lee\",\"MDN\":\"+821033334444\"}]','en')"));
        // The stored update time is 1700000500000, which is both the larger timestamp and the last
        // row's.
        assertEquals(1700000500000L, (long) DataManager.getInstance(app).getContactsLastUpdateTime());
    }

    @Test
    public void countryCodePickFromServerListHandsCodeNameAndNumberToThePage() {
        SeedCbcCipher.setInitValue("1911010100000000"); // as in a fresh process: the first manager renews it
        MainActivity feed = open(MainActivity.class);
        WebView root = page(feed);
        bridge(root).getCountryCode("onCountry");
        ShadowActivity.IntentForResult asked = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(InputCountryCodeActivity.class.getName(), classOf(asked.intent));
        assertEquals(BaseActivity.REQUEST_CODE_COUNTRY_CODE, asked.requestCode);

        InputCountryCodeActivity picker = open(InputCountryCodeActivity.class, asked.intent);
        RecyclerView list = picker.findViewById(R.id.countryCodeRecyclerview);
        waitUntil(() -> list.getAdapter() != null);
        // Before filtering, the picker lists every DIAL_CODE entry the server holds.
        assertEquals(server.store.commonCodes.get("DIAL_CODE").size(), list.getAdapter().getItemCount());
        ((EditText) picker.findViewById(R.id.countryCodeEdittext)).setText("IVOIRE");
        // After the filter text is typed, the wait is on both a single adapter item and a single
        // laid-out row, so the click below has a view to hit.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.stickyPostLayout).performClick();
        assertTrue(picker.isFinishing());

        // The picker's result code and intent are handed back to the feed as its activity result.
        shadowOf(feed).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The page gets the code, the name and the dial number. The apostrophe in the name is
        // escaped as \' inside the JavaScript string.
        assertEquals("javascript:onCountry('CI','Côte d\\'Ivoire','225')", answer(root));
    }
}

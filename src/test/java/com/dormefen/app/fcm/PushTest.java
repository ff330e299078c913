/*
 * Checks the Firebase messaging service: a new token must later reach the server in the login
 * page's posted data, and an incoming push either becomes a notification or goes to the open page.
 * The service is built and created fresh for each call, and push data crosses screens through
 * DataManager: the notification tap stores it in LoginActivity, and MainActivity uses it to open
 * the pushed page and then clears the URL. The @After step clears the stored push data, so a push
 * left from one test cannot open a page in the next.
 */
package com.dormefen.app.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dormefen.app.Const;
import com.dormefen.app.LoginActivity;
import com.dormefen.app.MainActivity;
import com.dormefen.app.R;
import com.dormefen.app.ShellTestBase;
import com.dormefen.app.manager.DataManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the messaging service keeps the token for the server and shows or hands on pushes. */
public class PushTest extends ShellTestBase {

    @After
    public void clearPush() {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).clearPushData();
    }

    private static CFirebaseMessagingService service() {
        // A new service per call; any state shared between calls therefore lives outside the
        // service instance.
        return Robolectric.buildService(CFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage push() {
        // The push holds only data: type, title, content, sequence and a relative URL.
        return new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .addData("TYP", "FOLLOW").addData("TIT", "New follower").addData("CNT", "Kim follows you")
                .addData("SEQ", "415").addData("URL", "web/customer/customerInfoView").build();
    }

    @Test
    public void newTokenIsSentAsDeviceToken() throws Exception {
        // The token is only kept at this point; it reaches the server later, inside the login
        // page's post.
        service().onNewToken("token-3a");
        // READ_PHONE_STATE is granted before the login screen opens, so the screen can build its
        // post.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(LoginActivity.class);
        WebView page = login.findViewById(R.id.loginWebview);
        waitUntil(() -> webViewOf(page).postedData != null);

        // The post body is URL-encoded, so it is decoded before its JSON text is searched.
        String posted = URLDecoder.decode(new String(webViewOf(page).postedData), "UTF-8");
        assertTrue(posted, posted.contains("\"DEVICE_TOKEN\":\"token-3a\""));
    }

    @Test
    public void backgroundPushNotifiesAndItsTapOpensItsPageOnce() throws Exception {
        service().onMessageReceived(push());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With no feed page open, the push becomes exactly one notification, with title and text
        // taken from TIT and CNT.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(Const.NOTIFICATION_CHANNEL_ID, n.getChannelId());
        assertEquals("New follower", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kim follows you", n.extras.getString(Notification.EXTRA_TEXT));

        // Tapping opens LoginActivity, which stores TYP, SEQ and URL when it is created.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), classOf(tap));
        Robolectric.buildActivity(LoginActivity.class, tap).create();
        DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("FOLLOW", data.getPushType());
        assertEquals("415", data.getPushParam());
        assertEquals("web/customer/customerInfoView", data.getPushUrl());

        MainActivity feed = open(MainActivity.class);
        WebView pushed = page(feed);
        // MainActivity opens the pushed page as a second fragment, posting SEQ to the server URL
        // joined with the relative URL.
        assertEquals(2, feed.fmStack.size());
        assertEquals(Const.URL_SERVER + "web/customer/customerInfoView", webViewOf(pushed).postedUrl);
        assertTrue(new String(webViewOf(pushed).postedData).endsWith("&SEQ=415"));
        // Clearing the push URL means the page opens only once; the next MainActivity has just its
        // own fragment.
        assertEquals("", data.getPushUrl());
        assertEquals(1, open(MainActivity.class).fmStack.size());
    }

    @Test
    public void foregroundPushAsksOpenTabForItsAlarmFlag() {
        MainActivity feed = open(MainActivity.class);
        WebView page = page(feed);
        // Puts the feed URL in the open page's history, so the push goes to that page instead of
        // the notification.
        webViewOf(page).pushEntryToHistory(Const.URL_FEED);

        service().onMessageReceived(push());

        // The open page is asked for its alarm flag through a javascript: call, and no
        // notification is shown.
        assertEquals("javascript:getPushAlarmFlag('F')", answer(page));
        NotificationManager nm = (NotificationManager) feed.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}

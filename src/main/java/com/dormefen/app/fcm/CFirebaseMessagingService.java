/*
 * Handles Firebase Cloud Messaging events for the app. A new registration token is saved through
 * DataManager. A data message that carries a TYP key raises a system notification when the app is
 * in the background, or sends a local broadcast when it is in the foreground. On the background
 * path, sendBaseNotification reads the text, getPendingIntent builds the tap action that reopens
 * LoginActivity with the TYP, SEQ and URL values, and getGeneralNotificationBuilder supplies the
 * shared notification look.
 */
package com.dormefen.app.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dormefen.app.LoginActivity;
import com.dormefen.app.R;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.ForegroundDetector;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Map;

public class CFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * These keys name the entries in the incoming data map and also the extras put on the launch
     * intent, so their values must stay equal to the literal keys that DataManager.setPushData
     * reads back.
     */
    public static final String PARAM_TYP = "TYP";
    public static final String PARAM_URL = "URL";
    public static final String PARAM_SEQ = "SEQ";
    public static final String PARAM_TIT = "TIT";
    public static final String PARAM_CNT = "CNT";
    public static final String PARAM_ICN = "ICN";
    public static final String PARAM_IMG = "IMG";
    public static final String PARAM_FMT = "FMT";

    private final String PUSH_TITLE = "title";
    private final String PUSH_CONTENTS = "contents";
    private final String PUSH_BODY = "body";

    private int NOTIFICATION_ID_NORMAL_SIZE = 1;
    private int NOTIFICATION_ID_LARGE_SIZE = 2;

    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        CLOG.debug("onNewToken() : " + token);
        // DataManager ignores a null or empty token, so a bad callback never overwrites a stored
        // one.
        DataManager.getInstance(this).setToken(token);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        CLOG.debug("onMessageReceived: ");

        // A message whose data map is empty, such as a notification-only message, is ignored here.
        if (remoteMessage.getData().size() > 0) {
            CLOG.debug("onMessageReceived: By Data >> " + remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();
            // Messages without a type are dropped before any notification or broadcast happens.
            if (!data.containsKey(PARAM_TYP)) {
                return;
            }
            try {
                String type = data.get(PARAM_TYP);
                CLOG.debug("++   type=" + type);
                if (ForegroundDetector.getInstance().isBackground()) {
                    sendBaseNotification(type, remoteMessage);
                } else {
                    // The broadcast carries no payload, so a foreground receiver registered for
                    // this action only learns that a message arrived.
                    Intent localIntentObj = new Intent("ACTION_NOTIFICATION_ALARM");
                    LocalBroadcastManager.getInstance(CFirebaseMessagingService.this).sendBroadcast(localIntentObj);
                }
                CLOG.debug("onMessageReceived: isBackground=" + ForegroundDetector.getInstance().isBackground());
            } catch (Exception e) {
                CLOG.error(e);
            }
        }
    }

    /**
     * 푸시 공통 전송
     * param  type
     * param  remoteMessage
     */
    private void sendBaseNotification(String type, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Without a CNT body there is nothing to show, so no notification is posted.
        if (!data.containsKey(PARAM_CNT)) {
            return;
        }
        String message = data.get(PARAM_CNT);
        // The title falls back to the app name when the message has no TIT entry.
        String title = getString(R.string.app_name);
        if (data.containsKey(PARAM_TIT)) {
            title = data.get(PARAM_TIT);
        }
        CLOG.debug("sendBaseNotification()   title=" + title + ", message=" + message);

        PendingIntent pendingIntent = getPendingIntent(type, remoteMessage);

        NotificationCompat.Builder builder = getGeneralNotificationBuilder(title, message
                , R.mipmap.ic_launcher, R.mipmap.ic_launcher, true);
        builder.setContentIntent(pendingIntent);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Using the current time as the ID gives each message its own notification instead of
        // replacing the previous one. Two messages arriving in the same millisecond would share an
        // ID, and the later one replaces the earlier.
        long notiId = System.currentTimeMillis();
        CLOG.debug("notiId=" + notiId);
        nm.notify((int) notiId, builder.build());
    }

    /**
     * Builds the tap action for a notification: LoginActivity is opened with the type, sequence
     * and URL as extras.
     */
    private PendingIntent getPendingIntent(String type, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        Intent intent = new Intent(this, LoginActivity.class);
        // Clears the task stack above this activity and brings this activity to the top
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_TYP, type);
        intent.putExtra(PARAM_SEQ, data.get(PARAM_SEQ));
        intent.putExtra(PARAM_URL, data.get(PARAM_URL));
        try {
            JsonObject jsonObj = new JsonObject();
            jsonObj.addProperty(PARAM_TYP, type);
            jsonObj.addProperty(PARAM_SEQ, data.get(PARAM_SEQ));
            jsonObj.addProperty(PARAM_URL, data.get(PARAM_URL));
            // PendingIntent matching compares intent data but not extras. Putting the values into
            // the data URI therefore keeps pending intents with different TYP, SEQ or URL apart,
            // even though every one uses request code 0. If building the data fails, the intent is
            // sent without data.
            intent.setData(Uri.parse(jsonObj.toString()));
        } catch (Exception e) {
        }

        // FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras with these.
        return PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates a notification builder on channel "noti" with the given icons, title, text and
     * auto-cancel flag, using the expanded big-text style. The large icon is set only on API 23
     * and later.
     */
    private NotificationCompat.Builder getGeneralNotificationBuilder(String title, String message, int smallIcon, int largeIcon, boolean isAutoCancel) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "noti");
        notificationBuilder.setSmallIcon(smallIcon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon));
        }
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(isAutoCancel);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());
        return notificationBuilder;
    }

}

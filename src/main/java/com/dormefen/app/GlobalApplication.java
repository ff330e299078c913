/*
 * Sets up process-wide state when the app starts. onCreate stores the instance and fixes the
 * server, storage and API addresses in Const and CNetConst. It then initialises the Kakao SDK and
 * Google Analytics, creates the notification channel and starts a ForegroundDetector. setServerUrl
 * runs before the rest of startup, so later startup code sees the final addresses. The static
 * instance is non-null only between onCreate and onTerminate.
 */
package com.dormefen.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.webkit.WebView;

import com.dormefen.app.login.KakaoSDKAdapter;
import com.dormefen.app.network.CNetConst;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.ForegroundDetector;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.KakaoSDK;

public class GlobalApplication extends Application {

    private static GlobalApplication instance = null;
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;
    
    /**
     * Throws IllegalStateException when called before onCreate has stored the instance or after
     * onTerminate has cleared it.
     */
    public static GlobalApplication getGlobalApplicationContext() {
		if(instance == null)
			throw new IllegalStateException("This Application does not inherit com.kakao.GlobalApplication");
		return instance;
	}
    @Override
    public void onCreate() {
        super.onCreate();
        CLOG.debug("onCreate()");
        instance = this;

        setServerUrl();

        KakaoSDK.init(new KakaoSDKAdapter());

        sAnalytics = GoogleAnalytics.getInstance(this);

        setNotificationChannel();

        new ForegroundDetector(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    /**
     * Creates the tracker on the first call and reuses it afterwards; synchronized so two threads
     * cannot both create one. onCreate must already have set sAnalytics.
     */
    synchronized public Tracker getDefaultTracker() {
        if(sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }

        return sTracker;
    }

    /**
     * dormefen - 노티피케이션 채널을 설정한다.
     */
    private void setNotificationChannel() {
        // Channels exist only on Android 8.0 (API 26) and later, so older versions skip this; the
        // id comes from Const so other code can post to the same channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = Const.NOTIFICATION_CHANNEL_ID;
            String channelName = getString(R.string.noti_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(getString(R.string.noti_description));
            notificationChannel.enableVibration(true);
            // The pattern alternates off and on times in milliseconds: wait 100, vibrate 200, wait
            // 100, vibrate 200.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * dormefen - 런타임중에 마켓과 서버 주소, 빌드타입을 지정한다.
     */
    private void setServerUrl() {
        CLOG.debug("setServerUrl()");

        //마켓
        Const.USE_MARKET = Const.USE_MARKET_GOOGLE;

        //런타임에 변경되는 서버 어드레스
        Const.URL_SERVER = Const.URL_SERVER_PROD;
        Const.BUCKET_NAME_IMAGE = Const.BUCKET_NAME_IMAGE_PRD;
        Const.BUCKET_NAME_VIDEO = Const.BUCKET_NAME_VIDEO_PRD;
        Const.URL_AWS_SERVER_IMAGE = Const.URL_SERVER_IMAGE_PRD;
        Const.URL_AWS_SERVER_VIDEO = Const.URL_SERVER_VIDEO_PRD;

        //런타임에 변경되는 API 어드레스
        CNetConst.API_BASE_URL = "https://api.sample.example/";

        // The setting dormefen.server (a base URL) points the API, the web pages, the storage
        // hosts and the Ethereum node at a server on this machine.
        String server = System.getProperty("dormefen.server");
        if (server != null) {
            CNetConst.API_BASE_URL = server;
            Const.URL_SERVER = server;
            Const.URL_AWS_SERVER_IMAGE = server + Const.BUCKET_NAME_IMAGE + "/";
            Const.URL_AWS_SERVER_VIDEO = server + Const.BUCKET_NAME_VIDEO + "/";
            Const.URL_ETH_NODE = server + "eth";
        }

        //프로덕션이면 로그 뺀다.
        CLOG.m_isReleaseMode = true;

        //URL 결정
        Const.URL_MAIN = Const.URL_SERVER + Const.URL_MAIN_SUB;
        Const.URL_FEED = Const.URL_SERVER + Const.URL_FEED_SUB;
        Const.URL_RANKING = Const.URL_SERVER + Const.URL_RANKING_SUB;
        Const.URL_WALLET = Const.URL_SERVER + Const.URL_WALLET_SUB;
        Const.URL_PROFILE = Const.URL_SERVER + Const.URL_PROFILE_SUB;
        Const.URL_LOST_PW_AUTH_MDN = Const.URL_SERVER + Const.URL_LOST_PW_AUTH_MDN_SUB;


        // Reads CLOG.m_isReleaseMode, so this block must stay after that flag is assigned above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                if (!CLOG.m_isReleaseMode) WebView.setWebContentsDebuggingEnabled(true);
            } catch (Exception e) {
            }
        }
    }
}

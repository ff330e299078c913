/*
 * Builds the device and session information sent with WebView requests and applies the app's
 * common WebView settings. getDeviceInfoJson assembles the JSON object. getHeader puts that
 * object, as text, into a header map along with the language code. getDeviceInfo URL-encodes the
 * same two values into a form body, which both getPostParameter overloads return as bytes; the
 * second overload also appends the fields of a caller's JSON. The time zone id is read once and
 * cached in a static field.
 */
package com.dormefen.app.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dormefen.app.Const;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class WebUtils {
    public static int count = 0;

    /**
     * Empty until getTimeZone first runs; after that it holds the default zone id, which is then
     * never read again.
     */
    private static String currentTimeZone = "";

    public static Map<String, String> getHeader(Context context) {
        JsonObject jo = getDeviceInfoJson(context);
        Map<String, String> params = new HashMap<>();
        params.put("DEVICE_INFO", jo.toString());
        params.put("lang", DataManager.getInstance(context).getLanguageCode());

        return params;
    }

    public static byte[] getPostParameter(Context context) {
        String params = WebUtils.getDeviceInfo(context);

        CLOG.debug("getPostParameter() param = " + params);
        // getBytes uses the platform default charset, which leaves URL-encoded ASCII text
        // unchanged.
        return params.getBytes();
    }

    public static byte[] getPostParameter(Context context, String data) {
        String params = WebUtils.getDeviceInfo(context);
        try {
            Gson gson = new Gson();
            JsonObject object = gson.fromJson(data, JsonObject.class);

            Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
            for(Map.Entry<String, JsonElement> entry : entrySet){
                CLOG.debug("key=" + entry.getKey() + " / value=" + entry.getValue());
                // lang and DEVICE_INFO are skipped so that caller data cannot duplicate the values
                // getDeviceInfo already put first.
                if(entry.getKey().equals("lang") || entry.getKey().equals("DEVICE_INFO")) {
                } else {
                    // Strings and numbers are sent as plain text and objects and arrays as JSON
                    // text. For example, {"page":2,"q":"a b"} appends &page=2&q=a+b, and an empty
                    // string adds nothing.
                    String value = entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString();
                    if (value != null && !value.equals("")) {
                        params += "&" + entry.getKey() + "=" + URLEncoder.encode(value, "UTF-8");
                    }
                }
            }

        } catch (Exception e) {
            CLOG.error(e);
            // Any failure, such as null data or data that is not a JSON object, drops all extra
            // fields and returns the base body.
            return getDeviceInfo(context).getBytes();
        }

        CLOG.debug("getPostParameter() param = " + params);
        return params.getBytes();
    }



    private static String getDeviceInfo(Context context) {
        JsonObject jo = getDeviceInfoJson(context);
        String langCode = DataManager.getInstance(context).getLanguageCode();

        String params = "";
        try {
            params = "DEVICE_INFO=" + URLEncoder.encode(jo.toString(), "UTF-8")
                    + "&lang="  + URLEncoder.encode(langCode, "UTF-8");
        } catch (Exception e) {
        }

        return params;
    }


    /**
     * 웹뷰 관련 기본 설정
     */
    public static void setWebViewSettings(WebView webview) {
        WebSettings webSettings =  webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAppCacheEnabled(true);
        // Cached resources are used whenever present, even if expired, and the network only when
        // nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // These three settings apply only up to Android 8.0.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setEnableSmoothTransition(true);
        }

        // 하드웨어 가속
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptCookie(true);
                // Third-party cookies are allowed only for the given WebView, since this setting
                // is made per view.
                cookieManager.setAcceptThirdPartyCookies(webview, true);
            }
        }

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        /*
        로컬 스토리지접근
         */
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);

        /* 폰트 크기 설정 */
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Pins page text zoom at 100 percent.
            webSettings.setTextZoom(100);
        }
    }


    public static JsonObject getDeviceInfoJson(Context context) {
        // The token may be null, in which case addProperty stores a JSON null for DEVICE_TOKEN.
        String token = DataManager.getInstance(context).getToken();
        String sessionId = DataManager.getInstance(context).getSessionId();

        JsonObject jo = new JsonObject();
        jo.addProperty("DEVICE_MODEL", DeviceUtils.getDeviceModel());
        jo.addProperty("DEVICE_ID", DeviceUtils.getDeviceId(context));
        jo.addProperty("DEVICE_TOKEN", token);
        jo.addProperty("DEVICE_TYPE", "A");
        jo.addProperty("OS_VERSION", DeviceUtils.getOsVersion());
        jo.addProperty("APP_VERSION", DeviceUtils.getAppVersionName(context));
        jo.addProperty("TIMEZONE", getTimeZone());

        if(Const.USE_MARKET == "USE_MARKET_SAMSUNG") {
            jo.addProperty("APP_TYPE", "S");
        } else {
            jo.addProperty("APP_TYPE", "A");
        }

        /* SESSION 정보가 있는 경우에만 추가 */
        if(!(sessionId == null || sessionId.equals(""))) {
            jo.addProperty("SESSION_ID", sessionId);
        }

        CLOG.debug("getDeviceInfoJson() " + jo.toString());
        return jo;
    }


    private static String getTimeZone() {
        try {
            // Read only while the cache is empty, so a later change to the default zone is not
            // picked up.
            if(currentTimeZone.isEmpty()) {
                TimeZone tz = TimeZone.getDefault();
                currentTimeZone = tz.getID();
            }
        }catch (Exception e) { }

        CLOG.debug("currentTimeZone=" + currentTimeZone);
        return currentTimeZone;
    }
}

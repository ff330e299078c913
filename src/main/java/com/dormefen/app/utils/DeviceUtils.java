/*
 * Static lookups of app and device facts for the rest of the app. Each is read fresh on every
 * call, and the version, Android ID and phone number lookups give "" rather than null or an
 * exception.
 */
package com.dormefen.app.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static String getAppVersionName(Context context) {
        try {
            // Any failure to look up the package info gives "" instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android ID is mapped to "", so callers can append it without a null check.
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLocaleLanguage(Context context) {
        // Uses the configuration's primary locale and returns only its language code, such as
        // "en".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The line number of the SIM, or "" without the phone permission or a number.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMdn(Context context) {
        // Returns before the TelephonyManager is touched when the permission is missing; the catch
        // covers any other failure of the lookup.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String mdn = tm.getLine1Number();
            return mdn == null ? "" : mdn;
        } catch (Exception e) {
            return "";
        }
    }
}

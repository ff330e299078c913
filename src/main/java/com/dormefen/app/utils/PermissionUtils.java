/*
 * Every permission group has a constant array and request code, plus an is* method that only reads
 * the grant state and a check* method that also requests. A check* call that returns true has
 * started a system dialog, and the answer comes back to the activity's result callback under that
 * group's code, where onRequestPermissionsResult here turns the grant array into one yes or no. A
 * check* call that returns false means everything was already granted and the caller can go on at
 * once.
 */
package com.dormefen.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests; each check* asks for what is missing under its request
 * code and returns whether it asked.
 */
public class PermissionUtils {
    /**
     * Passed to requestPermissions and returned in the activity's callback, where they tell which
     * group was asked.
     */
    public static final int PERMISSIONS_READ_PHONE_STATE = 5001;
    public static final int PERMISSIONS_READ_CONTACTS = 5002;
    public static final int PERMISSIONS_READ_WRITE_EXTERNAL_STORAGE = 5003;
    public static final int PERMISSIONS_LOCATION = 5004;
    public static final int PERMISSIONS_READ_CAMERA = 5005;

    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS};
    /**
     * STORAGE and LOCATION hold two permissions each; isPermitted needs both of them granted.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * Stops at the first denied permission; an empty array gives true.
     */
    public static boolean isPermitted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks only for what is missing. For example, with READ granted, the storage check requests
     * only WRITE_EXTERNAL_STORAGE.
     */
    public static boolean checkPermission(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Nothing is missing, so no dialog is shown and false tells the caller not to wait for a
        // callback.
        if (missing.isEmpty()) return false;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return true;
    }

    /**
     * True when every asked permission was granted.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which Android delivers when the request is interrupted, counts as not
        // granted.
        if (grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean isReadPhoneStatePermitted(Context context) {
        return isPermitted(context, PHONE_STATE);
    }

    public static boolean checkReadPhoneStatePermission(Activity activity) {
        return checkPermission(activity, PHONE_STATE, PERMISSIONS_READ_PHONE_STATE);
    }

    public static boolean isReadContactsPermitted(Context context) {
        return isPermitted(context, CONTACTS);
    }

    public static boolean checkReadContactsPermission(Activity activity) {
        return checkPermission(activity, CONTACTS, PERMISSIONS_READ_CONTACTS);
    }

    public static boolean isReadWriteExternalStoragePermitted(Context context) {
        return isPermitted(context, STORAGE);
    }

    public static boolean checkReadWriteExternalStoragePermission(Activity activity) {
        return checkPermission(activity, STORAGE, PERMISSIONS_READ_WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isLocationPermitted(Context context) {
        return isPermitted(context, LOCATION);
    }

    public static boolean checkLocationPermission(Activity activity) {
        return checkPermission(activity, LOCATION, PERMISSIONS_LOCATION);
    }

    public static boolean isCameraPermitted(Context context) {
        return isPermitted(context, CAMERA);
    }

    public static boolean checkCameraPermission(Activity activity) {
        return checkPermission(activity, CAMERA, PERMISSIONS_READ_CAMERA);
    }
}

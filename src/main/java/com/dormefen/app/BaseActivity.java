/*
 * Base screen for the app's activities. onCreate builds the CNetManager, and each send* call
 * passes its result to a matching empty callback* method that subclasses override. Between
 * onResume and onPause, an expired-session broadcast sends the user back to LoginActivity.
 * showSelectVideoPicker stores its request codes so that onActivityResult can pass the picked
 * video to onSelectVideoPicker; checkPortraitNduration then checks it through readVideo.
 * getSubContacts raises lastUpdateTime so that a later call can ask only for newer contacts.
 */
package com.dormefen.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormefen.app.VO.ContactData;
import com.dormefen.app.coldwallet.ColdWalletManager;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.network.CNetManager;
import com.dormefen.app.network.request.RequestDeviceAppCheck;
import com.dormefen.app.network.request.RequestWalletAddressRegist;
import com.dormefen.app.network.response.CommonResponse;
import com.dormefen.app.network.response.ResponseCustomerInfo;
import com.dormefen.app.network.response.ResponseDeviceAppCheck;
import com.dormefen.app.network.response.ResponseWalletAddressInfo;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.CMediaInfo;
import com.dormefen.app.utils.CMediaUtils;
import com.dormefen.app.utils.PermissionUtils;
import com.dormefen.app.view.dialog.CommonDialog;
import com.dormefen.app.view.dialog.CommonDialogCallback;
import com.dormefen.app.view.dialog.CommonProgressDialog;
import com.dormefen.app.webview.WebViewBridge;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the app's screens: network manager, dialogs and toasts, the device/app check, customer and
 * wallet address calls, contacts, the video picker and the checks on picked videos.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Result codes 2001 to 2013 are all distinct, so a screen's onActivityResult can tell which of
     * these requests came back.
     */
    public static final int REQUEST_CODE_INPUT_PROFILE = 2001;
    public static final int REQUEST_CODE_CHANGE_PROFILE = 2002;
    public static final int REQUEST_CODE_COUNTRY_CODE = 2003;
    public static final int REQUEST_CODE_CHECK_PW = 2004;
    public static final int REQUEST_CODE_CHECK_PW_NOT_REG = 2005;
    public static final int REQUEST_CODE_MAKE_CARD = 2006;
    public static final int REQUEST_CODE_CHANGE_CARD = 2007;
    public static final int REQUEST_CODE_GIFT_CARD = 2008;
    public static final int REQUEST_CODE_CHANGE_POST = 2009;
    public static final int REQUEST_CODE_ADD_PRODUCT = 2010;
    public static final int REQUEST_CODE_COLD_WALLET_SEND = 2011;
    public static final int REQUEST_CODE_INAPP = 2012;
    public static final int REQUEST_CODE_LOST_PW = 2013;

    /**
     * Set to this in onCreate; setMActivity can point it at another activity later.
     */
    protected Activity mActivity;

    private CNetManager netManager;
    private CommonProgressDialog progressDialog;
    /**
     * Name of the page's JavaScript function. moveCountryCodeActivity stores it and
     * sendJSCountryCode calls it once the country screen returns; it is empty until then.
     */
    private String countryCodeResponseScript = "";
    /**
     * Only grows: each row read by getSubContacts raises it to the newest contact update time
     * seen, and nothing here resets it.
     */
    private long lastUpdateTime = 0;
    private CMediaUtils videoPickerUtils;
    /**
     * Both are -1 until showSelectVideoPicker stores real codes, so onActivityResult does not
     * treat other results as videos before then.
     */
    private int videoPickerCameraCode = -1;
    private int videoPickerGalleryCode = -1;

    /**
     * Registered only while the activity is resumed, so only the screen in front reacts to an
     * expired session.
     */
    private final BroadcastReceiver expiredSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The web server's session is gone: the app starts again from its first page.
            ActivityCompat.finishAffinity(BaseActivity.this);
            // finishAffinity has already closed this task's activities; CLEAR_TOP also drops any
            // LoginActivity instance left above it.
            Intent start = new Intent(BaseActivity.this, LoginActivity.class);
            start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(start);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Made before the screen builds its first request: it settles the transaction id that the
        // request is encrypted under.
        netManager = new CNetManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration in onResume must stay paired with the unregister call in onPause; the same
        // receiver object is used in both.
        LocalBroadcastManager.getInstance(this).registerReceiver(expiredSessionReceiver,
                new IntentFilter(CNetManager.ACTION_EXPIRED_SESSION));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(expiredSessionReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its window is destroyed leaks that window, so it is closed
        // first.
        dismissProgressDialog();
        super.onDestroy();
    }

    public void setMActivity(Activity activity) {
        mActivity = activity;
    }

    public CNetManager getNetManager() {
        return netManager;
    }

    // ---- dialogs and toasts ----

    public void showProgressDialog() {
        // Any earlier dialog is closed first. Replacing the field without this would lose the only
        // reference to a dialog still on screen.
        dismissProgressDialog();
        progressDialog = new CommonProgressDialog(this);
        progressDialog.show();
    }

    public void showProgressWaitTimeDialog(String description, int waitTime) {
        dismissProgressDialog();
        progressDialog = new CommonProgressDialog(this, description, waitTime);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // dismiss can throw if the window is already gone; the field is cleared in every case so
        // the next show starts fresh.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            CLOG.error(e);
        }
        progressDialog = null;
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showOneDialog(int contentResId) {
        showOneDialog(getString(contentResId));
    }

    public void showOneDialog(String content) {
        // The cast picks the (String, CommonDialogCallback) overload, because a bare null would
        // also fit (String title, String content).
        showOneDialog(content, (CommonDialogCallback) null);
    }

    public void showOneDialog(int contentResId, CommonDialogCallback callback) {
        showOneDialog(getString(contentResId), callback);
    }

    public void showOneDialog(String content, CommonDialogCallback callback) {
        // false here and true in showTwoDialog, which is the only one that also sets a cancel
        // button.
        CommonDialog dialog = new CommonDialog(this, false);
        dialog.isShowTitle(false);
        dialog.setContentText(content);
        dialog.setConfirmButton(callback);
        dialog.show();
    }

    public void showOneDialog(int titleResId, int contentResId) {
        showOneDialog(getString(titleResId), getString(contentResId));
    }

    public void showOneDialog(String title, String content) {
        showOneDialog(title, content, null);
    }

    public void showOneDialog(int titleResId, int contentResId, CommonDialogCallback callback) {
        showOneDialog(getString(titleResId), getString(contentResId), callback);
    }

    public void showOneDialog(String title, String content, CommonDialogCallback callback) {
        CommonDialog dialog = new CommonDialog(this, false);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setConfirmButton(callback);
        dialog.show();
    }

    public void showTwoDialog(int contentResId, CommonDialogCallback confirmCallback, CommonDialogCallback cancelCallback) {
        CommonDialog dialog = new CommonDialog(this, true);
        dialog.isShowTitle(false);
        dialog.setContentText(contentResId);
        dialog.setConfirmButton(confirmCallback);
        dialog.setCancelButton(cancelCallback);
        dialog.show();
    }

    /**
     * Shows "(n/max)" for the text field's length; text past max is cut to max.
     */
    public void onTextChanged(EditText editText, TextView counter, int max) {
        String text = editText.getText().toString();
        // Text over max is cut, and the cursor moves to the end. With max 5, "abcdef" becomes
        // "abcde" and the counter is left unchanged. It shows "(5/5)" only when this is called
        // again with the shortened text.
        if (text.length() > max) {
            editText.setText(text.substring(0, max));
            editText.setSelection(max);
            return;
        }
        counter.setText("(" + text.length() + "/" + max + ")");
    }

    // ---- app ----

    public void goMarket(String url) {
        try {
            // If no app can open the URL, the error is logged and the activity still finishes.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            CLOG.error(e);
        }
        finish();
    }

    public void closeApp() {
        // Finishes this activity and every activity below it in the task with the same affinity.
        ActivityCompat.finishAffinity(this);
    }

    /**
     * api/join/deviceAppCheck: keeps the session the server gives; a forced update goes to the
     * market, a locked app closes after its message, a login on another device goes back to the
     * first page; otherwise callbackDeviceAppCheck gets the answer.
     */
    public void sendDeviceAppCheck() {
        getNetManager().requestDeviceAppCheck(new RequestDeviceAppCheck(this), new Callback<ResponseDeviceAppCheck>() {
            @Override
            public void onResponse(Call<ResponseDeviceAppCheck> call, Response<ResponseDeviceAppCheck> response) {
                ResponseDeviceAppCheck body = response.body();
                // Any HTTP error, missing body or resCode other than "0" ends here. The message
                // shows the server's resCode, or the HTTP status when there is no body; for
                // example, a 500 with no body shows "500".
                if (!response.isSuccessful() || body == null || !"0".equals(body.getResCode())) {
                    dismissProgressDialog();
                    showToast(getString(R.string.network_error_api, body == null ? String.valueOf(response.code()) : body.getResCode()));
                    return;
                }
                // An empty session id keeps the one already stored in DataManager.
                if (!body.getSessionId().isEmpty()) {
                    DataManager.getInstance(BaseActivity.this).setSessionId(body.getSessionId());
                }
                // Order of checks: a forced update comes before the app lock, and the lock comes
                // before the device change. The subclass callback runs only when none applies.
                // None of these success paths closes the progress dialog; goMarket's finish leads
                // to onDestroy, which does.
                if ("Y".equals(body.getForceUpdateYn())) {
                    goMarket(body.getUpdateUrl());
                } else if ("Y".equals(body.getAppLockYn())) {
                    showOneDialog(R.string.dialog_app_lock_msg, new CommonDialogCallback() {
                        @Override
                        public void onCallback(int id, Object parameter) {
                            closeApp();
                        }
                    });
                } else if ("Y".equals(body.getDeviceChangeYn())) {
                    showOneDialog(R.string.dialog_device_change_msg, new CommonDialogCallback() {
                        @Override
                        public void onCallback(int id, Object parameter) {
                            ActivityCompat.finishAffinity(BaseActivity.this);
                            startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                        }
                    });
                } else {
                    callbackDeviceAppCheck(body);
                }
            }

            @Override
            public void onFailure(Call<ResponseDeviceAppCheck> call, Throwable t) {
                dismissProgressDialog();
                showToast(getString(R.string.network_error));
            }
        });
    }

    /**
     * Empty hook, called only when the check passed with no update, lock or device change.
     */
    public void callbackDeviceAppCheck(ResponseDeviceAppCheck response) {
    }

    public void sendGetCustomerInfo() {
        getNetManager().requestCustomerInfo(new Callback<ResponseCustomerInfo>() {
            @Override
            public void onResponse(Call<ResponseCustomerInfo> call, Response<ResponseCustomerInfo> response) {
                ResponseCustomerInfo body = response.body();
                // The same success test decides both whether the customer type is stored and
                // whether the callback gets the body. Overrides therefore receive null for any
                // failure, including onFailure.
                if (response.isSuccessful() && body != null && "0".equals(body.getResCode())) {
                    DataManager.getInstance(BaseActivity.this).setCustomerType(body.getCustomerType());
                }
                callbackGetCustomerInfo(response.isSuccessful() && body != null && "0".equals(body.getResCode()) ? body : null);
            }

            @Override
            public void onFailure(Call<ResponseCustomerInfo> call, Throwable t) {
                callbackGetCustomerInfo(null);
            }
        });
    }

    public void callbackGetCustomerInfo(ResponseCustomerInfo response) {
    }

    public void sendWallAddressInfo() {
        getNetManager().requestWalletAddressInfo(new Callback<ResponseWalletAddressInfo>() {
            @Override
            public void onResponse(Call<ResponseWalletAddressInfo> call, Response<ResponseWalletAddressInfo> response) {
                ResponseWalletAddressInfo body = response.body();
                // The callback gets either an address with "" as the error, or "" with an error
                // message, so callers can test whether the error is empty.
                if (response.isSuccessful() && body != null && "0".equals(body.getResCode())) {
                    callbackWallAddressInfo(body.getWalletAddress(), "");
                } else {
                    callbackWallAddressInfo("", getString(R.string.network_error_api, body == null ? String.valueOf(response.code()) : body.getResCode()));
                }
            }

            @Override
            public void onFailure(Call<ResponseWalletAddressInfo> call, Throwable t) {
                callbackWallAddressInfo("", getString(R.string.network_error));
            }
        });
    }

    public void callbackWallAddressInfo(String address, String error) {
    }

    public void sendWalletAddressRegist(String address) {
        // Shown here and closed on both response paths before the callback runs.
        showProgressDialog();
        getNetManager().requestWalletAddressRegist(new RequestWalletAddressRegist(address), new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                dismissProgressDialog();
                CommonResponse body = response.body();
                if (response.isSuccessful() && body != null) {
                    // A non-"0" resCode still reaches the callback, with the server's resMsg as
                    // the error. On an HTTP failure or a missing body, the resCode is "".
                    callbackWalletAddressRegist(body.getResCode(), "0".equals(body.getResCode()) ? "" : body.getResMsg());
                } else {
                    callbackWalletAddressRegist("", getString(R.string.network_error_api, String.valueOf(response.code())));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                dismissProgressDialog();
                callbackWalletAddressRegist("", getString(R.string.network_error));
            }
        });
    }

    public void callbackWalletAddressRegist(String resCode, String error) {
    }

    /**
     * Asks the cold wallet for its master ETH address, keeps it in DataManager and hands it to
     * callbackGetMasterEthAddress.
     */
    public void checkEthWalletAddress() {
        // With no wallet the address callback never runs, so neither DataManager nor
        // callbackGetMasterEthAddress hears anything.
        new ColdWalletManager(this).getMasterEthAddress(new ColdWalletManager.EthAddressCallback() {
            @Override
            public void onAddress(final String address) {
                // runOnUiThread runs the Runnable at once when already on the UI thread and posts
                // it otherwise, so the override always runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataManager.getInstance(BaseActivity.this).setEthAddress(address);
                        callbackGetMasterEthAddress(address);
                    }
                });
            }
        });
    }

    public void callbackGetMasterEthAddress(String address) {
    }

    // ---- country code ----

    public void moveCountryCodeActivity(String responseScript) {
        // Stored before the country screen opens, because its answer returns later through
        // onActivityResult with REQUEST_CODE_COUNTRY_CODE.
        countryCodeResponseScript = responseScript;
        startActivityForResult(new Intent(this, InputCountryCodeActivity.class), REQUEST_CODE_COUNTRY_CODE);
    }

    public void sendJSCountryCode(Intent data, WebView webView, WebViewBridge webViewBridge) {
        // Each extra is escaped and quoted as one argument. For extras "+1", "a'b" and "123", the
        // page runs the stored function with ('+1','a\'b','123'). A missing extra becomes the text
        // "null" through String.valueOf.
        String params = "'" + escapeJs(data.getStringExtra(Const.EXTRA_DIAL_CODE)) + "','"
                + escapeJs(data.getStringExtra(Const.EXTRA_COUNTRY_NAME)) + "','"
                + escapeJs(data.getStringExtra(Const.EXTRA_DIAL_NUMBER)) + "'";
        webView.loadUrl("javascript:" + countryCodeResponseScript + "(" + params + ")");
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    protected static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added in front of quotes and line
        // breaks are not doubled again. For example, a'b becomes a\'b, and a\b becomes a\\b.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // ---- contacts ----

    public ArrayList<ContactData> getSubContacts() {
        // A since value of 0 matches every phone row whose contact update time is above 0.
        return getSubContacts(0L);
    }

    /**
     * The phone contacts changed after the given time (ms); getLastUpdateTime() then gives the newest
     * change time seen.
     */
    public ArrayList<ContactData> getSubContacts(Long since) {
        ArrayList<ContactData> list = new ArrayList<>();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP};
        Cursor cursor = null;
        try {
            // The time goes in as a bound argument for "?", not spliced into the selection text.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?",
                    new String[]{String.valueOf(since)}, null);
            // Phone.CONTENT_URI has one row per phone number, so a contact with two numbers is
            // added twice.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                // Rows without a number are skipped before the timestamp is read, so they never
                // raise lastUpdateTime.
                if (number == null) continue;
                // A missing name becomes "". Everything except digits and "+" is removed from the
                // number, so "+1 (555) 010-2000" becomes "+15550102000".
                list.add(new ContactData(cursor.getString(0) == null ? "" : cursor.getString(0), number.replaceAll("[^0-9+]", "")));
                // Passing getLastUpdateTime() to the next call returns only contacts changed since
                // the newest one already read.
                lastUpdateTime = Math.max(lastUpdateTime, cursor.getLong(2));
            }
        } catch (Exception e) {
            // A failed query, for example without contacts permission, is logged, and the rows
            // read so far are returned.
            CLOG.error(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    // ---- local broadcasts (upload managers) ----

    public void registerBroadcast(BroadcastReceiver receiver, IntentFilter filter) {
        // Receivers registered here must be removed with unregisterBroadcast using the same
        // object.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public void unregisterBroadcast(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    // ---- video picker ----

    /**
     * Camera or gallery for a video of at most limitSec seconds; the choice comes back through
     * onSelectVideoPicker. Without the storage and camera permissions they are asked for with
     * permissionRequestCode.
     */
    public void showSelectVideoPicker(int permissionRequestCode, final int cameraRequestCode, final int galleryRequestCode, final int limitSec) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // If any of the three permissions is missing, this call only asks for them. No picker
        // appears, so the caller must call again after the grant.
        if (!PermissionUtils.isPermitted(this, permissions)) {
            PermissionUtils.checkPermission(this, permissions, permissionRequestCode);
            return;
        }
        // The utils object and the codes are kept before the dialog shows, because
        // onActivityResult needs them once the camera or gallery returns.
        videoPickerUtils = new CMediaUtils(this);
        videoPickerCameraCode = cameraRequestCode;
        videoPickerGalleryCode = galleryRequestCode;
        final String[] items = getResources().getStringArray(R.array.upload_video_picker_items);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.input_profile_picker_title))
                .setItems(items, (dialog, which) -> {
                    // Item 0 opens the camera. Any other item opens the gallery, with items[1] as
                    // its title, so the string array must list camera first and gallery second.
                    if (which == 0) {
                        videoPickerUtils.callCameraVideo(cameraRequestCode, limitSec);
                    } else {
                        videoPickerUtils.callGallery(galleryRequestCode, items[1], false);
                    }
                })
                .create().show();
    }

    public void onSelectVideoPicker(int requestCode, int resultCode, CMediaInfo mediaInfo) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes fall through to subclasses, which override this method and call
        // super.
        if (requestCode == videoPickerCameraCode || requestCode == videoPickerGalleryCode) {
            CMediaInfo info = null;
            // A cancel, or a result with no data URI, leaves info null.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // A camera result is read through the same CMediaUtils that started the camera; a
                // gallery result is read from the returned URI.
                info = requestCode == videoPickerCameraCode
                        ? videoPickerUtils.getCameraMediaData(data)
                        : CMediaUtils.uriVideoToMediaInfo(this, data.getData());
            }
            // The callback never gets null. After a cancel it gets an empty CMediaInfo, so
            // overrides must check resultCode.
            onSelectVideoPicker(requestCode, resultCode, info == null ? new CMediaInfo() : info);
        }
    }

    /**
     * True when the video lasts at most maxDuration ms.
     */
    public boolean checkVideoDuration(CMediaInfo mediaInfo, int maxDuration) {
        long duration = readVideo(mediaInfo, MediaMetadataRetriever.METADATA_KEY_DURATION);
        // An unreadable file gives 0 and fails. With maxDuration 15000, a 14999 ms video passes
        // and a 15001 ms video fails.
        return duration > 0 && duration <= maxDuration;
    }

    /**
     * True for a portrait video of at most maxDuration ms; otherwise the reason is shown.
     */
    public boolean checkPortraitNduration(CMediaInfo mediaInfo, int maxDuration) {
        long width = readVideo(mediaInfo, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        long height = readVideo(mediaInfo, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        long rotation = readVideo(mediaInfo, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Width and height are stored before rotation. A 1920x1080 recording with rotation 90
        // becomes 1080 wide and 1920 high, which counts as portrait.
        if (rotation == 90 || rotation == 270) {
            long w = width;
            width = height;
            height = w;
        }
        // A square video passes because height equals width. A width of 0, which is also what an
        // unreadable file gives, fails.
        if (width <= 0 || height < width) {
            showOneDialog(R.string.dialog_error_video_portrait_msg);
            return false;
        }
        // Only one dialog is shown: the orientation check runs first, and the duration check runs
        // only after it passes.
        if (!checkVideoDuration(mediaInfo, maxDuration)) {
            showOneDialog(R.string.dialog_error_video_duration_title, R.string.dialog_error_video_duration_msg);
            return false;
        }
        return true;
    }

    private long readVideo(CMediaInfo mediaInfo, int key) {
        // A new retriever opens the file on each call, so checkPortraitNduration opens the same
        // file four times.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaInfo.absoluteUrl);
            // A missing key makes extractMetadata return null. Long.parseLong then throws, and the
            // caller sees 0, the same as for an unreadable file.
            return Long.parseLong(retriever.extractMetadata(key));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Released in finally so each call frees its retriever, even after a failed read.
                retriever.release();
            } catch (Exception e) {
                CLOG.error(e);
            }
        }
    }
}

/*
 * Replaces the WebView's JavaScript alert and confirm boxes with the app's CommonDialog and hands
 * the user's choice back through JsResult. onJsAlert goes to showJsAlertConfirmOnly, which has
 * only a confirm button and treats a dismissal as confirm. onJsConfirm goes to showJsAlert with
 * confirmOnly false, which shows confirm and cancel buttons and maps cancel or dismissal to
 * JsResult.cancel. Both handlers return true, telling the WebView that the page's dialog is
 * handled here.
 */
package com.dormefen.app.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dormefen.app.R;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.view.dialog.CommonDialog;
import com.dormefen.app.view.dialog.CommonDialogCallback;

public class CWebChromeClient extends WebChromeClient {
    private Activity activity;
    private WebView webview;

    public CWebChromeClient(Activity a, WebView wv) {
        this.activity = a;
        this.webview = wv;
    }


    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        CLOG.debug("onJsAlert() url=" + url + " / message=" + message );
        return showJsAlertConfirmOnly(message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        CLOG.debug("onJsConfirm() url=" + url + " / message=" + message );
        return showJsAlert(message, result, false);
    }



    private boolean showJsAlert(String message, JsResult jsResult, Boolean confirmOnly) {
        // A true flag sends the call to the single-button dialog, so showJsAlert can serve both
        // kinds.
        if(confirmOnly) {
            return showJsAlertConfirmOnly(message, jsResult);
        }
        if (this.activity != null) {
            CommonDialog cd = new CommonDialog(activity, true);
            cd.isShowTitle(false);
            cd.setContentText(message);
            cd.setConfirmButton(R.string.dialog_confirm, new CommonDialogCallback() {
                @Override
                public void onCallback(int code, Object obj) {
                    jsResult.confirm();
                }
            });
            cd.setCancelButton(R.string.dialog_cancel, new CommonDialogCallback() {
                @Override
                public void onCallback(int code, Object obj) {
                    jsResult.cancel();
                }
            });
            // Dismissing without a button, such as with the back key, also cancels, so the page's
            // confirm() returns false rather than waiting.
            cd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jsResult.cancel();
                }
            });
            cd.show();
        }
        // Returning true means this client took over the dialog; the page's script stays paused
        // until confirm or cancel is called on jsResult.
        return true;
    }
    private boolean showJsAlertConfirmOnly(String message, JsResult jsResult) {
        if (this.activity != null) {
            CommonDialog cd = new CommonDialog(activity, false);
            cd.isShowTitle(false);
            cd.setContentText(message);
            cd.setConfirmButton(R.string.dialog_confirm, new CommonDialogCallback() {
                @Override
                public void onCallback(int code, Object obj) {
                    jsResult.confirm();
                }
            });

            // Here a dismissal confirms, because alert() has no result to report and only needs to
            // be released.
            cd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jsResult.confirm();
                }
            });
            cd.show();
        }
        return true;
    }
}

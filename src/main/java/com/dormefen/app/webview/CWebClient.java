/*
 * Decides how the WebView handles each navigation, updates the hosting activity when a page starts
 * and finishes, and turns main-frame network failures into a dialog. shouldOverrideUrlLoading
 * sends mailto and tel links to other apps, queues mp4 links that carry sid and pid through
 * DownloadManager, and lets the WebView load URLs under the three server prefixes in Const. It
 * opens every other URL with ACTION_VIEW. On a network error it loads about:blank and shows at
 * most one error dialog at a time, tracked by isShowErrorDialog, which the dialog's callback
 * clears after stepping back.
 */
package com.dormefen.app.webview;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormefen.app.BaseActivity;
import com.dormefen.app.Const;
import com.dormefen.app.MainBaseActivity;
import com.dormefen.app.R;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.CMediaUtils;
import com.dormefen.app.utils.CommonUtils;
import com.dormefen.app.utils.PermissionUtils;
import com.dormefen.app.view.dialog.CommonDialogCallback;

public class CWebClient extends WebViewClient {
    private Activity activity;
    private WebView webview;

    /**
     * Set while the network error dialog is open so that repeated errors do not stack dialogs;
     * only the dialog's callback resets it.
     */
    private boolean isShowErrorDialog = false;

    public CWebClient(Activity a, WebView wv) {
        CLOG.debug("CWebClient()");
        this.activity = a;
        this.webview = wv;

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        CLOG.debug("shouldOverrideUrlLoading() url = " + url);

        /*
        일반적인 내부 페이지 이동 및 Javascript를 이용한 외부 브라우저 이동
        */

        if (url.startsWith("mailto:")) {
            try {
                // If no app handles the link, the exception is only logged; true is still
                // returned, so the WebView never loads the mailto URL itself.
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                CLOG.debug(e);
            }
            return true;

        }else if (url.startsWith("tel:")) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                this.activity.startActivity(dialIntent);
            } catch (ActivityNotFoundException e) {
                CLOG.debug(e);
            }
            return true;

        }else if(url.endsWith(".mp4") || url.endsWith(".MP4") || url.contains(".mp4?") || url.contains(".MP4?") ) {
            // callDownloadFile also returns true after only requesting storage permission. In
            // either true case the URL is not loaded, while false lets the WebView load it.
            if(callDownloadFile(url)) {
                try {
                    if (this.activity instanceof BaseActivity) {
                        ((BaseActivity) this.activity).showToast(this.activity.getString(R.string.gift_card_downloading_start_msg));
                    }
                }catch (Exception e) { }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);

        }else if (url.startsWith(Const.URL_SERVER) ||
                url.startsWith(Const.URL_AWS_SERVER_IMAGE) ||
                url.startsWith(Const.URL_AWS_SERVER_VIDEO)) {
            return super.shouldOverrideUrlLoading(view, url);

        }else {
            // Every URL not matched above leaves the WebView for whatever app handles ACTION_VIEW,
            // so outside pages never open inside it.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CLOG.debug(e);
            }
        }

        // if return value is true, Android webview does nothing for the url - the url is not loaded.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Runs on every page start, including the about:blank page that showErrorDialog loads.
        if(this.activity != null && this.activity instanceof MainBaseActivity) {
            ((MainBaseActivity)activity).checkNavigationState();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Only the fragment on top of the activity's fmStack is notified; on an empty stack peek
        // returns null and the instanceof check skips it.
        if(this.activity instanceof MainBaseActivity) {
            Fragment fragment = ((MainBaseActivity)this.activity).fmStack.peek();
            if(fragment instanceof WebviewFragment) {
                ((WebviewFragment)fragment).onPageFinish();
            }
        }
    }

    /**
     * 페이지 데이터 오류발생시 재전송여부 콜백.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        CLOG.debug("onFormResubmission()");
        // Always resends the form data without asking the user.
        resend.sendToTarget();
    }

    /**
     * 웹뷰 에러 콜백.
     *
     * @param view            The WebView that is initiating the callback.
     * @param request         The originating request.
     * @param error           Information about the error occured.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        CLOG.debug("onReceivedError() getUrl = " + view.getUrl());
        CLOG.debug("onReceivedError() error = " + error.getErrorCode() + " / " + error.getDescription());

        super.onReceivedError(view, request, error);
        if (!request.isForMainFrame()) return;  // a failed image or script leaves the loaded page as it is
        // A connect error shows the dialog unless its description is net::ERR_CONNECTION_REFUSED.
        // A host lookup error shows it only for net::ERR_INTERNET_DISCONNECTED, and a timeout
        // always shows it. Any other error code is left to the WebView's own handling.
        if (error.getErrorCode() == ERROR_CONNECT && !error.getDescription().equals("net::ERR_CONNECTION_REFUSED")) {
           showErrorDialog(view);

        } else if (error.getErrorCode() == ERROR_TIMEOUT) {
            showErrorDialog(view);

        } else if (error.getErrorCode() == ERROR_HOST_LOOKUP && error.getDescription().equals("net::ERR_INTERNET_DISCONNECTED")) {
            showErrorDialog(view);
        }
    }

    private void showErrorDialog(final WebView webView) {
        // The blank page replaces the failed one on every call, even when a dialog is already
        // open.
        webView.loadUrl("about:blank");

        if (this.activity instanceof BaseActivity && this.isShowErrorDialog == false) {
            this.isShowErrorDialog = true;
            ((BaseActivity)this.activity).showOneDialog(R.string.network_error, new CommonDialogCallback() {
                @Override
                public void onCallback(int code, Object obj) {
                    try {
                        // goBack leaves about:blank for the previous entry; reload is used only if
                        // goBack throws.
                        webView.goBack();
                    }catch (Exception e) {
                        webView.reload();
                    }

                    isShowErrorDialog = false;
                }
            });
        }
    }



    /**
     * 다운로드 관련해서 처리 합니다.
     */
    private boolean callDownloadFile(String url) {
        CLOG.debug("callDownloadFile() url=" + url);

        // Both substrings may appear anywhere in the URL, not only as query names; if either is
        // absent, false lets the WebView load the URL.
        if(!url.contains("sid") || !url.contains("pid")) {
            return false;
        }

        // Without storage permission, a request is made and true is returned, so this tap queues
        // nothing and the link has to be followed again after permission is granted.
        if(!PermissionUtils.isReadWriteExternalStoragePermitted(this.activity)) {
            String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            PermissionUtils.checkPermission(this.activity, perms, 61323);
            return true;
        }

        String timeString = CommonUtils.getTimeString();
        String fileName = "greenapp_" + timeString + ".mp4"; // 기본 파일명.

        try {
            // If reading pid throws, the name falls back to the last path segment when that
            // segment ends in .mp4; otherwise the default name built from the time string stays.
            Uri parts = Uri.parse(url);
            String pid = parts.getQueryParameter("pid");
            fileName = "greenapp_" + pid + "_" + timeString + ".mp4";  // productid를 상품권명으로 설정함.

        }catch (Exception e) {
            try {
                String[] parts = url.split("/");
                if(parts.length > 0 && parts[parts.length-1].endsWith(".mp4")) {  // 유효한 경로이며 .mp4로 끝나는 경우만 저장처리.
                    fileName = parts[parts.length-1];
                }
            } catch (Exception ee) { }
        }


        try {
            // A failure to create the directory is only logged, and the download is still queued.
            CMediaUtils.makeDefaultDirectory();
        }catch (Exception e) {
            CLOG.debug(e);
        }

        try {
            Uri source = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(source);
            request.setTitle(fileName);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                // The file is scanned into the media store, and its notification stays visible
                // after the download completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // The file goes into a subfolder of the public DCIM directory under the name built
            // above.
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DCIM,
                    "greenapp/" + fileName);
            DownloadManager dm = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);

            return true;

        }catch (Exception e) {
            // Any failure while building or queueing the request returns false, so the WebView
            // loads the URL itself.
            return false;
        }
    }
}

/*
 * A fragment that hosts one WebView, loads its first page by POST, exposes a JavaScript bridge to
 * the page and lets the host call page functions by loading "javascript:" URLs. onViewCreated
 * reads the URL and optional params that newInstance put in the arguments. It then configures
 * settings, the bridge and both clients, posts the page and wires pull-to-refresh. Later calls
 * look up the WebView again from the fragment's view each time, so they work only while that view
 * exists; most catch exceptions and quietly do nothing. onPageFinish reads a pending card or gift
 * id from DataManager, clears it and opens a popup in the page.
 */
package com.dormefen.app.webview

import android.app.DownloadManager
import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.WebView

import com.dormefen.app.Const
import com.dormefen.app.R
import com.dormefen.app.manager.DataManager
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.CLocationManager
import com.dormefen.app.utils.DeviceUtils
import com.dormefen.app.view.BaseFragment

class WebviewFragment : BaseFragment() {

    lateinit var webView : WebView
    lateinit var webViewBridge: WebViewBridge
    lateinit var dataManager: DataManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Stores the inflater's context in the base fragment; that context is later passed as ctx
        // to WebUtils.getPostParameter when the page is posted.
        setCtx(inflater.context)
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CLOG.debug("onViewCreated()")
        super.onViewCreated(view, savedInstanceState)

        dataManager = DataManager.getInstance(activity)

        // Defaults used when there are no arguments: params is then "" rather than null, so the
        // first branch below runs and a URL_FEED without an "http" prefix gets URL_SERVER put in
        // front of it.
        var url = Const.URL_FEED
        var params: String? = ""
        val b = arguments
        if (b != null) {
            url = b.getString("EXTRA_URL")
            CLOG.debug("url=${url}")
            // With the one-argument newInstance the "params" key is absent, so getString returns
            // null and the else branch below is taken.
            params = b.getString("params")
            CLOG.debug("params=${params}")
        }

        webView = view.findViewById(R.id.tabWebview)

        WebUtils.setWebViewSettings(view.findViewById(R.id.tabWebview))

        this.webViewBridge = WebViewBridge(activity!!, view.findViewById(R.id.tabWebview))
        // Page scripts reach webViewBridge's exposed methods under the global name DormefenBridge.
        view.findViewById<ObservableWebView>(R.id.tabWebview).addJavascriptInterface(webViewBridge, "DormefenBridge")
        view.findViewById<ObservableWebView>(R.id.tabWebview).webViewClient = CWebClient(activity!!, view.findViewById(R.id.tabWebview))
        view.findViewById<ObservableWebView>(R.id.tabWebview).webChromeClient = CWebChromeClient(activity, view.findViewById(R.id.tabWebview))

        var s = url

        // Example: newInstance("web/x", "a=1") posts to Const.URL_SERVER + "web/x" with those
        // params. newInstance("web/x") posts to "web/x" unchanged, with only the default post
        // parameters.
        if (params != null){
            if (!url.startsWith("http")){
                s = Const.URL_SERVER + url
            }
            this.view.findViewById<ObservableWebView>(R.id.tabWebview).postUrl(s, WebUtils.getPostParameter(ctx, params))
        } else {
            this.view.findViewById<ObservableWebView>(R.id.tabWebview).postUrl(url, WebUtils.getPostParameter(ctx))
        }

        setOnRefreshListener()
    }

    /**
     * Returns true only when the press was used to step back in WebView history; false leaves the
     * press to the caller. Any exception, such as a missing view or null url, also yields false.
     */
    fun onBackPressed(): Boolean {
        try {
            CLOG.debug("onBackPressed()  canGoBack() = ${view.findViewById<ObservableWebView>(R.id.tabWebview).canGoBack()}" +
                    " / tabWebview.url = ${view.findViewById<ObservableWebView>(R.id.tabWebview).url}")

            // A current URL that contains any entry of URL_POP_LIST returns false even if history
            // exists, so the caller handles back on those pages.
            for (s in Const.URL_POP_LIST){
                if (view.findViewById<ObservableWebView>(R.id.tabWebview).url.contains(s)){
                    CLOG.debug("onBackPressed()  false")
                    return false
                }
            }

            if (view.findViewById<ObservableWebView>(R.id.tabWebview).canGoBack()){
                view.findViewById<ObservableWebView>(R.id.tabWebview).goBack()
                return true
            } else {
                return false
            }
        } catch (e: Exception) {
        }
        return false
    }

    fun setOnRefreshListener() {
        // Starts disabled so the swipe gesture can't fire until the scroll listener below enables
        // it at the top of the page.
        view.findViewById<SwipeRefreshLayout>(R.id.tabSwipeRefreshLayout).isEnabled = false

        view.findViewById<SwipeRefreshLayout>(R.id.tabSwipeRefreshLayout).setOnRefreshListener {
            CLOG.debug("setOnRefreshListener()")
            reload()
            // The spinner is hidden after a fixed 1000 ms whether or not the reload has finished.
            // The try guards against the view being gone by then.
            Handler().postDelayed({
                try {
                    view.findViewById<SwipeRefreshLayout>(R.id.tabSwipeRefreshLayout).isRefreshing = false
                } catch (e: Exception) {
                }
            }, 1000)
        }

        // Refresh stays enabled only while the WebView reports a pull-down at scrollY 0. Scrolling
        // away, or any scroll that isn't a pull-down, disables it, and nothing changes while a
        // refresh is running.
        view.findViewById<ObservableWebView>(R.id.tabWebview).setOnScrollChangeListener(object: ObservableWebView.OnScrollChangeListener{
            override fun onScrollChange(scrolledView: WebView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                if (view.findViewById<SwipeRefreshLayout>(R.id.tabSwipeRefreshLayout).isRefreshing){
                    // going
                } else {
                    if (view.findViewById<ObservableWebView>(R.id.tabWebview).isPullDown){
                        // Returns right after enabling, so the disable check below is skipped for
                        // this event.
                        if (scrollY == 0 && !view.findViewById<SwipeRefreshLayout>(R.id.tabSwipeRefreshLayout).isEnabled){
                            view.findViewById<SwipeRefreshLayout>(R.id.tabSwipeRefreshLayout).isEnabled = true
                            return
                        }

                        if (scrollY != 0 && view.findViewById<SwipeRefreshLayout>(R.id.tabSwipeRefreshLayout).isEnabled){
                            view.findViewById<SwipeRefreshLayout>(R.id.tabSwipeRefreshLayout).isEnabled = false
                        }
                    } else {
                        if (view.findViewById<SwipeRefreshLayout>(R.id.tabSwipeRefreshLayout).isEnabled){
                            view.findViewById<SwipeRefreshLayout>(R.id.tabSwipeRefreshLayout).isEnabled = false
                        }
                    }
                }
            }
        })
    }

    /**
     * Returns an empty string when the view or url can't be read.
     */
    fun getCurrentUrl(): String {
        try {
            return view.findViewById<ObservableWebView>(R.id.tabWebview).url
        } catch (e : Exception){
        }
        return ""
    }

    fun reload() {
        try {
            CLOG.debug("reload()url=${view.findViewById<ObservableWebView>(R.id.tabWebview).url}")
        } catch (e: Exception) {
        }
        try {
            view.findViewById<ObservableWebView>(R.id.tabWebview).reload()
        } catch (e: Exception) {
        }
    }

    fun scrollToTop() {
        try {
            CLOG.debug("scrollToTop() url=${view.findViewById<ObservableWebView>(R.id.tabWebview).url}")
            // On the main post list the page's own scrollTop() function is called, while other
            // pages scroll the WebView itself to (0, 0).
            if (view.findViewById<ObservableWebView>(R.id.tabWebview).url.contains("web/main/mainPostList")){
                CLOG.debug("++ javascript:scrollTop()")
                this.view.findViewById<ObservableWebView>(R.id.tabWebview).loadUrl("javascript:scrollTop()")
            } else {
                view.findViewById<ObservableWebView>(R.id.tabWebview).scrollTo(0, 0)
            }
        } catch (e: Exception) {
        }
    }

    fun getCustomerInfo(responseScript: String) {
        var cLocationManager = CLocationManager.getInstance(activity)
        // The location is read right after the request. Whatever getMyLocation returns at that
        // moment, possibly null, decides which argument form responseCustomerInfo uses.
        cLocationManager.requestMyLocation()
        responseCustomerInfo(responseScript, cLocationManager.getMyLocation())
    }

    // Calls the page's callback with (mdn) or (mdn, latitude, longitude)
    private fun responseCustomerInfo(responseScript: String, myLocation: Location?) {
        var mdn = "'" + DeviceUtils.getMdn(activity) + "'"
        // Example: script "cb", MDN M, location 37.5/127.0 gives javascript:cb('M', '37.5',
        // '127.0'); with no location it gives javascript:cb('M').
        var javascriptUrl = "javascript:${responseScript}(${if (myLocation == null) mdn else "${mdn}, '${myLocation.latitude}', '${myLocation.longitude}'"})"

        CLOG.debug("responseCustomerInfo() javascriptUrl=${javascriptUrl}")
        this.view.findViewById<ObservableWebView>(R.id.tabWebview).loadUrl(javascriptUrl)
    }

    fun responseScriptParams(responseScript: String, params: String) {
        try {
            // An empty function name does nothing. params is inserted verbatim, so callers pass
            // ready-formatted arguments: "cb" with "'a', 2" gives javascript:cb('a', 2).
            if (responseScript.length > 0){
                var javascriptUrl = "javascript:${responseScript}(${params})"
                CLOG.debug("responseScriptParams() javascriptUrl=${javascriptUrl}")

                this.view.findViewById<ObservableWebView>(R.id.tabWebview).loadUrl(javascriptUrl)
            }
        } catch (e: Exception) {
            CLOG.error(e)
        }
    }

    fun responseScript(responseScript: String) {
        try {
            var javascriptUrl = "javascript:${responseScript}()"
            CLOG.debug("responseScript() javascriptUrl=${javascriptUrl}")

            this.view.findViewById<ObservableWebView>(R.id.tabWebview).loadUrl(javascriptUrl)
        } catch (e: Exception) {
            CLOG.error(e)
        }
    }

    /**
     * When set on a WebView, it hands each download to the system DownloadManager. The file is
     * saved in the public Downloads directory under a name guessed from the URL,
     * Content-Disposition and MIME type, with a notification shown while running and after
     * completion.
     */
    val downloadListener = object : DownloadListener {
        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
            CLOG.debug("url=${url} / userAgent=${userAgent} / contentDisposition=${contentDisposition} / mimetype=${mimetype} / contentLength=${contentLength}")
            var request = DownloadManager.Request(Uri.parse(url))
            request.setDescription("Download file...")
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))
            // Throws if the fragment is no longer attached to an activity.
            var downloadManager: DownloadManager = activity!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)
            showToast("Downloading File")
        }
    }

    fun setPushAlarmFlag() {
        CLOG.debug("setPushAlarmFlag() isResumed=${isResumed()}")
        try {
            var tabName = ""
            val currentUrl = getCurrentUrl()
            // Exact matches only: URL_FEED sends 'F', URL_RANKING 'R', URL_PROFILE 'M'. Any other
            // URL, including one with extra query text, sends nothing.
            if (currentUrl.equals(Const.URL_FEED)){
                tabName = "F"
            } else if (currentUrl.equals(Const.URL_RANKING)) {
                tabName = "R"
            } else if (currentUrl.equals(Const.URL_PROFILE)) {
                tabName = "M"
            }

            if (tabName.length > 0) {
                var javascriptUrl = "javascript:getPushAlarmFlag('${tabName}')"
                CLOG.debug("++ javascriptUrl=${javascriptUrl}")
                this.view.findViewById<ObservableWebView>(R.id.tabWebview).loadUrl(javascriptUrl)
            }

        } catch (e: Exception) {
            CLOG.error(e)
        }
    }

    fun onPageFinish() {
        try {
            var info = ""
            // A card id takes priority over a gift id. Whichever one is used is cleared, so the
            // popup is requested only once per stored value.
            if (!dataManager.paramCardId.isNullOrEmpty() && dataManager.paramCardId.length > 0){
                info = toJsStringLiteral(dataManager.paramCardId)
                dataManager.setUrlSchemeData("", "", "", "")
            } else if (!dataManager.paramGiftId.isNullOrEmpty() && dataManager.paramGiftId.length > 0 ){
                // "a&b" becomes two arguments, commonCardPopup('a','b'). A value with no "&" or
                // with more than one is passed whole as a single argument.
                var obj = dataManager.paramGiftId.split("&")
                if (obj.size == 2){
                    info = toJsStringLiteral(obj.get(0)) + "," + toJsStringLiteral(obj.get(1))
                } else {
                    info = toJsStringLiteral(dataManager.paramGiftId)
                }
                dataManager.paramGiftId = ""
            }

            if (info.length > 0) {
                // The page waits 1000 ms before opening the popup.
                var javascriptUrl = "javascript:setTimeout(function() {commonCardPopup(${info});}, 1000)"
                CLOG.debug("++ javascriptUrl = ${javascriptUrl}")
                this.view.findViewById<ObservableWebView>(R.id.tabWebview).loadUrl(javascriptUrl)
            }
        } catch (e: Exception) {
        }
    }

    // Builds a single-quoted JavaScript string literal, escaping every non-alphanumeric character
    private fun toJsStringLiteral(value: String): String {
        val sb = StringBuilder("'")
        for (c in value) {
            if (c.toInt() < 128 && c.isLetterOrDigit()) {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.toInt()))
            }
        }
        sb.append("'")
        return sb.toString()
    }

    companion object {
        /**
         * Leaves "params" unset, so onViewCreated posts the URL unchanged.
         */
        fun newInstance(url : String): WebviewFragment {
            var f = WebviewFragment()
            var b = Bundle()
            b.putString("EXTRA_URL", url)
            f.arguments = b
            return f
        }

        /**
         * Sets "params", so a URL not starting with "http" is prefixed with Const.URL_SERVER
         * before posting.
         */
        fun newInstance(url : String, params: String): WebviewFragment {
            var f = WebviewFragment()
            var b = Bundle()
            b.putString("EXTRA_URL", url)
            b.putString("params", params)
            f.arguments = b
            return f
        }
    }
}

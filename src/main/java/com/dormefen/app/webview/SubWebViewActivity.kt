/*
 * Builds a WebView with the shared settings, both clients and the page bridge, then posts to the
 * requested address. Back presses walk the page history before closing the screen.
 */
package com.dormefen.app.webview

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import com.dormefen.app.BaseActivity
import com.dormefen.app.Const
import com.dormefen.app.R
import com.dormefen.app.utils.CLOG

/**
 * A page over the current screen (EXTRA_URL, posted with the optional "params"), with the page bridge.
 * completeAuthLostPw ends it with RESULT_OK for the screen that opened it.
 */
class SubWebViewActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any page is posted; reading it before then throws.
     */
    lateinit var webViewBridge: WebViewBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_webview)

        val webView = findViewById<WebView>(R.id.subWebview)
        WebUtils.setWebViewSettings(webView)
        webView.webViewClient = CWebClient(this, webView)
        webView.webChromeClient = CWebChromeClient(this, webView)
        webViewBridge = WebViewBridge(this, webView)
        webView.addJavascriptInterface(webViewBridge, Const.WEBVIEW_BRIDGE)

        var url = intent.getStringExtra(Const.EXTRA_URL) ?: Const.URL_MAIN
        // An address not starting with "http" (which also covers https) is taken as relative, so
        // "/x" becomes Const.URL_SERVER + "/x".
        if (!url.startsWith("http")) url = Const.URL_SERVER + url
        val params = intent.getStringExtra(Const.EXTRA_PARAMS)
        CLOG.debug("onCreate() url=$url params=$params")
        if (params != null) {
            webView.postUrl(url, WebUtils.getPostParameter(this, params))
        } else {
            webView.postUrl(url, WebUtils.getPostParameter(this))
        }
    }

    fun completeAuthLostPw(lostPwType: String, resultType: String) {
        val data = Intent()
        data.putExtra(Const.EXTRA_LOST_PW_TYPE, lostPwType)
        data.putExtra(Const.EXTRA_RESULT_TYPE, resultType)
        // Both values go back in the result intent to the screen that opened this one.
        setResult(RESULT_OK, data)
        finish()
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.subWebview)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}

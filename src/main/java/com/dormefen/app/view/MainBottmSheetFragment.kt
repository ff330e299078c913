/*
 * Hosts a web view inside a bottom sheet and drives the sheet's state. On view creation the list
 * is hidden and the web view is set up with shared settings, a JavaScript bridge and custom
 * clients. loadUrl then sends pages to it as POST requests. A BottomSheetBehavior supplied from
 * outside is kept so callers can read whether the sheet is expanded and change its state.
 */
package com.dormefen.app.view

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dormefen.app.R
import com.dormefen.app.webview.CWebChromeClient
import com.dormefen.app.webview.CWebClient
import com.dormefen.app.webview.WebUtils
import com.dormefen.app.webview.WebViewBridge
import kotlinx.android.synthetic.main.fragment_bottom_sheet.*

class MainBottmSheetFragment : BaseFragment(), View.OnClickListener {

    private var mBottomSheetBehavior: BottomSheetBehavior<View>? = null

    override fun onClick(v: View?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stored here because loadUrl later builds its POST parameters from this context.
        ctx = inflater.context
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bottomSheetRecyclerview.visibility = View.GONE

        bottomSheetWebview.visibility = View.VISIBLE
        WebUtils.setWebViewSettings(bottomSheetWebview)
        // activity!! throws if the fragment is not attached when the view is created.
        val bridge = WebViewBridge(activity!!, bottomSheetWebview)
        // JavaScript in loaded pages reaches the bridge under the name DormefenBridge.
        bottomSheetWebview.addJavascriptInterface(bridge, "DormefenBridge")
        bottomSheetWebview.webViewClient = CWebClient(activity!!, bottomSheetWebview)
        bottomSheetWebview.webChromeClient = CWebChromeClient(activity, bottomSheetWebview)
    }

    fun loadUrl(url: String) {
        // Only valid once onViewCreated has run, since the web view comes from the inflated
        // layout.
        bottomSheetWebview.postUrl(url, WebUtils.getPostParameter(ctx))
    }

    fun setBottomSheetBehavior(mBottomSheetBehavior: BottomSheetBehavior<View>) {
        // The first behavior passed in is kept and any later one is ignored.
        if(this.mBottomSheetBehavior == null) {
            this.mBottomSheetBehavior = mBottomSheetBehavior
        }
    }

    fun isStateExpanded() : Boolean {
        // Reports false until a behavior has been set.
        mBottomSheetBehavior?.let {
            return mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED
        }
        return false
    }

    fun changeBehaviorState(bottomSheetBehaviorState: Int) {
        // Does nothing when no behavior has been set.
        mBottomSheetBehavior?.state = bottomSheetBehaviorState
    }

}

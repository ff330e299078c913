package com.dormefen.app

import android.os.Bundle
import android.view.View

import com.dormefen.app.utils.CLOG
import com.dormefen.app.webview.WebviewFragment

class MainActivity : MainBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CLOG.debug("onCreate()")
        mActivity = this
        // The feed page loads in a web view, and index 0 marks its navigation tab.
        fmStack.replace(WebviewFragment.newInstance(Const.URL_FEED))

        setNavigation(0)
    }
}

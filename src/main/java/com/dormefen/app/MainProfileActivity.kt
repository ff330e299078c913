package com.dormefen.app

import android.os.Bundle
import android.view.View

import com.dormefen.app.utils.CLOG
import com.dormefen.app.webview.WebviewFragment

class MainProfileActivity : MainBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CLOG.debug("onCreate()")
        mActivity = this
        // The profile page loads in a web view, and index 3 marks its navigation tab.
        fmStack.replace(WebviewFragment.newInstance(Const.URL_PROFILE))

        setNavigation(3)
    }
}

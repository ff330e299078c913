/*
 * Shows the page at Const.URL_WALLET in a WebviewFragment placed on the base activity's fragment
 * stack, then passes 2 to setNavigation.
 */
package com.dormefen.app

import android.os.Bundle
import android.view.View

import com.dormefen.app.utils.CLOG
import com.dormefen.app.webview.WebviewFragment

class MainWalletActivity : MainBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CLOG.debug("onCreate()")
        // mActivity is set before the fragment is placed and navigation is set.
        mActivity = this
        fmStack.replace(WebviewFragment.newInstance(Const.URL_WALLET))

        setNavigation(2)
    }
}

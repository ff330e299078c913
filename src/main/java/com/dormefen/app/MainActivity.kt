package com.dormefen.app

import android.os.Bundle
import android.view.View

import com.dormefen.app.fcm.CFirebaseMessagingService
import com.dormefen.app.manager.DataManager
import com.dormefen.app.utils.CLOG
import com.dormefen.app.webview.WebviewFragment
import com.google.gson.JsonObject

class MainActivity : MainBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CLOG.debug("onCreate()")
        mActivity = this
        // The feed page loads in a web view, and index 0 marks its navigation tab.
        fmStack.replace(WebviewFragment.newInstance(Const.URL_FEED))

        setNavigation(0)
        openKeptPage()
    }

    // A tapped push or a post / postDetail link keeps its page in DataManager. It opens once over
    // the feed; a card link stays for WebviewFragment.onPageFinish.
    private fun openKeptPage() {
        val dataManager = DataManager.getInstance(this)
        if (dataManager.pushUrl.isNullOrEmpty() || dataManager.pushType == Const.URL_SCHEME_PERSONAL_CARD) return
        if (dataManager.pushType.startsWith(Const.URL_SCHEME)) {
            add(dataManager.pushUrl, dataManager.paramJsonString)
            dataManager.setUrlSchemeData("", "", "", "")
        } else {
            val params = JsonObject()
            params.addProperty(CFirebaseMessagingService.PARAM_SEQ, dataManager.pushParam)
            add(dataManager.pushUrl, params.toString())
            dataManager.clearPushData()
        }
    }
}

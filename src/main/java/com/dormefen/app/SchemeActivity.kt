package com.dormefen.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat

import com.dormefen.app.manager.DataManager
import com.dormefen.app.utils.CLOG
import com.google.gson.JsonObject

/**
 * 외부 스킴으로 들어오는 화면
 * 내용없이 로그인 창으로 넘어간다.
 */
class SchemeActivity : Activity() {
    /**
     * Stays empty unless the URI starts with one of the three known prefixes, and an empty type
     * means nothing is saved to DataManager.
     */
    var type = ""
    var url = ""
    var seq = ""
    var cardId = ""
    /**
     * Holds POST_ID for postDetail links and CUSTOMER_ID for card and post links.
     */
    var paramsId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        CLOG.debug("onCreate() intent=$intent")
        try {
            intent.apply {
                CLOG.debug(" intent.data=${this.data}")
                this.data?.also { uri ->
                    if(uri.toString().startsWith("dormefen://card")) {
                        this@SchemeActivity.type = "dormefen://card"
                        cardId = uri.getQueryParameter("CARD_ID") ?: ""
                        paramsId = uri.getQueryParameter("CUSTOMER_ID") ?: ""
                    } else if(uri.toString().startsWith("dormefen://postDetail")) {
                        this@SchemeActivity.type = "dormefen://postDetail"
                        paramsId = uri.getQueryParameter("POST_ID") ?: ""
                    } else if(uri.toString().startsWith("dormefen://post")) {
                        this@SchemeActivity.type = "dormefen://post"
                        paramsId = uri.getQueryParameter("CUSTOMER_ID") ?: ""
                    }
                    // url and seq are read for any URI, even one that matches no prefix, and seq
                    // keeps the whole URI string.
                    url = uri.getQueryParameter("url") ?: ""
                    seq = uri.toString()
                }
            }
        } catch (e: Exception) {}

        // Runs outside the try, so login opens even when parsing failed.
        moveLoginActivity()
    }

    fun moveLoginActivity() {
        // Clears the activities below this one in the task, so login starts on a fresh stack.
        ActivityCompat.finishAffinity(this@SchemeActivity)
        this.apply {
            Intent(this, LoginActivity::class.java).apply {
                if(this@SchemeActivity.type.isNotEmpty()){
                    val jsData = JsonObject()
                    if(this@SchemeActivity.type == "dormefen://postDetail") {
                        jsData.addProperty("POST_ID", paramsId)
                    } else {
                        jsData.addProperty("CUSTOMER_ID", paramsId)
                    }
                    DataManager.getInstance(this@SchemeActivity).setUrlSchemeData(this@SchemeActivity.type, url, jsData.toString(), cardId)
                }
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(this)
            }
        }
        finish()
    }
}

/*
 * Receives text shared from other apps and, if the text looks like a URL, reads the page's Open
 * Graph title, description and image. onCreate handles only ACTION_SEND with text/plain, and any
 * other action or type does nothing. isUrl decides whether the text is a URL, and
 * getMetadataFromUrl fetches the page with Jsoup on a background thread. The collected values are
 * only logged, because onCreate discards the returned object.
 */
package com.dormefen.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.dormefen.app.VO.Metadata
import com.dormefen.app.utils.CLOG

import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL
import java.util.regex.Pattern

import org.jetbrains.anko.doAsync
import org.jsoup.Jsoup

/**
 * 외부앱에서 공유하기를 했을 때 들어오는 화면
 * 링크 혹은 텍스트를 입력받는다.
 */
class ShareActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        CLOG.debug("onCreate() intent=$intent")

        try {
            CLOG.debug("action=${intent.action}")
            CLOG.debug("type=${intent.type}")
            when (intent?.action) {
                Intent.ACTION_SEND -> {
                    // Only the text/plain MIME type is handled, and other shared content is
                    // ignored.
                    if ("text/plain" == intent.type) {
                        intent?.getStringExtra(Intent.EXTRA_TEXT)?.let { s ->
                            CLOG.debug("isUrl=${isUrl(s)}")
                            CLOG.debug("EXTRA_TEXT=$s")
                            if(isUrl(s)) {
                                getMetadataFromUrl(s)
                            }
                        }
                    }
                }
                else -> null
            }
        } catch (e: Exception) {}

    }

    fun isUrl(text: String): Boolean {
        val regex = "^(?:https?:\\/\\/)?(?:www\\.)?[a-zA-Z0-9./]+$"
        val p = Pattern.compile(regex)
        val m = p.matcher(text)
        if (m.matches()) {
            return true
        } else {
            try {
                val url = URL(text)
                try {
                    // toURI rejects some strings that URL accepts, such as ones containing a
                    // space, so these also return false.
                    url.toURI() // Extra checking
                    return true
                } catch (e: URISyntaxException) {
                }

            } catch (e: MalformedURLException) {
            }

            return false
        }
    }

    fun getMetadataFromUrl(url : String): Metadata {
        val metadata = Metadata()
        // The Metadata is returned before this block runs, so its fields are filled in later on
        // the worker thread, and a caller reading it at once sees only the starting values.
        doAsync {
            try {
                // fetch the document over HTTP
                metadata.url = url
                val doc = Jsoup.connect(url).get()
                // If an og tag is missing, this lookup or the next ones throws. The catch then
                // logs the error, and the fields after it stay unset, so the order title,
                // description, image decides which values survive.
                metadata.title = doc.select("meta[property=og:title]").first().attr("content")
                metadata.description = doc.select("meta[property=og:description]").get(0).attr("content")
                metadata.imageUrl = doc.select("meta[property=og:image]").get(0).attr("content")

                CLOG.debug("metadata.url=${metadata.url}")
                CLOG.debug("metadata.title=${metadata.title}")
                CLOG.debug("metadata.description=${metadata.description}")
                CLOG.debug("metadata.imageUrl=${metadata.imageUrl}")
            } catch (e : Exception){
                CLOG.error(e)
            }
        }
        return metadata
    }
}

/*
 * Hosts one tab's stack of WebviewFragment pages in its child fragment manager inside the fl_main
 * container. onViewCreated builds that stack and opens the first page at the URL from the
 * EXTRA_URL argument, or at Const.URL_FEED when there are no arguments. push and pop then add or
 * remove pages above it. Back presses go first to the top page and then pop the stack, but never
 * below its first page. fmStack exists only after onViewCreated, so calling onBackPressed, push or
 * pop earlier throws.
 */
package com.dormefen.app.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dormefen.app.Const
import com.dormefen.app.R
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.BaseFragment
import com.dormefen.app.view.stack.FragmentManagerStack
import com.dormefen.app.webview.WebviewFragment

import kotlinx.android.synthetic.main.fragment_main_sub.*

class MainSubFragment: BaseFragment(), View.OnClickListener {

    lateinit var fmStack: FragmentManagerStack

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setCtx(inflater.context)
        return inflater.inflate(R.layout.fragment_main_sub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CLOG.debug("onViewCreated()")
        super.onViewCreated(view, savedInstanceState)
        fmStack = FragmentManagerStack(childFragmentManager, R.id.fl_main)

        var url = Const.URL_FEED

        if (arguments != null) {
            url = arguments!!.getString("EXTRA_URL")
            CLOG.debug("url="+url)
        }

        // The first page is set with replace, while later pages come through push, which uses add.
        fmStack.replace(WebviewFragment.newInstance(url))

        btn_main_a.setOnClickListener(this)
        btn_main_b.setOnClickListener(this)
        btn_main_c.setOnClickListener(this)
    }

    // Returns true when the back press was handled here. The top entry is cast to WebviewFragment,
    // so any other fragment type on top throws; with a single page left nothing is popped and
    // false lets the activity handle the press.
    fun onBackPressed(): Boolean {
        CLOG.debug("onBackPressed()  fragmentStack.isEmpty = "+fmStack.isEmpty())
        if (fmStack.isEmpty()) {
            return false
        }

        val fragment = fmStack.peek()
        val webviewFragment = fragment as WebviewFragment

        if (webviewFragment.onBackPressed()) {
            return true
        } else if (fmStack.size() > 1){
            pop()
            return true
        }
        return false
    }


    companion object {

        /**
         * The URL travels in the arguments Bundle under EXTRA_URL, which onViewCreated reads back.
         */
        fun newInstance(url: String): MainSubFragment {
            val fragment = MainSubFragment()
            val args = Bundle()
            args.putString("EXTRA_URL", url)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onClick(v: View?) {
        when(v) {
            btn_main_a -> {

            }
            btn_main_b -> {
                // count is incremented before the check, so the first click (count 1) pushes
                // URL_FEED, the second (count 2) pushes URL_RANKING, and the two alternate from
                // then on.
                count++
                if (count %2 == 0) {
                    val url = Const.URL_RANKING
                    push(url)
                } else {
                    val url = Const.URL_FEED
                    push(url)
                }
            }
            btn_main_c -> {
                pop()
            }
        }
    }

    var count = 0

    fun push(url: String) {
        fmStack.add(WebviewFragment.newInstance(url))
    }

    fun push(url: String, params: String) {
        fmStack.add(WebviewFragment.newInstance(url, params))
    }

    fun pop() {
        fmStack.popBackStack()
    }

    // Opens the page with its params on top of this tab's stack; MainTestActivity calls it on the
    // current tab.
    fun showNavigationPopup(url: String, params: String) {
        push(url, params)
    }
}

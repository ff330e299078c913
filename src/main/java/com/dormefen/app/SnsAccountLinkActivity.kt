/*
 * Hosts the SNS account-link screens on a fragment stack in snsLinkFragmentFrameLayout, with a
 * list fragment at the base and detail fragments added by moveSnsLinkDetail. Back and activity
 * results are routed according to the fragment on top of fmStack, so both assume a detail fragment
 * is showing when it matters.
 */
package com.dormefen.app

import android.content.Intent
import android.os.Bundle

import com.dormefen.app.view.SnsLinkDetailFragment
import com.dormefen.app.view.SnsLinkListFragment
import com.dormefen.app.view.stack.FragmentManagerStack

class SnsAccountLinkActivity : BaseActivity() {

    /**
     * Set in onCreate, and every other method uses it, so none of them may run before onCreate.
     */
    lateinit var fmStack: FragmentManagerStack
    // ------------------------------------------------------------------------------
    // LifeCycle event callback
    // ------------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed">
    /**
     * 뷰 초기화
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sns_account_link)

        // Variable
        fmStack = FragmentManagerStack(supportFragmentManager, R.id.snsLinkFragmentFrameLayout)
        // The list fragment replaces the container content and forms the base that details are
        // added above.
        fmStack.replace(SnsLinkListFragment())

    }
    // </editor-fold>
    // ------------------------------------------------------------------------------
    // Custom method
    // ------------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed">

    fun popBackStack() {
        fmStack.popBackStack()
    }

    fun moveSnsLinkDetail(name: String) {
        // The named detail is added on top of the stack, so it becomes what peek returns for back
        // handling and activity results.
        fmStack.add(SnsLinkDetailFragment.newInstance(name))
    }
    // </editor-fold>
    // ------------------------------------------------------------------------------
    // Overriding listener : Activity
    // ------------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed">
    /**
     * 결과를 현재 상세 화면 프래그먼트로 전달
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to the top fragment by casting it, so a result must arrive while a
        // SnsLinkDetailFragment is on top, or the cast throws.
        val fragment = fmStack.peek()
        (fragment as SnsLinkDetailFragment).onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // With a detail on top, back removes only that fragment. Otherwise it falls to the
        // superclass handling.
        if(fmStack.peek() is SnsLinkDetailFragment) {
            popBackStack()
        } else {
            super.onBackPressed()
        }
    }
    // </editor-fold>

}

/*
 * Shows a list of social-account rows and hands each tap to the hosting activity. onCreateView
 * inflates the layout. onViewCreated sets the title and registers this fragment as the click
 * listener for the back button and all four rows. onClick checks which view was tapped and passes
 * that row's two-letter code to moveSnsLinkDetail. moveSnsLinkDetail casts the activity to
 * SnsAccountLinkActivity, so this fragment only works when that activity hosts it.
 */
package com.dormefen.app.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormefen.app.R
import com.dormefen.app.SnsAccountLinkActivity

class SnsLinkListFragment : BaseFragment(), OnClickListener {

    //==============================================================================================================
    // 프래그먼트 관련 (onCreateView, onViewCreated 등)
    //==============================================================================================================
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ctx = inflater.context
        return inflater.inflate(R.layout.fragment_sns_account_link, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view returned by onCreateView is already attached here, so the non-null assertions
        // on this.view hold during this callback.
        this.view!!.findViewById<TextView>(R.id.addInfoTitleTextview).text = getString(R.string.sns_link_title)
        this.view!!.findViewById<ImageButton>(R.id.addInfoBackButton).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.snsLinkFacebookLayout).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.snsLinkTwitterLayout).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.snsLinkKakaoLayout).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.snsLinkGoogleLayout).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // View does not override equals, so each comparison is by identity. findViewById returns
        // the same instance that got the listener. A view that matches none of the branches is
        // ignored.
        if (v == view!!.findViewById<RelativeLayout>(R.id.snsLinkFacebookLayout)) {
            moveSnsLinkDetail("FA")
        } else if (v == view!!.findViewById<RelativeLayout>(R.id.snsLinkTwitterLayout)) {
            moveSnsLinkDetail("TW")
        } else if (v == view!!.findViewById<RelativeLayout>(R.id.snsLinkKakaoLayout)) {
            moveSnsLinkDetail("KA")
        } else if (v == view!!.findViewById<RelativeLayout>(R.id.snsLinkGoogleLayout)) {
            moveSnsLinkDetail("GO")
        } else if (v == view!!.findViewById<ImageButton>(R.id.addInfoBackButton)) {
            // The back button delegates to the activity's own back handling, so whatever the
            // activity does on back decides how this screen closes.
            activity!!.onBackPressed()
        }
    }

    //==============================================================================================================
    // 액티비티 호출 관련
    //==============================================================================================================
    fun moveSnsLinkDetail(name: String) {
        (activity as SnsAccountLinkActivity).moveSnsLinkDetail(name)
    }
}

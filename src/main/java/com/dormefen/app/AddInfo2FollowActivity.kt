/*
 * Second onboarding screen: it shows two lists of CUserData in a two-tab pager and then moves on
 * to the profile step. onCreate takes the lists from the intent extras when present, keeping empty
 * lists otherwise. initView then builds FollowPagerAdapter, and setTabs binds and labels the tabs.
 * Skip and the profile button both open AddInfo3ProfileActivity. A RESULT_OK from it makes this
 * screen return RESULT_CODE_FINISH and close, which in turn closes AddInfo1ContactsActivity.
 */
package com.dormefen.app

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.dormefen.app.VO.CUserData
import com.dormefen.app.view.FollowFragment

import org.jetbrains.anko.startActivityForResult

class AddInfo2FollowActivity : BaseActivity(), View.OnClickListener {

    /**
     * The empty defaults stay in use when the extras are missing, as when this screen is reached
     * through Skip on the contacts screen.
     */
    var recommendList = arrayListOf<CUserData>()
    var friendList = arrayListOf<CUserData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_info_follow)
        if (intent != null) {
            if (intent.hasExtra("EXTRA_RECOMMEND_LIST")) {
                recommendList = intent.getParcelableArrayListExtra("EXTRA_RECOMMEND_LIST")
            }
            if (intent.hasExtra("EXTRA_FRIEND_LIST")) {
                friendList = intent.getParcelableArrayListExtra("EXTRA_FRIEND_LIST")
            }
        }
        // The lists are assigned before initView, so the adapter's getItem reads the passed data
        // when it creates fragments.
        initView()
    }

    fun initView() {
        val skipButton = findViewById<TextView>(R.id.addInfoSkip)
        skipButton.visibility = View.VISIBLE

        val titleTextView = findViewById<TextView>(R.id.addInfoTitleTextview)
        titleTextView.text = getString(R.string.add_info_title_2)

        val msg3 = findViewById<TextView>(R.id.addInfoMsg3Textview)
        msg3.text = getString(R.string.user_recommend_msg3, 10)

        findViewById<TextView>(R.id.addInfoSkip).setOnClickListener(this)

        findViewById<ImageButton>(R.id.addInfoBackButton).setOnClickListener(this)
        findViewById<Button>(R.id.userRecommendProfileButton).setOnClickListener(this)

        // This assigns the lateinit followAdapter, and reading that property before initView runs
        // throws UninitializedPropertyAccessException.
        followAdapter = FollowPagerAdapter(supportFragmentManager)
        val pager = findViewById<ViewPager>(R.id.userRecommendViewPager)
        pager.adapter = followAdapter

        setTabs()
    }

    private fun setTabs() {
        // setupWithViewPager rebuilds the tabs from the adapter's two pages. The labels must be
        // set after this call, and the safe calls skip any tab that does not exist.
        findViewById<TabLayout>(R.id.userRecommendTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.userRecommendViewPager))
        findViewById<TabLayout>(R.id.userRecommendTabLayout).getTabAt(0)?.text = getString(R.string.user_recommend_tab_1)
        findViewById<TabLayout>(R.id.userRecommendTabLayout).getTabAt(1)?.text = getString(R.string.user_recommend_tab_2)
        findViewById<TabLayout>(R.id.userRecommendTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.addInfoSkip -> {
                moveNextPage()
            }

            R.id.addInfoBackButton -> {
                onBackPressed()
            }

            R.id.userRecommendProfileButton -> {
                moveNextPage()
            }
        }
    }

    override fun onBackPressed() {
        // Returns RESULT_CODE_BACK to the caller. AddInfo1ContactsActivity finishes only on
        // RESULT_CODE_FINISH, so it stays open.
        setResult(Const.RESULT_CODE_BACK)
        super.onBackPressed()
    }

    fun moveNextPage() {
        // Both buttons lead here, and the request code is the one onActivityResult checks.
        startActivityForResult<AddInfo3ProfileActivity>(Const.REQUEST_RESULT_CODE_ADD_INFO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK from the profile step closes this screen. Any other result, such as a
        // back press there, leaves it open.
        if (requestCode == Const.REQUEST_RESULT_CODE_ADD_INFO && resultCode == RESULT_OK) {
            setResult(Const.RESULT_CODE_FINISH)
            finish()
        }
    }

    /**
     * Position 0 shows recommendList and position 1 shows friendList. The else branch is only a
     * fallback, since getCount is 2. FragmentStatePagerAdapter may call getItem again to recreate
     * a page, and each call reads the current list field.
     */
    inner class FollowPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Kept at 2 to match the two tab labels that setTabs sets.
         */
        internal var mNumOfTabs = 2

        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    return FollowFragment.newInstance(recommendList)
                }

                1 -> {
                    return FollowFragment.newInstance(friendList)
                }

                else -> {
                    return FollowFragment.newInstance(recommendList)
                }
            }
        }

        override fun getCount(): Int {
            return mNumOfTabs
        }
    }

    lateinit var followAdapter: FollowPagerAdapter

}

/*
 * Supplies the four main tab pages, each a MainSubFragment opened at one of four fixed URLs, and
 * keeps its own list of those fragments indexed by position so the activity can reach a live page.
 * getItem fills the list on first request, restoreState refills it after recreation, and
 * getFragment only reads it.
 */
package com.dormefen.app.test

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.dormefen.app.Const

import java.util.ArrayList

class MainPagerAdapter(private val fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    /**
     * Tab count, returned by getCount and used as the upper bound of the restore loop.
     */
    internal var mNumOfTabs = 4
    var fragmentList: ArrayList<MainSubFragment> = arrayListOf()

    override fun getItem(position: Int): Fragment {

        var url = Const.URL_FEED

        when (position) {
            0 -> {
                url = Const.URL_FEED
            }
            1 -> {
                url = Const.URL_RANKING
            }
            2 -> {
                url = Const.URL_WALLET
            }
            3 -> {
                url = Const.URL_PROFILE
            }
            else -> return MainSubFragment()
        }

        var fragment: MainSubFragment

        // A new fragment is appended, so its list index matches position only when every lower
        // position is already cached; otherwise the fragment already at that index is returned.
        if (fragmentList.size-1 < position) {
            fragment = MainSubFragment.newInstance(url)
            fragmentList.add(fragment)
        } else {
            fragment = fragmentList.get(position)
        }

        return fragment
    }

    override fun getCount(): Int {
        return mNumOfTabs
    }


    /**
     * A recreated activity gets its tabs back from the saved state without getItem, so the list is
     * refilled here in position order from the same state.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        super.restoreState(state, loader)
        if (state is Bundle) {
            fragmentList.clear()
            for (i in 0 until mNumOfTabs) {
                // The base adapter saves each page under the key "f" plus its position; the loop
                // stops at the first missing or non-MainSubFragment entry, so the list stays
                // gapless from position 0.
                fragmentList.add(fragmentManager.getFragment(state, "f" + i) as? MainSubFragment ?: break)
            }
        }
    }

    fun getFragment(position: Int): Fragment? {
        if (fragmentList.size-1 >= position) {
            return fragmentList.get(position)
        } else {
            return null
        }
    }
}

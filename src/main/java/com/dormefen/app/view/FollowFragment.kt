/*
 * Lists followed users in a RecyclerView. newInstance stores a parcelable list of CUserData in the
 * arguments bundle, and onViewCreated reads it back under the same key. The list is then handed to
 * a FollowRecyclerAdapter inside a RunOnUiThread block, so the RecyclerView is set up through the
 * UI-thread helper.
 */
package com.dormefen.app.view

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dormefen.app.R
import com.dormefen.app.VO.CUserData
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.adapters.FollowRecyclerAdapter

import kotlinx.android.synthetic.main.fragment_follow.*

class FollowFragment : BaseFragment() {

    // Starts empty, so a fragment created without arguments shows an empty list.
    var followLists: ArrayList<CUserData> = arrayListOf()



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setCtx(inflater.context)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_follow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // Replaces the list with the one that newInstance stored under ARG_FOLLOW_LISTS.
            followLists  = it.getParcelableArrayList<CUserData>(ARG_FOLLOW_LISTS)
        }
        CLOG.debug("followLists=${followLists.size}")


        // The layout manager is set before the adapter, and a fresh adapter is built around the
        // current list each time the view is created.
        RunOnUiThread(ctx).safely {

            followRecyclerview.layoutManager = LinearLayoutManager(ctx)
            val adapter = FollowRecyclerAdapter(followLists)
            followRecyclerview.adapter = adapter

            adapter.notifyDataSetChanged()

        }


    }

    companion object {
        /**
         * The key is shared by newInstance when writing and by onViewCreated when reading, so both
         * sides must use this constant.
         */
        private const val ARG_FOLLOW_LISTS = "EXTRA_FOLLOW_LIST"

        fun newInstance(list: ArrayList<CUserData>) =
            FollowFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_FOLLOW_LISTS, list)

                }
            }
    }


}

package com.dormefen.app.view.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dormefen.app.R
import com.dormefen.app.VO.CUserData
import com.dormefen.app.utils.CLOG

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FollowRecyclerAdapter(var mUserList: ArrayList<CUserData> = ArrayList()) : RecyclerView.Adapter<FollowRecyclerAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var followPhothImageview: ImageView = view.findViewById(R.id.followPhothImageview)

        var followIdTextview: TextView = view.findViewById(R.id.followIdTextview)

        var followNicknameTextview: TextView = view.findViewById(R.id.followNicknameTextview)

        var followFollowButton: Button = view.findViewById(R.id.followFollowButton)
    }

    /**
     * Assigned only in onCreateViewHolder, which always runs before any bind, so the Glide call
     * sees it set.
     */
    lateinit var ctx: Context


    init {
        CLOG.debug("mUserList=" + mUserList.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        ctx = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_recycler_follow, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mUserList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.followIdTextview.text = mUserList[holder.adapterPosition].userId
        holder.followNicknameTextview.text = mUserList[holder.adapterPosition].nickname
        CLOG.debug("userId = " + mUserList[holder.adapterPosition].userId)
        // Load the profile photo on the UI thread
        doAsync {
            // The background block only hands off to the main thread, so the position is read when
            // this posted block runs, not at bind time. A holder no longer bound to a row (its list
            // changed or its row was removed) loads nothing; its next bind loads the photo.
            uiThread {
                if (holder.adapterPosition < 0) return@uiThread
                // Uses the context captured in onCreateViewHolder. Loading into a recycled view
                // replaces its earlier request, and the default profile image shows until the
                // photo arrives.
                Glide.with(ctx)
                        .load(mUserList[holder.adapterPosition].photoUrl)
                        .apply(
                                RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.profile_default_ep_030000)
                        )
                        .into(holder.followPhothImageview)
            }
        }
        holder.followFollowButton.setOnClickListener {

        }
    }
}

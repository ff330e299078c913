/*
 * Shows a list of code entries in a RecyclerView, one row per entry with its value and
 * description, and passes row taps to a listener set with setOnClickItem. Rows are inflated in
 * onCreateViewHolder and filled in onBindViewHolder. notifyDataSetChanged(lists) swaps the whole
 * backing list before asking for a full rebind.
 */
package com.dormefen.app.view.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.dormefen.app.R
import com.dormefen.app.VO.CommonCodeData

class CountryCodeAdapter(var lists: ArrayList<CommonCodeData> = ArrayList() ) : RecyclerView.Adapter<CountryCodeAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var stickyPostLayout = view.findViewById<RelativeLayout>(R.id.stickyPostLayout)

        var stickyPostTitleTextview: TextView = view.findViewById(R.id.stickyPostTitleTextview)

        var stickyPostNumberTextview: TextView = view.findViewById(R.id.stickyPostNumberTextview)
    }

    /**
     * Set each time a view holder is created; reading it before the first row is created throws.
     */
    lateinit var ctx: Context

    var mItemClick: ItemClick? = null

    interface ItemClick {
        fun onClick(view: View, position: Int, data: CommonCodeData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        ctx = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_post, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Reads the holder's current position, which matches the passed position during a normal
        // bind.
        holder.stickyPostTitleTextview.text = lists[holder.adapterPosition].CODE_VALUE
        holder.stickyPostNumberTextview.text = lists[holder.adapterPosition].CODE_DESC

        holder.stickyPostLayout.setOnClickListener {
            // Both the position and the data are the holder's at the click; a holder no longer
            // bound to a row (before the relayout after a list change) ignores the click.
            if (mItemClick != null && holder.adapterPosition >= 0) {
                mItemClick!!.onClick(it, holder.adapterPosition, lists[holder.adapterPosition])
            }
        }

    }

    fun setOnClickItem(itemClick: ItemClick) {
        mItemClick = itemClick
    }

    /**
     * Overloads the framework's no-argument method. It stores the given list reference itself
     * rather than a copy, then redraws every row.
     */
    fun notifyDataSetChanged(lists: ArrayList<CommonCodeData>){
        this.lists = lists
        notifyDataSetChanged()
    }

}

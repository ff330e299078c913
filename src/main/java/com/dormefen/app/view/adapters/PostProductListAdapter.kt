/*
 * Shows a list of products in a RecyclerView, one row per ProductData, with its image loaded
 * through Glide with centre cropping, its name and its price. Tapping any row makes the hosting
 * activity call its moveProductListView. The list is set through the constructor or replaced
 * through dataSetChanged, which redraws every row. ctx is taken from the parent view in
 * onCreateViewHolder, and onBindViewHolder then uses it for Glide.
 */
package com.dormefen.app.view.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dormefen.app.PickerActivity
import com.dormefen.app.PostUpdateActivity
import com.dormefen.app.R
import com.dormefen.app.VO.ProductData
import com.dormefen.app.media.utils.scroll.FastScrollRecyclerView
import com.dormefen.app.utils.CLOG

class PostProductListAdapter() :
        RecyclerView.Adapter<PostProductListAdapter.MyViewHolder>(),
        FastScrollRecyclerView.SectionedAdapter {

    /**
     * Set again on each onCreateViewHolder call and read in onBindViewHolder, so it holds a value
     * only once the first view holder has been created.
     */
    lateinit var ctx: Context
    private var mList: ArrayList<ProductData> = ArrayList()
    lateinit var activity: Activity

    /**
     * Keeps a reference to the caller's list, not a copy.
     */
    constructor(lists: ArrayList<ProductData> = ArrayList(), activity: Activity) : this() {
        mList = lists
        this.activity = activity
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        ctx = parent.context

        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_post_product, parent, false)

        return MyViewHolder(v)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        CLOG.debug("onBindViewHolder() position=${position}")
        // Reads the row's data by the holder's current adapter position, not by the position
        // argument.
        val data = mList[holder.adapterPosition]

        Glide.with(ctx).load(data.IMAGE_URL).apply(RequestOptions().centerCrop()).into(holder.productImageview)

        holder.nameTextview1.text = data.PRODUCT_NAME

        holder.productPriceTextview.text = data.PRODUCT_PRICE


        // A new listener is set on each bind, replacing the last one. The click does not pass the
        // tapped item. PickerActivity gets true, and activities of any other type do nothing.
        holder.itemPostProductLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                when(activity) {
                    is PickerActivity -> {
                        (activity as PickerActivity).moveProductListView(true)
                    }
                    is PostUpdateActivity -> {
                        (activity as PostUpdateActivity).moveProductListView()
                    }
                }
            }
        })
    }

    // Return the size of your data-set (invoked by the layout manager)
    override fun getItemCount(): Int = mList.size

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemPostProductLayout = view.findViewById<LinearLayout>(R.id.itemPostProductLayout)
        var productImageview = view.findViewById<ImageView>(R.id.itemPostProductImageview)
        var nameTextview1 = view.findViewById<TextView>(R.id.itemPostProductNameTextview1)
        var productPriceTextview = view.findViewById<TextView>(R.id.itemPostProductPriceTextview)

    }

    /**
     * Swaps the list reference and redraws every row, with no item-by-item diff.
     */
    fun dataSetChanged(lists: ArrayList<ProductData>) {
        CLOG.debug("dataSetChanged() lists=${lists.size}")
        this.mList = lists
        CLOG.debug("dataSetChanged() mList=${mList.size}")
        notifyDataSetChanged()
    }

    override fun getSectionName(position: Int): String {
        return ""
    }
}

/*
 * Shows a row of square gallery tiles for the product editing screen, optionally led by an add
 * tile. When isFirstItem is true, construction and each dataSetChanged call insert a GalleryData
 * with mediaType 0 at index 0. Binding shows the add button for that placeholder and loads any
 * other item's photo with Glide. Tapping the add tile calls clickAddImageButton on the hosting
 * AddOrChangeProductActivity. The fast scroller labels items by month and year from dateAdded.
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
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dormefen.app.AddOrChangeProductActivity
import com.dormefen.app.R
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.utils.DateUtil
import com.dormefen.app.media.utils.SquareLayout
import com.dormefen.app.media.utils.scroll.FastScrollRecyclerView
import com.dormefen.app.utils.CLOG

class AddOrChangeProductAdapter : RecyclerView.Adapter<AddOrChangeProductAdapter.MyViewHolder>,
        FastScrollRecyclerView.SectionedAdapter {

    /**
     * Assigned in onCreateViewHolder and read during binding for resources and Glide, so a holder
     * must be created before any bind.
     */
    lateinit var ctx: Context
    private var mimageList: ArrayList<GalleryData> = ArrayList()
    /**
     * Decides both whether a placeholder tile is prepended and whether tapping it does anything.
     */
    private var isFirstItem = true
    lateinit var activity: Activity

    constructor() {}

    constructor(activity: Activity, imageList: ArrayList<GalleryData> = ArrayList(),
                isFirstItem: Boolean) {
        this.activity = activity
        // The list is kept by reference, so setFirstItem inserts the placeholder into the caller's
        // own list.
        this.mimageList = imageList
        this.isFirstItem = isFirstItem
        setFirstItem()
    }

    fun isFirstItem(): Boolean {
        return isFirstItem
    }

    /**
     * Only changes the flag; no placeholder is added or removed until setFirstItem() or
     * dataSetChanged runs.
     */
    fun setFirstItem(isFirstItem: Boolean) {
        this.isFirstItem = isFirstItem
    }

    class MyViewHolder : RecyclerView.ViewHolder {
        var rootView: View
        var frame: SquareLayout
        var addProductAddButtonLayout: RelativeLayout
        var addProductImageview: ImageView

        constructor(view: View) : super(view) {
            rootView = view
            frame = view.findViewById(R.id.frame)
            addProductAddButtonLayout = view.findViewById(R.id.addProductAddButtonLayout)
            addProductImageview = view.findViewById(R.id.addProductImageview)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        ctx = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_add_product, parent, false)
        // Each new tile's frame gets the _125sdp width, overriding the width from the inflated
        // layout.
        var width = ctx.resources.getDimensionPixelSize(R.dimen._125sdp)
        var squareLayout = view.findViewById<SquareLayout>(R.id.frame)
        squareLayout.layoutParams.width = width
        return MyViewHolder(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        CLOG.debug("onBindViewHolder() position=" + position)

        val data = mimageList[holder.adapterPosition]

        // mediaType 0 marks the placeholder from setFirstItem; every other value is treated as a
        // photo.
        if (data.mediaType == 0) {
            holder.addProductImageview.visibility = View.GONE
            holder.addProductAddButtonLayout.visibility = View.VISIBLE

            holder.addProductAddButtonLayout.setOnClickListener({
                val activity: AddOrChangeProductActivity? = activity as AddOrChangeProductActivity
                // The flag is checked at tap time, so clearing it later disables the add tile
                // without a rebind.
                if (activity != null && isFirstItem()) {
                    activity.clickAddImageButton()
                }
            })

        } else {
            holder.addProductImageview.visibility = View.VISIBLE
            holder.addProductAddButtonLayout.visibility = View.GONE

            Glide.with(ctx)
                    .load(data.photoUri)
                    .apply(RequestOptions().centerCrop())
                    .into(holder.addProductImageview)
        }

        try {
            val normalMargin: Int = ctx.resources.getDimensionPixelSize(R.dimen._16sdp)
            val layoutParams = holder.rootView.layoutParams as RecyclerView.LayoutParams
            // Edge items get _16sdp on their outer side and middle items _4sdp on both sides. The
            // edge branches set only one side, so the other side keeps whatever an earlier bind of
            // this recycled view left. With a single item, only the left margin is set.
            if (position == 0) {
                layoutParams.leftMargin = normalMargin
            } else if (position == mimageList.size - 1) {
                layoutParams.rightMargin = normalMargin
            } else {
                val margin: Int = ctx.resources.getDimensionPixelSize(R.dimen._4sdp)
                layoutParams.rightMargin = margin
                layoutParams.leftMargin = margin
            }
            holder.rootView.layoutParams = layoutParams
        } catch (ex: Exception) {
            CLOG.error(ex)
        }
    }

    override fun getItemCount() = mimageList.size

    override fun getSectionName(position: Int): String {
        // dateAdded is multiplied by 1000 to turn seconds into milliseconds, so 1000 becomes
        // 1000000.
        return DateUtil().getMonthAndYearString(mimageList[position].dateAdded.toLong() * 1000)
    }

    // Puts a placeholder item for the add button at the head of the list
    fun setFirstItem() {
        // Index 0 shifts every real item up by one, and each call with the flag set adds another
        // placeholder.
        if (isFirstItem) {
            val data = GalleryData()
            data.mediaType = 0
            mimageList.add(0, data)
        }
    }

    /**
     * The new list should not already hold a placeholder, because one is prepended before the
     * refresh.
     */
    fun dataSetChanged(imageList: ArrayList<GalleryData>) {
        this.mimageList = imageList
        setFirstItem()
        notifyDataSetChanged()
    }
}

/*
 * Shows a list of GalleryData items in a RecyclerView, either as grid post tiles or as reply gift
 * tiles, depending on isPostReply. onCreateViewHolder inflates one of two layouts and stores the
 * parent's context in ctx, which all later binding and image loading use. onBindViewHolder picks
 * setGridItem or setGiftItem. Each of these sets margins, hands a Glide image load to doAsync and
 * RunOnUiThread(ctx).safely, and sets the overlay views. dataSetChanged swaps the backing list and
 * redraws, and getSectionName gives the fast scroller a month-and-year label for each position.
 */
package com.dormefen.app.view.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.dormefen.app.R
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.utils.DateUtil
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.media.utils.SquareLayout
import com.dormefen.app.media.utils.scroll.FastScrollRecyclerView
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.MyTransformation
import java.util.ArrayList
import org.jetbrains.anko.doAsync

/**
 * Implementing SectionedAdapter lets FastScrollRecyclerView ask getSectionName for a label at any
 * position.
 */
class PostAdapter() : RecyclerView.Adapter<PostAdapter.MyViewHolder>(), FastScrollRecyclerView.SectionedAdapter {

    //Context
    lateinit var ctx: Context

    /**
     * The list is held by reference, not copied; only dataSetChanged replaces it, and the adapter
     * never adds or removes entries itself.
     */
    private var mimageList = ArrayList<GalleryData>()

    /**
     * Read on every create and bind call; true selects the gift layout with setGiftItem, false the
     * grid layout with setGridItem.
     */
    var isPostReply: Boolean = false

    /**
     * Both secondary constructors delegate to the no-argument primary constructor and then assign
     * the list, so fields keep their defaults until set here.
     */
    constructor(imageList: ArrayList<GalleryData> = ArrayList()) : this() {
        mimageList = imageList
    }

    constructor(imageList: ArrayList<GalleryData> = ArrayList(), isPostReply: Boolean) : this() {
        mimageList = imageList
        this.isPostReply = isPostReply
    }

    /**
     * ctx is assigned here and nowhere else, so setMargin and the image loads depend on a holder
     * having been created before any bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostAdapter.MyViewHolder {
        CLOG.debug("onCreateViewHolder() isPostReply = ${isPostReply}")
        //Context
        ctx = parent.context

        //view
        var view: View
        if (isPostReply == true) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_gift, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_grid, parent, false)
            // Only grid tiles get a fixed width, converted from 125sdp to pixels; gift tiles keep
            // the width from their layout.
            val dimen = ctx.resources.getDimensionPixelSize(R.dimen._125sdp)
            val frame = view.findViewById<SquareLayout>(R.id.frame)
            frame.layoutParams.width = dimen
        }

        return MyViewHolder(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: PostAdapter.MyViewHolder, position: Int) {

        //Reply / Post
        if (isPostReply == true) {
            setGiftItem(holder, position)
        } else {
            setGridItem(holder, position)
        }

    }

    //Gird Item (Post)
    fun setGridItem(holder: PostAdapter.MyViewHolder, position: Int) {

        //Invisible
        holder.checkbox.visibility = View.GONE
        holder.durationFrame.visibility = View.GONE
        holder.orderNumber.visibility = View.GONE
        holder.gridItemCameraLayout.visibility = View.GONE
        // A failed load of an earlier item dims and disables the image; this item starts clear.
        holder.image.alpha = 1f
        holder.image.isEnabled = true

        //Margin
        setMargin(holder, position)

        // The block reads holder.adapterPosition instead of the bound position, so it uses the
        // holder's position at the time it runs. Glide decodes at 300 pixels with centerCrop. Any
        // exception inside is caught and ignored, leaving the image view as it was.
        doAsync {
            RunOnUiThread(ctx).safely {
                try {
                    CLOG.debug("photoUri = ${mimageList[holder.adapterPosition].photoUri}")

                    //Listener
                    val listener = object : RequestListener<Drawable> {
                        // Returning false lets Glide put the loaded drawable into the target as
                        // usual.
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        // Returning false lets Glide go on with its own failure handling. The
                        // dimmed, disabled state set here stays until setGridItem resets alpha and
                        // isEnabled on the next bind.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            holder.image.alpha = 0.3f    //사진이 없으면 회색을 칠해서 Non-playable 상태로 만든다.
                            holder.image.isEnabled = false
                            holder.checkbox.visibility = View.INVISIBLE
                            return false
                        }
                    }

                    //Glide
                    Glide.with(ctx)
                            .load(mimageList[holder.adapterPosition].photoUri)
                            .apply(RequestOptions()
                                    .centerCrop()
                                    .override(300))
                            .listener(listener)
                            .into(holder.image)
                } catch (e: Exception) {
                }
            }
        }


        //재생시간 표시
        if (mimageList[holder.adapterPosition].mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            holder.durationFrame.visibility = View.VISIBLE
            // The item's duration is passed to DateUtil.millisToTime to produce the label text.
            holder.durationLabel.text = DateUtil().millisToTime(mimageList[holder.adapterPosition].duration)
        } else {
            holder.durationFrame.visibility = View.GONE
        }

        //Gift icon
        holder.gridGiftIconImageview.visibility = View.GONE

    }

    //Gift Item (Reply)
    fun setGiftItem(holder: PostAdapter.MyViewHolder, position: Int) {

        //Margin
        setMargin(holder, position)

        //Image
        doAsync {
            RunOnUiThread(ctx).safely {
                try {
                    CLOG.debug("photoUri = ${mimageList[holder.adapterPosition].photoUri}")
                    // MyTransformation is built with 10 and CornerType.ALL and applied as a bitmap
                    // transform to every gift image.
                    var options = RequestOptions.bitmapTransform(MyTransformation(ctx, 10, MyTransformation.CornerType.ALL))
                    Glide.with(ctx)
                            .load(mimageList[holder.adapterPosition].photoUri)
                            .apply(options)
                            .into(holder.image)
                } catch (e: Exception) {
                }
            }
        }


        //Visibility
        holder.durationFrame.visibility = View.GONE
        // Gift items always show the gift icon, and grid items always hide it, so a recycled
        // holder never keeps the wrong state.
        holder.gridGiftIconImageview.visibility = View.VISIBLE

    }

    //Margin
    fun setMargin(holder: PostAdapter.MyViewHolder, position: Int) {
        try {
            // getDimensionPixelSize converts the sdp dimension to whole pixels for the current
            // screen.
            var pxValue_16 = ctx.resources.getDimensionPixelSize(R.dimen._16sdp)
            var params = holder.rootView.layoutParams as RecyclerView.LayoutParams
            // The first item gets a 16sdp left margin, the last a 16sdp right margin, each with the
            // layout's 0 on its other side, and the rest 4sdp on both sides. With a single item only
            // the first branch runs, so only the left margin is 16sdp.
            if (position == 0) {
                params.leftMargin = pxValue_16
                params.rightMargin = 0
            } else if (position == mimageList.size - 1) {
                params.rightMargin = pxValue_16
                params.leftMargin = 0
            } else {
                var pxValue_4 = ctx.resources.getDimensionPixelSize(R.dimen._4sdp)
                params.rightMargin = pxValue_4
                params.leftMargin = pxValue_4
            }
            // Assigning the params back to the view makes the new margins take effect.
            holder.rootView.layoutParams = params
        } catch (e: Exception) {
            // Any failure here, such as params that are not RecyclerView.LayoutParams, is logged
            // and the margins stay unchanged.
            CLOG.error(e)
        }
    }


    override fun getItemCount(): Int {
        return mimageList.size
    }

    //Fast scroller section text
    override fun getSectionName(position: Int): String {
        // dateAdded is multiplied by 1000 as seconds to milliseconds, so a value of 1000 becomes
        // 1,000,000 before it is formatted.
        return DateUtil().getMonthAndYearString(mimageList[position].dateAdded.toLong() * 1000)
    }

    //데이터변경
    fun dataSetChanged(imageList: ArrayList<GalleryData>) {
        this.mimageList = imageList
        // notifyDataSetChanged rebinds every visible item against the new list, which also runs
        // setMargin again for the first and last positions.
        notifyDataSetChanged()
    }

    /**
     * Every view is looked up once, when the holder is created, and shared by both binding paths.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rootView = view
        var image = view.findViewById<ImageView>(R.id.image)
        var checkbox = view.findViewById<ImageView>(R.id.checkbox)
        var frame = view.findViewById<SquareLayout>(R.id.frame)
        val durationFrame = view.findViewById<FrameLayout>(R.id.durationFrame)
        val durationLabel = view.findViewById<TextView>(R.id.durationLabel)
        var orderNumber = view.findViewById<TextView>(R.id.number)
        var gridItemCameraLayout = view.findViewById<RelativeLayout>(R.id.gridItemCameraLayout)
        var gridGiftIconImageview = view.findViewById<ImageView>(R.id.gridGiftIconImageview)
    }
    
}

/*
 * Backs a media-picker grid in a RecyclerView, where index 0 is always a camera shortcut and the
 * other cells show thumbnails from a list of GalleryData, optionally limited to one album. The
 * constructor or setChangeAllItem fills two lists: fullimagelist holds every item, and mimageList
 * holds what is shown. When filtering, mimageList holds the same GalleryData objects as
 * fullimagelist, so selection flags set through either list are shared. THRESHOLD sets the pick
 * mode: 1 is single pick, 0 is unlimited toggling, and any other value is multi-pick with a cap,
 * numbered badges and disabled cells once the cap is reached. Image taps open PreviewActivity,
 * camera taps send a local broadcast, and getSectionName supplies month labels to the fast
 * scroller.
 */
package com.dormefen.app.view.adapters

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.dormefen.app.PreviewActivity
import com.dormefen.app.R
import com.dormefen.app.media.ItemCallback
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.utils.DateUtil
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.media.utils.SquareLayout
import com.dormefen.app.media.utils.scroll.FastScrollRecyclerView
import com.dormefen.app.utils.CLOG

import org.jetbrains.anko.doAsync

class MediaGridAdapter() : RecyclerView.Adapter<MediaGridAdapter.MyViewHolder>(), FastScrollRecyclerView.SectionedAdapter {

    /**
     * Assigned in onCreateViewHolder, so every bind, Glide call and click listener depends on a
     * holder having been created first.
     */
    lateinit var ctx: Context
    lateinit var itemCallback: ItemCallback

    /**
     * The rows actually displayed, with the camera entry at index 0; getItemCount and every
     * adapterPosition index into this list.
     */
    private var mimageList = ArrayList<GalleryData>()
    /**
     * Unfiltered source used for counting and numbering selections across all albums; when filter
     * is 0 it is the same list object as mimageList, so the camera entry is inserted here too.
     */
    private var fullimagelist = ArrayList<GalleryData>()

    /**
     * 1 means single pick, 0 means no limit and no order badges, and any other value is the
     * maximum number of selected items.
     */
    var THRESHOLD = 4
    /**
     * Album id to show; 0 shows every item.
     */
    var filter = 0

    constructor(imageList: ArrayList<GalleryData> = ArrayList(), filter: Int = 0, threshold: Int = 4) : this() {

        fullimagelist = imageList
        THRESHOLD = threshold
        this.filter = filter

        if (filter == 0) {
            mimageList = imageList
        } else {

            // filter copies references, not objects, so the GalleryData instances in mimageList
            // are the ones in fullimagelist.
            imageList
                .filter { it.albumId == filter }
                .forEach { mimageList.add(it) }
        }

        CLOG.debug("constructor() mimageList.size=${mimageList.size}")

        setFirstItemCamera()
    }

    // The first grid item is always the camera shortcut (media type 0)
    fun setFirstItemCamera() {

        // Inserts only when the list is empty or its head is not already a camera entry, so
        // calling this again never adds a second camera cell; an empty list becomes a one-item
        // list holding just the camera.
        if (mimageList.size > 0
            && mimageList[0].mediaType != 0) {

            val data = GalleryData(mediaType = 0)

            mimageList.add(0, data)
        } else if (mimageList.size == 0) {

            val data = GalleryData(mediaType = 0)

            mimageList.add(0, data)
        }
    }

    fun setChangeAllItem(imageList: ArrayList<GalleryData> = ArrayList()) {

        fullimagelist = imageList

        if (filter == 0) {
            mimageList = imageList
        } else {
            // A fresh list is needed here because mimageList may still be the previous unfiltered
            // list, which must not be appended to.
            mimageList = ArrayList()
            imageList
                .filter { it.albumId == filter }
                .forEach { mimageList.add(it) }
        }

        setFirstItemCamera()
        // A full refresh is used because both the size and the contents may have changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        ctx = parent.context

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_post_grid, parent, false)

        return MyViewHolder(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Reads through adapterPosition rather than position; both index mimageList including the
        // camera entry at 0.
        var data = mimageList[holder.adapterPosition]

        if (data.mediaType == 0) {

            holder.gridItemCameraLayout.visibility = View.VISIBLE
            holder.gridItemPreviewLayout.visibility = View.GONE
            setCameraItem(holder, position)
            // Camera cells return early, so they get no thumbnail load, selection state or image
            // click listener.
            return
        } else {

            holder.gridItemCameraLayout.visibility = View.GONE
            holder.gridItemPreviewLayout.visibility = View.VISIBLE
        }

        doAsync {

            RunOnUiThread(ctx).safely {

                try {

                    // Loads a center-cropped thumbnail at an override size of 200 with a
                    // cross-fade; any exception while starting the request is swallowed.
                    Glide.with(ctx)
                        .load(data.photoUri)
                        .apply(
                            RequestOptions()
                                .centerCrop()
                                .override(200)
                        )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(
                            object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // A failed load makes the cell unpickable by disabling the
                                    // image and hiding the checkbox; returning false lets Glide go
                                    // on with its normal failure handling.
                                    holder.image.isEnabled = false
                                    holder.checkboxLayout.visibility = View.INVISIBLE
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }
                            }
                        )
                        .into(holder.image)

                } catch (e: Exception) {

                }
            }
        }

        if (data.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {

            holder.durationFrame.visibility = View.VISIBLE
            // Only video rows show a duration badge, built from data.duration by
            // DateUtil().millisToTime.
            holder.durationLabel.text = DateUtil().millisToTime(data.duration)
        } else {
            holder.durationFrame.visibility = View.GONE
        }

        holder.orderNumber.visibility = View.GONE

        // The visible state is rebuilt on every bind because holders are recycled and may still
        // carry another item's badge, checkbox or enabled flag.
        when (THRESHOLD) {

            1 -> {

                holder.image.isEnabled = true
                holder.checkboxLayout.visibility = View.VISIBLE
                setItemPickState(holder)
            }

            else -> {

                holder.image.isEnabled = true
                if (THRESHOLD != 0) {

                    holder.orderNumber.visibility = View.VISIBLE

                    // An orderNumber of 0 means not picked, so the badge stays visible but empty.
                    if (data.orderNumber != 0) {
                        holder.orderNumber.text = mimageList[holder.adapterPosition].orderNumber.toString()
                    } else {
                        holder.orderNumber.text = ""
                    }
                }

                // isEnabled is cleared by setMultiSelected on unselected items once the cap is
                // reached, which hides their checkbox.
                if (data.isEnabled) {
                    holder.checkboxLayout.visibility = View.VISIBLE
                } else {
                    holder.checkboxLayout.visibility = View.INVISIBLE
                }

                setItemPickState(holder)
            }
        }

        holder.checkbox.setOnClickListener {

            try {

                val data = mimageList[holder.adapterPosition]

                when (THRESHOLD) {

                    1 -> {

                        if (data.isSelected) {

                            data.isSelected = false

                            setItemPickState(holder)
                            notifyItemChanged(holder.adapterPosition)

                        } else {

                            // In single pick, any earlier selection is cleared before this one is
                            // set, so at most one item is selected, also outside the album shown.
                            mimageList.forEachIndexed { index, dataToClean ->

                                if (dataToClean.isSelected) {

                                    dataToClean.isSelected = false
                                    notifyItemChanged(index)
                                }
                            }
                            // fullimagelist is cleared without notifications because items outside
                            // the current album have no bound rows.
                            fullimagelist.forEach { it.isSelected = false }

                            data.isSelected = true

                            setItemPickState(holder)
                            notifyItemChanged(holder.adapterPosition)
                        }
                    }

                    // Unlimited mode only flips the flag; it sets no selectedTime and no order
                    // number.
                    0 -> {

                        if (data.isSelected) {

                            data.isSelected = false

                            setItemPickState(holder)
                            notifyItemChanged(holder.adapterPosition)
                        } else {

                            data.isSelected = true

                            setItemPickState(holder)
                            notifyItemChanged(holder.adapterPosition)
                        }
                    }

                    else -> {
                        setMultiSelected(holder, position)
                    }
                }

                if (itemCallback != null) {
                    // Runs after the selection change, so the callback sees the item's new
                    // isSelected value together with its row index.
                    itemCallback.onCallback(data, holder.adapterPosition)
                }

            } catch (e: Exception) {

            }
        }

        holder.image.setOnClickListener {

            ctx.startActivity(

                Intent(ctx, PreviewActivity::class.java).apply {

                    putExtra("EXTRA_FILTER", filter)
                    // This index counts the camera entry at 0, so the first media item is sent as
                    // 1.
                    putExtra("EXTRA_POSITION", holder.adapterPosition)
                    putExtra("EXTRA_PREVIEW_TYPE", "TYPE_PREVIEW_ALBUM")
                    putExtra("EXTRA_THRESHOLD", THRESHOLD)
                }
            )
        }
    }

    private fun setMultiSelected(
        holder: MyViewHolder,
        position: Int
    ) {

        CLOG.debug("setMultiSelected() position=$position / THRESHOLD=$THRESHOLD")

        // Deselecting: if the count falls to THRESHOLD - 1, the list was at the cap. With
        // THRESHOLD 4 and four picked, removing one leaves 3 and re-enables every cell.
        if (mimageList[holder.adapterPosition].isSelected) {
            mimageList[holder.adapterPosition].isSelected = false
            setItemPickState(holder)

            CLOG.debug("11 getSelectedCount()=${getSelectedCount()}")

            if (getSelectedCount() == THRESHOLD - 1
                && !mimageList[holder.adapterPosition].isSelected) {

                mimageList.forEach {
                    it.isEnabled = true
                }

                notifyDataSetChanged()
            }
        } else {
            // selectedTime records pick order and is used below to number the badges.
            mimageList[holder.adapterPosition].isSelected = true
            mimageList[holder.adapterPosition].selectedTime = System.currentTimeMillis()
            setItemPickState(holder)

            CLOG.debug("22 getSelectedCount()=${getSelectedCount()}")

            // Once the cap is reached, all unselected shown items are disabled so their checkboxes
            // hide. Items in other albums keep their isEnabled value.
            if (getSelectedCount() >= THRESHOLD
                && mimageList[holder.adapterPosition].isSelected) {

                mimageList
                    .filter { !it.isSelected }
                    .forEach { it.isEnabled = false }

                notifyDataSetChanged()
            }
        }

        // Renumbers all selections across albums by pick time. Items picked at times 100, 300 and
        // 200 get badges 1, 3 and 2.
        fullimagelist.filter { it.isSelected }
            .sortedBy { it.selectedTime }
            .forEachIndexed { index, it ->

                it.orderNumber = index + 1
            }

        mimageList.forEachIndexed { index, it ->

            if (it.isSelected) {
                notifyItemChanged(index)
            }

            // A nonzero selectedTime on an unselected item marks a fresh deselection, so its time
            // and badge are reset and its row is redrawn.
            if (!it.isSelected && it.selectedTime != 0L) {
                it.selectedTime = 0L
                it.orderNumber = 0
                notifyItemChanged(index)
            }
        }

        // Uses the position captured when the row was bound, which can differ from adapterPosition
        // if the list changed after binding.
        notifyItemChanged(position)
    }

    fun setItemPickState(holder: MyViewHolder) {

        // Only swaps the checkbox background; the caller must call notifyItemChanged to refresh
        // the rest of the cell.
        if (mimageList[holder.adapterPosition].isSelected) {
            holder.checkbox.setBackgroundResource(R.drawable.thumbnnail_select)
        } else {
            holder.checkbox.setBackgroundResource(R.drawable.thumbnail_select_default)
        }
    }

    fun setCameraItem(holder: MyViewHolder, position: Int) {

        holder.gridItemCameraLayout.setOnClickListener {

            // The camera cell only sends this action through LocalBroadcastManager, so a receiver
            // registered for it on the same context decides what happens next.
            val intent = Intent("ACTION_MOVE_CAMERA_PAGE")

            LocalBroadcastManager
                .getInstance(ctx)
                .sendBroadcast(intent)
        }
    }

    override fun getItemCount(): Int {
        // Includes the camera entry, so it is never less than 1 after construction.
        return mimageList.size
    }

    /**
     * Looks up every child view once per holder, so binds reuse these references instead of
     * searching the layout again.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var image = view.findViewById<ImageView>(R.id.image)
        var checkbox = view.findViewById<ImageView>(R.id.checkbox)
        var checkboxLayout = view.findViewById<RelativeLayout>(R.id.checkboxLayout)
        var frame = view.findViewById<SquareLayout>(R.id.frame)
        val durationFrame = view.findViewById<FrameLayout>(R.id.durationFrame)
        val durationLabel = view.findViewById<TextView>(R.id.durationLabel)

        var orderNumber = view.findViewById<TextView>(R.id.number)

        var gridItemCameraLayout = view.findViewById<RelativeLayout>(R.id.gridItemCameraLayout)
        var gridItemPreviewLayout = view.findViewById<CardView>(R.id.gridItemPreviewLayout)
    }

    override fun getSectionName(position: Int): String {

        try {
            // dateAdded is multiplied by 1000 because MediaStore stores it in seconds and the
            // formatter takes milliseconds.
            return DateUtil().getMonthAndYearString(mimageList[position].dateAdded.toLong() * 1000)
        } catch (e: Exception) {

        }

        // Any failure, such as an out-of-range position or a missing date, gives an empty section
        // label.
        return ""
    }

    private fun getSelectedCount(): Int {
        // Counts over fullimagelist, so the multi-pick cap covers selections made in every album,
        // not only the one shown.
        return fullimagelist.filter { it.isSelected }.size
    }

    fun setCallback(itemCallback: ItemCallback) {
        this.itemCallback = itemCallback
    }

    fun setThreshold(threshold: Int) {
        // Does not notify the adapter, so rows already bound keep their old mode until they are
        // bound again.
        this.THRESHOLD = threshold
    }

    fun setLongClick(holder: MyViewHolder) {

        // Shared by the long-click and touch listeners of this holder, so a press shows the
        // enlarged image and releasing the finger closes it.
        var dialog: Dialog? = null

        holder.image.setOnLongClickListener{

            dialog = Dialog(ctx)

            dialog?.let {

                it.requestWindowFeature(Window.FEATURE_NO_TITLE)
                it.setContentView(R.layout.detailedimage)
                it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                doAsync {

                    RunOnUiThread(ctx).safely {

                        // Loads the full photoUri for the current row into the dialog's bigimage
                        // view.
                        Glide.with(ctx)
                            .load(mimageList[holder.adapterPosition].photoUri)
                            .into(dialog?.findViewById<ImageView>(R.id.bigimage) ?: throw NullPointerException())
                    }
                }

                it.show()
            }

            return@setOnLongClickListener true
        }

        holder.image.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    dialog?.dismiss()
                }
                // Returning false leaves the event unconsumed, so click and long-click detection
                // still run.
                return false
            }
        })
    }
}

/*
 * Each row binds a GalleryAlbums to cover, name and count. A tap reaches into the MediaFragment's
 * view for the imageGrid RecyclerView and sets the chosen album id as that grid adapter's filter.
 * It then hands over the fragment's full mediaPhotoList and scrolls back to the top. After that
 * the title text changes and the fragment's dropdown is toggled.
 */
package com.dormefen.app.view.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dormefen.app.R
import com.dormefen.app.media.model.GalleryAlbums
import com.dormefen.app.view.MediaFragment
import java.util.ArrayList

/**
 * Rows of the picker's album sheet: cover, name and count. A tap shows that album in the media
 * grid (album id 0 shows all), puts its name into titleView and closes the sheet.
 */
class AlbumAdapter(
    private val albums: ArrayList<GalleryAlbums>,
    private val mediaFragment: MediaFragment,
    private val titleView: TextView? = null
) : RecyclerView.Adapter<AlbumAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_picker_album, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val album = albums[position]

        holder.name.text = album.name
        // The count is the number of items the scan put into this bucket.
        holder.count.text = album.albumPhotos.size.toString()
        // centerCrop with override(200) decodes a 200-pixel square, which keeps the list's memory
        // use small.
        Glide.with(holder.itemView.context)
            .load(album.coverUri)
            .apply(RequestOptions().centerCrop().override(200))
            .into(holder.cover)

        holder.itemView.setOnClickListener {
            // A row that was removed, or is still waiting for layout, has a negative position and
            // ignores the tap.
            if (holder.adapterPosition < 0) return@setOnClickListener
            // Reads the album at the current position, not the one captured at bind time, in case
            // the list has moved since.
            val selected = albums[holder.adapterPosition]

            val grid = mediaFragment.view?.findViewById<RecyclerView>(R.id.imageGrid)
            val adapter = grid?.adapter
            // Without a grid or a MediaGridAdapter, the filter step is skipped, but the title and
            // dropdown below still change.
            if (adapter is MediaGridAdapter) {
                adapter.filter = selected.id
                // The whole list is passed after the filter has been set, so the adapter already
                // holds the new album id when it receives the items.
                adapter.setChangeAllItem(mediaFragment.mediaPhotoList)
                grid.scrollToPosition(0)
            }

            titleView?.text = selected.name
            mediaFragment.toggleDropdown()
        }
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.albumCoverImageview)
        val name: TextView = view.findViewById(R.id.albumNameTextview)
        val count: TextView = view.findViewById(R.id.albumCountTextview)
    }
}

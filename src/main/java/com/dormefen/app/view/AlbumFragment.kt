package com.dormefen.app.view

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dormefen.app.R
import com.dormefen.app.media.model.GalleryAlbums
import com.dormefen.app.view.adapters.AlbumAdapter
import java.util.ArrayList

/**
 * The picker's album list in a bottom sheet. Picking an album filters the media grid.
 */
class AlbumFragment : BaseFragment() {

    private var mBottomSheetBehavior: BottomSheetBehavior<View>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout is shared with MainBottmSheetFragment: here the list shows, not the web view.
        view.findViewById<View>(R.id.bottomSheetWebview).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.bottomSheetRecyclerview).visibility = View.VISIBLE
    }

    fun setBottomSheetBehavior(mBottomSheetBehavior: BottomSheetBehavior<View>) {
        // Only the first behavior is kept.
        if (this.mBottomSheetBehavior == null) {
            this.mBottomSheetBehavior = mBottomSheetBehavior
        }
    }

    fun changeBehaviorState(bottomSheetBehaviorState: Int) {
        mBottomSheetBehavior?.state = bottomSheetBehaviorState
    }

    fun setAdapter(albums: ArrayList<GalleryAlbums>, mediaFragment: MediaFragment, titleView: TextView) {
        view?.findViewById<RecyclerView>(R.id.bottomSheetRecyclerview)?.adapter = AlbumAdapter(albums, mediaFragment, titleView)
    }
}

package com.dormefen.app.media

import android.content.Context
import com.dormefen.app.media.model.GalleryAlbums
import com.dormefen.app.media.model.GalleryData
import java.util.ArrayList

/**
 * What the picker's media screen offers to the album list and the presenter.
 */
interface ImagePickerContract {
    fun galleryOperation()
    fun initRecyclerViews()
    fun toggleDropdown()
    fun updateTitle(galleryAlbums: GalleryAlbums)
    fun getPhoneAlbums(context: Context, listener: OnPhoneImagesObtained)
    fun updateSelectedPhotos(selectedlist: ArrayList<GalleryData>)
}

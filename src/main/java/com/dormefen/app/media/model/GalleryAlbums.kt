package com.dormefen.app.media.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A device album (MediaStore bucket) with its cover and media. id 0 is the picker's "all" album.
 */
@Parcelize
data class GalleryAlbums(
    var id: Int = 0,
    var name: String = "",
    var coverUri: String = "",
    var albumPhotos: ArrayList<GalleryData> = ArrayList()
) : Parcelable

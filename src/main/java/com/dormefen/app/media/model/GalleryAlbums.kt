package com.dormefen.app.media.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A device album with its cover and media.
 */
@Parcelize
data class GalleryAlbums(
    var id: Long = 0,
    var name: String = "",
    var coverUri: String = "",
    var albumPhotos: ArrayList<GalleryData> = ArrayList()
) : Parcelable

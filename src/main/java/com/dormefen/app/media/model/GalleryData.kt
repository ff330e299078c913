package com.dormefen.app.media.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One picked or listed media item (mediaType 1 = photo, 3 = video, 0 = the grid's camera or add
 * cell) and its upload state. dateAdded is in seconds, duration in milliseconds.
 */
@Parcelize
data class GalleryData(
    var id: Long = 0,
    var albumName: String = "",
    var photoUri: String = "",
    var albumId: Int = 0,
    var isSelected: Boolean = false,
    var isEnabled: Boolean = true,
    var dateAdded: Int = 0,
    var duration: Long = 0,
    var serverFilename: String? = null,
    var serverMediaUri: String? = null,
    var thumbnail: String? = null,
    var imgUrl: String? = null,
    var width: Int = 0,
    var height: Int = 0,
    var orderNumber: Int = 0,
    var selectedTime: Long = 0,
    var s3FolderName: String? = null,
    var path: String? = null,
    var mediaType: Int = 1,
    var s3FilePath: String = "",
    var docId: Int = 0
) : Parcelable

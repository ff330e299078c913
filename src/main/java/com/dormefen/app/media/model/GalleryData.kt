package com.dormefen.app.media.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One picked or listed media item (mediaType 1 = photo, 3 = video, 0 = the grid's camera or add
 * cell) and its upload state. dateAdded is in seconds, duration in milliseconds. An item made
 * from a file path alone (path, no photoUri) has that path as its photoUri.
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
    @JvmField var serverFilename: String? = null,
    @JvmField var serverMediaUri: String? = null,
    @JvmField var thumbnail: String? = null,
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
) : Parcelable {

    init {
        path?.let { if (photoUri.isEmpty()) photoUri = it }
    }

    // Callers in Kotlin use both the property names and these getter names.
    fun getServerFilename(): String? = serverFilename

    fun setServerFilename(serverFilename: String?) {
        this.serverFilename = serverFilename
    }

    fun getServerMediaUri(): String? = serverMediaUri

    fun setServerMediaUri(serverMediaUri: String?) {
        this.serverMediaUri = serverMediaUri
    }

    fun getThumbnail(): String? = thumbnail

    fun setThumbnail(thumbnail: String?) {
        this.thumbnail = thumbnail
    }

    // Other names for isSelected / isEnabled, also used by callers.
    var selected: Boolean
        get() = isSelected
        @JvmName("setSelectedState") set(value) {
            isSelected = value
        }

    var enabled: Boolean
        get() = isEnabled
        @JvmName("setEnabledState") set(value) {
            isEnabled = value
        }
}

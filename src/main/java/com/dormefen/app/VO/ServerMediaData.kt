/*
 * Holds one post media entry; every field is a String defaulting to empty, including width and
 * height.
 */
package com.dormefen.app.VO

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from these constructor properties.
 */
@Parcelize
data class ServerMediaData (
    var POST_ID: String = "",
    var SEQ_NO: String = "",
    var POST_TYPE: String = "",
    var THUMBNAIL_URL: String = "",
    var IMAGE_URL: String = "",
    var MOVIE_URL: String = "",
    var MEDIA_WIDTH: String = "",
    var MEDIA_HEIGHT: String = ""
) : Parcelable

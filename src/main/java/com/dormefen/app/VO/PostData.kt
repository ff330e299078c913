/*
 * Holds a post's text fields plus its media, tag and product lists, all empty by default, as a
 * Parcelable that @Parcelize writes field by field.
 */
package com.dormefen.app.VO

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PostData(
    var POST_ID: String = "",
    var POST_TYPE: String = "",
    var TITLE: String = "",
    var CONTENTS: String = "",
    var MEDIA_LIST : List<ServerMediaData> = ArrayList(),
    var TAG_LIST : List<TagData> = ArrayList(),
    var PRODUCT_YN : String = "",
    var PRODUCT_LIST : List<ProductData> = ArrayList()
) : Parcelable

/*
 * Link details with empty-string defaults, made Parcelable by the code that @Parcelize generates.
 */
package com.dormefen.app.VO

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Metadata (
    var url : String = "",
    var title : String = "",
    var description : String = "",
    var imageUrl : String = ""
) : Parcelable

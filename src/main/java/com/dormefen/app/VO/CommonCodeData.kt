/*
 * Parcelable record of three string fields, each empty by default.
 */
package com.dormefen.app.VO

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CommonCodeData(
    var S_CODE : String = "",
    var CODE_VALUE : String = "",
    var CODE_DESC : String = ""
): Parcelable

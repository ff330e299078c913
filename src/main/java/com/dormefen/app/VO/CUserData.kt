/*
 * Parcelable record of four user string fields, all empty by default.
 */
package com.dormefen.app.VO

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CUserData(
    var id : String = "",
    var userId : String = "",
    var nickname : String = "",
    var photoUrl : String = ""
): Parcelable

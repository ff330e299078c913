/*
 * Parcelable holder of two string fields, both empty by default.
 */
package com.dormefen.app.VO

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ActivityScoreData(
    var PROPERTY_ID : String = "",
    var ACTIVITY_SCORE : String = ""
): Parcelable

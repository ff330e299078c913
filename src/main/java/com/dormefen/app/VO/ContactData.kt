/*
 * Parcelable name-and-number pair, with both fields defaulting to empty strings.
 */
package com.dormefen.app.VO

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ContactData (
    var MDN_NAME: String = "",
    var MDN: String = ""
    ): Parcelable{}

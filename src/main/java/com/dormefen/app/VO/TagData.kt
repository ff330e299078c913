/*
 * Holds a tag number and tag name, parcelable for passing between Android components.
 */
package com.dormefen.app.VO

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TagData(var TAG_NO:String = "", var TAG_NAME:String = "" ):Parcelable

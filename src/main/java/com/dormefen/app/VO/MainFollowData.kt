/*
 * Parcelable record of one post entry; every field, counts and _YN flags included, is a String
 * defaulting to empty.
 */
package com.dormefen.app.VO

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MainFollowData (
    var CUSTOMER_ID: String = "",
    var EMAIL: String = "",
    var PROFILE_NAME: String = "",
    var POST_ID: String = "",
    var POST_TYPE: String = "",
    var TITLE: String = "",
    var CONTENTS: String = "",
    var MY_PICK_YN: String = "",
    var MY_FAVORITE_YN: String = "",
    var PICK_COUNT: String = "",
    var FAVORITE_COUNT: String = "",
    var MY_POST_YN: String = "",
    var FOLLOW_YN: String = "",
    var HIDDEN_YN: String = ""
): Parcelable{}

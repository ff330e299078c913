/*
 * Holds one social account's settings and access tokens as mutable strings, each defaulting to
 * empty so a no-argument instance can be created.
 */
package com.dormefen.app.VO

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes all nine constructor properties, including ACCESS_TOKEN and
 * ACCESS_TOKEN_SECRET, into the parcel.
 */
@Parcelize
data class SocialData(

    var SOCIAL_TYPE: String = "",
    var SOCIAL_NAME: String = "",
    var ACCOUNT_LINK_YN: String = "",
    var POST_YN: String = "",
    var POST_CAN_YN: String = "",
    var ORDER_NO: String = "",
    var SOCIAL_ID: String = "",
    var ACCESS_TOKEN: String = "",
    var ACCESS_TOKEN_SECRET: String = ""

) : Parcelable

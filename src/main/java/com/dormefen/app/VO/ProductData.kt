/*
 * Holds one product record as mutable text fields plus a numeric selectedTime, so it can be passed
 * between Android components.
 */
package com.dormefen.app.VO

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel code from these constructor properties, so any property added
 * here is carried along; prices stay strings defaulting to empty.
 */
@Parcelize
data class ProductData(
		var PRODUCT_ID : String = "",
		var CATEGORY_CODE : String = "",
		var PRODUCT_NAME : String = "",
		var PRODUCT_PRICE : String ="",
		var PRODUCT_DESC : String = "",
		var PRODUCT_URL : String = "",
		var IMAGE_URL : String = "",
		var IMAGE_URL1 : String = "",
		var IMAGE_URL2 : String = "",
		var IMAGE_URL3 : String = "",
		var DISPLAY_YN : String = "",
		var ORDER_NO : String = "",
		var selectedTime : Long = 0,
		var PRODUCT_CASH: String ="",
		var BONUS_CASH: String ="",
		var CURRENCY_CODE: String = "",
		var CURRENCY_SYMBOL: String = ""
		
		) : Parcelable

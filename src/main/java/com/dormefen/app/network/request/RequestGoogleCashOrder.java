/*
 * Builds the encrypted order report for a completed Google Play purchase. It combines the
 * identifiers and purchase token from the Purchase, the price string and currency from SkuDetails,
 * a formatted purchase date and, when known, the customer's location.
 */
package com.dormefen.app.network.request;

import android.content.Context;
import android.location.Location;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Description : 구글 결제 주문 정보를 서버에 전송하는 데이터
 */
public class RequestGoogleCashOrder {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;  /* 서버로 전송하는 암호화된 데이터 */

    public RequestGoogleCashOrder(Context context, Purchase purchase, SkuDetails skuDetails, Location location) {
        JsonObject object = new JsonObject();

        /* 기본 데이터 */
        object.addProperty("PACKAGE_NAME", purchase.getPackageName());
        object.addProperty("PRODUCT_ID", purchase.getSku());
        object.addProperty("PURCHASE_TOKEN", purchase.getPurchaseToken());
        object.addProperty("STORE_APPROVAL_ID", purchase.getOrderId());
        // getPrice returns the store's formatted price text, so PAYMENT_AMOUNT is a display string
        // rather than a plain number.
        object.addProperty("PAYMENT_AMOUNT", skuDetails.getPrice());
        object.addProperty("CURRENCY_CODE", skuDetails.getPriceCurrencyCode());

        /* 결제요청 일자 */
        String timeString;
        // A purchase time of 0 falls back to the current clock, so STORE_PAYMENT_DATE is always
        // set; either value is formatted by CommonUtils.changeDateString.
        if(purchase.getPurchaseTime() == 0){
            timeString = CommonUtils.changeDateString(System.currentTimeMillis());
        }else {
            timeString = CommonUtils.changeDateString(purchase.getPurchaseTime());
        }
        CLOG.debug("timeString="+timeString);
        object.addProperty("STORE_PAYMENT_DATE", timeString);

        // Coordinates are sent as decimal strings, and a null location omits both keys.
        if(location != null) {
            object.addProperty("CUSTOMER_LATITUDE", location.getLatitude()+"");
            object.addProperty("CUSTOMER_LONGITUDE", location.getLongitude()+"");
        }

        String customerData = object.toString();
        try {
            mEncryptData = SeedCbcCipher.getSeedEncryptData(customerData);
        } catch (Exception e){
            CLOG.error(e);
        }
    }
}

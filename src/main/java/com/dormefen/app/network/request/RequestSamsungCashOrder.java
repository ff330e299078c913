/*
 * Builds the encrypted request body reporting an in-app store purchase. The item ID, purchase ID,
 * price string, currency, a compact payment time and an optional location go into one JSON object.
 * Its text is passed to SeedCbcCipher and the result is kept in mEncryptData, which stays null if
 * encryption throws.
 */
package com.dormefen.app.network.request;

import android.content.Context;
import android.location.Location;

import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.utils.CLOG;
import com.dormefen.app.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public class RequestSamsungCashOrder {

    @SerializedName("ENCRYPT_DATA")
    String mEncryptData;

    public RequestSamsungCashOrder(Context context, PurchaseVo vo, Location loc) {
        JsonObject obj = new JsonObject();
        obj.addProperty("PRODUCT_ID",vo.getItemId());
        obj.addProperty("STORE_APPROVAL_ID",vo.getPurchaseId());
        obj.addProperty("PAYMENT_AMOUNT",vo.getItemPriceString()); // itemPrice
        obj.addProperty("CURRENCY_CODE",vo.getCurrencyCode());

        String timeString;
        // getPurchaseDate must not return null. With an empty date, CommonUtils formats the
        // current time. Otherwise dots, spaces and colons are stripped so the remaining characters
        // run together.
        if (vo.getPurchaseDate().isEmpty()) {
            timeString = CommonUtils.changeDateString(System.currentTimeMillis());
        } else {
            String timeOrg = vo.getPurchaseDate();
            timeString = timeOrg.replace(".","").replace(" ","").replace(":","");
        }
        CLOG.debug("timeString="+timeString);
        obj.addProperty("STORE_PAYMENT_DATE",timeString);

        // Without a location the coordinates are left out. With one, each coordinate is sent as a
        // decimal string.
        if(loc!=null){
            obj.addProperty("CUSTOMER_LATITUDE", "" + loc.getLatitude());
            obj.addProperty("CUSTOMER_LONGITUDE", "" + loc.getLongitude());
        }

        try{
            mEncryptData = SeedCbcCipher.getSeedEncryptData(obj.toString());
        }catch (Exception ex){
            CLOG.error(ex);
        }
    }

}

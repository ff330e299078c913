// Stand-in for Samsung IAP helper vo.PurchaseVo, read from its JSON (itemId, purchaseId, itemPriceString, currencyCode,
// purchaseDate, passThroughParam, isConsumable). The stand-in store never makes one; only test code does.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo {
    private final String jsonString;
    private final JSONObject json;

    public PurchaseVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        json = new JSONObject(jsonString);
    }

    public String getItemId() {
        return json.optString("itemId");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getItemPriceString() {
        return json.optString("itemPriceString");
    }

    public String getCurrencyCode() {
        return json.optString("currencyCode");
    }

    public String getPurchaseDate() {
        return json.optString("purchaseDate");
    }

    public String getPassThroughParam() {
        return json.isNull("passThroughParam") ? null : json.optString("passThroughParam");
    }

    public Boolean getIsConsumable() {
        return json.optBoolean("isConsumable");
    }

    public String getJsonString() {
        return jsonString;
    }
}

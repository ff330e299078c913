// Stand-in for Samsung IAP helper com.samsung.android.sdk.iap.lib.vo.ProductVo: a store item, read from its
// JSON (itemId, itemPriceString, currencyCode).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVo {
    private final JSONObject json;

    public ProductVo(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    public String getItemId() {
        return json.optString("itemId");
    }

    public String getItemPriceString() {
        return json.optString("itemPriceString");
    }

    public String getCurrencyCode() {
        return json.optString("currencyCode");
    }
}

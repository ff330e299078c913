// Stand-in for Samsung IAP helper com.samsung.android.sdk.iap.lib.vo.ConsumeVo: a consume result, read from its
// JSON (purchaseId, statusCode).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeVo {
    private final String jsonString;
    private final JSONObject json;

    public ConsumeVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        json = new JSONObject(jsonString);
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getStatusCode() {
        return json.optString("statusCode");
    }

    public String getJsonString() {
        return jsonString;
    }
}

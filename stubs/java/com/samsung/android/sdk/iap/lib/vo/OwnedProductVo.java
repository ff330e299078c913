// Stand-in for Samsung IAP helper com.samsung.android.sdk.iap.lib.vo.OwnedProductVo: an owned item as its JSON.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {
    private final String jsonString;

    public OwnedProductVo(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getJsonString() {
        return jsonString;
    }
}

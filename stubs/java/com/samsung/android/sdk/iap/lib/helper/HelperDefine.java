// Stand-in for Samsung IAP helper com.samsung.android.sdk.iap.lib.helper.HelperDefine (operation modes).
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION
    }
}

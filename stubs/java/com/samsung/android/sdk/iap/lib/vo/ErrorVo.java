// Stand-in for Samsung IAP helper com.samsung.android.sdk.iap.lib.vo.ErrorVo (result code and message of a call).
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    @Override
    public String toString() {
        return "ErrorVo(" + errorCode + ", " + errorString + ")";
    }
}

// Stand-in for Samsung IAP helper com.samsung.android.sdk.iap.lib.helper.IapHelper. There is no Galaxy Store
// on this machine: every call answers, on the main thread, an ErrorVo saying the store is unavailable.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

public class IapHelper {
    public static final int IAP_ERROR_NONE = 0;
    private static final int IAP_ERROR_UNAVAILABLE = -1000;

    private static IapHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private HelperDefine.OperationMode mode;

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) instance = new IapHelper();
        return instance;
    }

    /**
     * The mode is stored but never read in this stub, whereas in the Samsung helper it decides
     * whether calls reach the real store or return test results.
     */
    public void setOperationMode(HelperDefine.OperationMode mode) {
        this.mode = mode;
    }

    private static ErrorVo unavailable() {
        return new ErrorVo(IAP_ERROR_UNAVAILABLE, "Galaxy Store is not available on this device");
    }

    public void getProductsDetails(String productIds, final OnGetProductsDetailsListener listener) {
        main.post(() -> listener.onGetProducts(unavailable(), null));
    }

    public void startPayment(String itemId, String passThroughParam, boolean showSuccessDialog, final OnPaymentListener listener) {
        main.post(() -> listener.onPayment(unavailable(), null));
    }

    public void consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        main.post(() -> listener.onConsumePurchasedItems(unavailable(), null));
    }

    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        main.post(() -> listener.onGetOwnedProducts(unavailable(), null));
    }
}

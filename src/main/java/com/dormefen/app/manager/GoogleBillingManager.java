/*
 * Wraps the Play Billing client for one Activity so that callers can look up one-time products,
 * start a purchase and have every successful purchase consumed. The constructor builds the client
 * and starts the connection at once, and the setup result is written to connectStatus before it is
 * passed to the optional state listener. get_Sku_Detail_List caches the returned list in
 * mSkuDetailsList, and the purchase overloads store the caller's listeners on the instance before
 * launching the flow. Play then calls onPurchasesUpdated, which forwards the result, consumes each
 * purchase and reports each consume through mConsumeResListener. Neither the query nor the
 * purchase path checks connectStatus first.
 */
package com.dormefen.app.manager;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dormefen.app.utils.CLOG;

import java.util.List;

public class GoogleBillingManager  implements PurchasesUpdatedListener {

    final String TAG = "IN-APP-BILLING";

    /**
     * Built once in init() and shared by the connection, query, purchase and consume calls.
     */
    private BillingClient mBillingClient;
    /**
     * Stays null until the first product query that returns OK with a non-null list, and each such
     * query replaces it with the list object the library returned.
     */
    public List<SkuDetails> mSkuDetailsList;

    /**
     * Set by the two- and three-argument purchase overloads and kept for later purchases; it is
     * called before this class consumes anything.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener;
    /**
     * Set only by the three-argument purchase overload, so a later purchase made without one still
     * reports to the previous listener.
     */
    private ConsumeResponseListener mConsumeResponseListener;
    /**
     * Supplied only through the two-argument constructor and may be null; it hears about setup and
     * disconnection after connectStatus has been updated.
     */
    private BillingClientStateListener mBillingClientStateListener;

    /**
     * Serves as the context for the client builder and as the host Activity for launchBillingFlow.
     */
    private Activity mActivity;

    // 구글 결제 서버 연결 상태
    // 초기값은 대기 상태입니다.
    public connectStatusTypes connectStatus = connectStatusTypes.waiting;

    public GoogleBillingManager(Activity _Activity) {
        this.mActivity = _Activity;
        init();
    }

    /**
     * The listener is stored before init() so that it is already in the field when the connection
     * callback reads it.
     */
    public GoogleBillingManager(Activity _Activity, BillingClientStateListener _listener) {
        this.mActivity = _Activity;
        this.mBillingClientStateListener = _listener;
        init();
    }

    /**
     * This one instance is handed to every consumeAsync call, so each consumed purchase token is
     * logged here and then forwarded.
     */
    private ConsumeResponseListener mConsumeResListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // 소모 성공
                CLOG.debug("상품을 성공적으로 소모하였습니다. 소모된 상품=>"+ purchaseToken);
            } else {
                CLOG.debug("상품 소모에 실패하였습니다. 오류코드 ("+ billingResult.getResponseCode() + "), 대상 상품 코드:" + purchaseToken);
            }
            // The caller's consume listener is called on failure as well as on success, so it must
            // check the response code itself.
            if ( mConsumeResponseListener!=null ) {
                mConsumeResponseListener.onConsumeResponse(billingResult, purchaseToken);
            }
        }
    };

    // 접속 상태를 나타내는 열거형
    public enum connectStatusTypes {
        /**
         * Within this class connectStatus is never set back to waiting, so waiting means setup has
         * not reported yet.
         */
        waiting,        // 기본상태 : 서버에 접속을 시도한 상태로 응답 대기중
        connected,      // 서버에 접속 성공
        fail,           // 서버 접속 실패
        disconnected    // 접속 끊김
    }

    /**
     * Builds the client with pending purchases enabled and this object as the purchase listener,
     * then starts the connection asynchronously, so connectStatus is still waiting when the
     * constructor returns.
     */
    private void init() {

        CLOG.debug("구글 결제 매니저를 초기화 하고 있습니다.");

        mBillingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The status is written before the caller's listener runs, so that listener can
                // already read connected or fail.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 서버 접속이 성공하면 connected로 상태를 변경
                    connectStatus = connectStatusTypes.connected;
                    CLOG.debug("구글 결제 서버에 접속을 성공하였습니다.");
                }  else {
                    // 그렇지 않으면 fail로 바꾸고, 오류 메시지
                    connectStatus = connectStatusTypes.fail;
                    CLOG.debug("구글 결제 서버 접속에 실패하였습니다.\n오류코드:"+billingResult.getResponseCode());
                }
                CLOG.debug("mBillingClientStateListener="+mBillingClientStateListener);
                if ( mBillingClientStateListener !=null ) {
                    // Connection finished. Check billingResult for how to handle.
                    mBillingClientStateListener.onBillingSetupFinished(billingResult);
                }

            }
            @Override
            public void onBillingServiceDisconnected() {
                // 서버 접속 끊김 처리
                connectStatus = connectStatusTypes.disconnected;
                CLOG.debug("구글 결제 서버와 접속이 끊어졌습니다.");
                if ( mBillingClientStateListener !=null ) {
                    mBillingClientStateListener.onBillingServiceDisconnected();
                }
            }
        });
    }

    /**
     * Asks only for the INAPP product type. The caller's listener runs first and receives the raw
     * result, including failures and null lists, and the cache is updated only afterwards. Inside
     * that callback mSkuDetailsList therefore still holds the previous list.
     */
    public void get_Sku_Detail_List(List<String> skuList, final SkuDetailsResponseListener detailsResponseListener) {

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // sku 상품코드 목록, 여러개도 넣을수 있도록 설계.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if ( detailsResponseListener != null ) {
                    detailsResponseListener.onSkuDetailsResponse(billingResult, skuDetailsList);
                }
                // On an error or a null list the method returns early and leaves the cached list
                // unchanged.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    CLOG.debug("상품 정보를 가지고 오던 중 오류를 만났습니다. 오류코드 : "+billingResult.getResponseCode());
                    return;
                }

                if (skuDetailsList == null) {
                    CLOG.debug("상품 정보가 존재하지 않습니다.");
                    return;
                }

                CLOG.debug("응답 받은 데이터 숫자:"+skuDetailsList.size());
                // 상품들 정보를 for문으로 뽑아낸다.
                for (int i = 0; i < skuDetailsList.size(); i++) {
                    SkuDetails skuDetails = skuDetailsList.get(i);
                    CLOG.debug(skuDetails.getSku() + ": " + skuDetails.getTitle() + ", " + skuDetails.getPrice() + ", " + skuDetails.getDescription());
                    CLOG.debug(skuDetails.getOriginalJson());
                }

                mSkuDetailsList = skuDetailsList;
            }
        });
    }

    // 구글 인앱 결제 액티비티를 띠우기 위해 호출할 함수
    public BillingResult purchase(SkuDetails _sku, PurchasesUpdatedListener purchaseUpdateListener, ConsumeResponseListener mConsumeResponseListener) {
        // Stores the consume listener on the instance before delegating, so it applies to this
        // purchase and to every later one until it is replaced.
        this.mConsumeResponseListener = mConsumeResponseListener;
        return purchase( _sku, purchaseUpdateListener);
    }

    public BillingResult purchase(SkuDetails _sku, PurchasesUpdatedListener purchaseUpdateListener) {
        mPurchasesUpdatedListener = purchaseUpdateListener;
        return purchase( _sku );
    }
    /**
     * Launches the purchase flow for a single product and returns the launch result. The purchase
     * outcome itself arrives later in onPurchasesUpdated.
     */
    public BillingResult purchase(SkuDetails _sku) {
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(_sku)
                .build();

        return mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
    }

    /**
     * Forwards the result to the caller first. Then, only when the code is OK and the list is
     * non-null, it consumes every purchase in the list, which lets the same product be bought
     * again. An OK result with a null list falls through to the last branch and is logged with the
     * OK code.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if ( mPurchasesUpdatedListener !=null ) {
            mPurchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
        }
        // 구매가 성공한 경우 코드
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            CLOG.debug("결제에 성공했으며, 아래에 구매한 상품들이 나열될 것 입니다.");
            // 상품들을 for 문으로 뽑아내기.
            for (Purchase purchase : purchases) {

                // 구매한 상품에 대한 소모 요청 정보
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();
                CLOG.debug("결제에 대해 응답 받은 데이터 :"+purchase.getOriginalJson());

                // 실제로 소모를 진행함
                mBillingClient.consumeAsync(consumeParams, mConsumeResListener);

            } // 상품 반복을 위한 for 문 종료
        }  // 구매 성공시 코드 종료
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            CLOG.debug("사용자에 의해 결제가 취소 되었습니다.");
        }  // 사용자에 의해 취소된 경우 코드 종료
        else {
            // Handle any other error codes.
            CLOG.debug("결제가 취소 되었습니다. 종료코드 : "+ billingResult.getResponseCode());
        }  // 그 밖에 오류가 발생한 경우 코드 종료

    }

}

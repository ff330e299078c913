/*
 * Shows a list of purchasable cash products and runs in-app purchases through either the Google
 * billing client or the Samsung IAP helper, chosen by Const.USE_MARKET. On start it fetches the
 * server's product list, then the store's own product details. It keeps only the server items
 * whose PRODUCT_ID the store returns, copies in the store's price and currency, and sorts them by
 * ORDER_NO into resultProductList for the adapter. Tapping a row's button starts a payment for the
 * matching store item, and once the store reports the item consumed, the purchase is sent to the
 * server as a cash order and a result dialog is shown. Failures while loading the list show a
 * toast and close the screen, while failures after a purchase only show a dialog.
 */
package com.dormefen.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.dormefen.app.VO.ProductData
import com.dormefen.app.manager.GoogleBillingManager
import com.dormefen.app.network.request.RequestGoogleCashOrder
import com.dormefen.app.network.request.RequestSamsungCashOrder
import com.dormefen.app.network.response.ResponseCashOrder
import com.dormefen.app.network.response.ResponseCashProductList
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.CLocationManager
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

import kotlinx.android.synthetic.main.activity_inapp_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class InAppListActivity : BaseActivity() {

    //region 삼성
    private var mIapHelper: IapHelper? = null
    /**
     * Fixed to production mode and passed to setOperationMode when the Samsung helper is created.
     */
    private val IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION
    /**
     * Sent with startPayment and compared with the passThroughParam of the returned PurchaseVo; a
     * payment is consumed and recorded only when the two are equal.
     */
    private var mPassThroughParam: String? = ""
    /**
     * Holds the item id of a Samsung purchase while its consume call is pending; the consume
     * callback resets it whatever the outcome.
     */
    private var mConsumedItemId = ""
    /**
     * Store-side Samsung products from the last successful details call; callBuySamsungProduct
     * searches it by itemId.
     */
    var samsungProductList = ArrayList<ProductVo>()
    var requestProductVo: ProductVo? = null
    /**
     * Last Samsung purchase accepted by mOnPaymentListener; the consume callback sends it to the
     * server only when a ConsumeVo carries the same purchaseId.
     */
    var sanmsungPurchaseVo: PurchaseVo? = null

    /**
     * Purchases from the latest successful Google purchase update; the consume listener searches
     * this list for the consumed token.
     */
    var googlePurchases: List<Purchase>? = null
    private var googleBillingManager: GoogleBillingManager? = null
    /**
     * Google product chosen in callBuyGoogleProduct; it is also passed into
     * RequestGoogleCashOrder, so it must describe the purchase being reported.
     */
    var requestSkuDetails: SkuDetails? = null

    /**
     * Google SkuDetails from the last successful query, used to turn a tapped ProductData back
     * into the SkuDetails the purchase call needs.
     */
    var mSkuDetailsList = ArrayList<SkuDetails>()
    /**
     * Products received from the server; sendCashProductList appends to it and both match methods
     * use it as the list of allowed ids.
     */
    var productList = ArrayList<ProductData>()
    /**
     * Rows shown by InnerAdapter: server products that the store also returned, priced with the
     * store's values.
     */
    var resultProductList = ArrayList<ProductData>()

    lateinit var adapter: InnerAdapter
    //endregion

    /*
    * 구글 결제 연결 콜벡
    * 연결 성공시 캐시 용량정보 취득, 실패시 에라 처리
    * */
    val billingClientStateListener = object : BillingClientStateListener {
        // Only the Google path reaches this; a successful connection starts the server product
        // load, so the later details query in sendGetGoogleDetailList runs after setup reported
        // OK.
        override fun onBillingSetupFinished(billingResult: BillingResult?) {
            if (billingResult!!.responseCode == BillingClient.BillingResponseCode.OK) {
                sendCashProductList()
            } else {
                failedNetwork()
            }
        }

        // A lost connection is handled like a load failure, which closes the screen.
        override fun onBillingServiceDisconnected() {
            failedNetwork()
        }
    }

    /**
     * setBillingManager starts the asynchronous product load before initView assigns the adapter
     * that setProductListView later refreshes; the progress dialog shown last is closed by
     * setProductListView, by an empty server list or by failedNetwork.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inapp_list)
        setBillingManager()
        // Requests the device location now so that CLocationManager.myLocation can be read when a
        // cash order request is built later.
        CLocationManager.getInstance(this).requestMyLocation()
        initView()
        showProgressDialog()
    }

    //region 초기화
    /*
    * 구글 / 삼성 초기화
    * */
    fun setBillingManager() {
        // On the Samsung path the product load starts directly, while the Google path starts it
        // from billingClientStateListener once the billing client reports setup.
        if (Const.USE_MARKET == "USE_MARKET_SAMSUNG") { // 삼성
            mIapHelper = IapHelper.getInstance(applicationContext)
            mIapHelper!!.setOperationMode(IAP_MODE)
            sendCashProductList()
        } else { // 구글
            googleBillingManager = GoogleBillingManager(this, billingClientStateListener)
        }
    }

    /*
    * 리스트 초기화
    * */
    fun initView() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        inAppListRecyclerview.layoutManager = linearLayoutManager
        adapter = InnerAdapter()
        inAppListRecyclerview.adapter = adapter
        inappListBackButton.setOnClickListener {
            onBackPressed()
        }
    }

    /*
    * 페이지를 나갈때 RESULT_OK코드를 돌려준다.
    * */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }
    //endregion

    //region 캐시 용량정보 취득
    /*
    * 캐시 용량정보 취득
    * */
    fun sendCashProductList() {
        CLOG.debug("sendCashProductList()")
        // Any non-success outcome here goes to failedNetwork, which closes the screen: an HTTP
        // error, a resCode other than "0", an exception while reading the body, or a transport
        // failure.
        getNetManager()!!.requestCashProductList(object : Callback<ResponseCashProductList> {
            // 네트워크 작업 성공
            override fun onResponse(call: Call<ResponseCashProductList>, response: Response<ResponseCashProductList>) {
                try {
                    CLOG.debug("requestCustomerInfo >> response.isSuccessful()=" + response.isSuccessful)
                    if (response.isSuccessful) {
                        if (response.body()!!.resCode == "0") {
                            CLOG.debug("서버 productList=" + response.body()!!.productList.size)
                            // Server items are appended to productList rather than replacing its
                            // contents.
                            productList.addAll(response.body()!!.productList)
                            // An empty server list ends loading with no rows and no store query;
                            // the screen stays open with an empty list.
                            if (productList.size==0){
                                dismissProgressDialog()
                                return
                            }
                            for(data in productList){
                                CLOG.debug("서버 data=" + data)
                            }
                            // Picks the store query by market; each query ends in
                            // setProductListView when it yields a product list.
                            if (Const.USE_MARKET == "USE_MARKET_SAMSUNG") { // 삼성 구매하기 리스트 얻기
                                sendGetSamsungDetailList()
                            }else{ // 구글 구매하기 리스트 얻기
                                sendGetGoogleDetailList()
                            }
                        } else { // 서버 결과 에라
                            failedNetwork()
                        }
                    } else { // 네트워크 실패
                        failedNetwork()
                    }
                } catch (e: Exception) {
                    // 예외 처리
                    failedNetwork()
                }
            }
            // 네트워크 작업 실패
            override fun onFailure(call: Call<ResponseCashProductList>, t: Throwable) {
                // 실패
                failedNetwork()
            }
        })
    }
    //endregion

    //region 공용 처리
    /*
    * 리스트 오더뉴무별로 정렬시키고 새롭게 설정
    * */
    fun setProductListView() {
        CLOG.debug("setProductListView()")
        // Sorts resultProductList by ORDER_NO in place before redrawing; for example, rows with
        // ORDER_NO 3, 1, 2 are shown in the order 1, 2, 3.
        if (resultProductList.size>1){
            resultProductList.sortBy{it.ORDER_NO}
        }
        adapter.notifyDataSetChanged()
        dismissProgressDialog()
    }

    /*
    * 에라화면 표시후 놔가기
    * */
    fun failedNetwork() {
        // Closes the progress dialog, shows the network error toast and finishes the activity, so
        // the caller gets no RESULT_OK from onBackPressed on this path.
        dismissProgressDialog()
        showToast(R.string.network_error)
        finish()
    }
    //endregion

    //region 구매
    /*
    *  구매하기 리스트 얻기
    * */
    fun sendGetGoogleDetailList() {
        CLOG.debug("sendGetGoogleDetailList()")
        // Queries details for the server's PRODUCT_IDs, in server order.
        val list = ArrayList<String>()
        for(data in productList){
            list.add(data.PRODUCT_ID)
        }
         googleBillingManager!!.get_Sku_Detail_List(list, object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult?, skuDetailsList: List<SkuDetails>?) {
                CLOG.debug("구글 onSkuDetailsResponse()=" + billingResult!!.responseCode)
                // Both a non-OK result and a null list end in failedNetwork; an OK result with an
                // empty list still reaches setGoogleProductListView and shows no rows.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList!=null){
                        CLOG.debug("구글 skuDetailsList=" + skuDetailsList.size)
                        setGoogleProductListView(skuDetailsList)
                    }else{
                        failedNetwork()
                    }
                }else{
                    failedNetwork()
                }
            }
        })
    }

    /*
    * 리스트 새롭게 얻기
    * 얻어낸 리스트에서 서버 정보와 맞는것만 취득
    * */
    fun setGoogleProductListView(skuDetailsList: List<SkuDetails>) {
        CLOG.debug("setProductListView()")
        mSkuDetailsList.clear()
        mSkuDetailsList.addAll(skuDetailsList)
        resultProductList.clear()
        // For each store SkuDetails, tempList collects the server products with the same id and
        // only the first is used. For example, server items [A, B, C] and store items [B, A] give
        // rows B and A before sorting, and C is dropped.
        val tempList = ArrayList<ProductData>()
        for(i in skuDetailsList.indices){
            tempList.clear()
            val skuDetails = skuDetailsList.get(i)
            for(pdata in productList){
                if (skuDetails.sku==pdata.PRODUCT_ID){
                    tempList.add(pdata)
                }
            }
            if (tempList.size>0){
                CLOG.debug("tempList=" + tempList.get(0))
                val pdata = tempList.get(0)
                // The matched ProductData object is changed in place, so the entry in productList
                // gets the same currency and price; PRODUCT_PRICE holds the store's formatted
                // price text that the row button shows.
                pdata.CURRENCY_CODE = skuDetails.priceCurrencyCode
                pdata.PRODUCT_PRICE = skuDetails.price
                resultProductList.add(pdata)
            }
        }
        setProductListView()
    }

    /*
    * 구매 요청 누를시
    * */
    fun callBuyGoogleProduct(data: ProductData){
        CLOG.debug("callBuyGoogleProduct() data=" + data)
        // Finds the SkuDetails whose sku equals the tapped PRODUCT_ID; with no match nothing
        // happens.
        val tempList = ArrayList<SkuDetails>()
        for(skuDetails in mSkuDetailsList){
            if (skuDetails.sku==data.PRODUCT_ID){
                tempList.add(skuDetails)
            }
        }
        if (tempList.size>0){
            requestSkuDetails = tempList.get(0)
            // Both listeners are handed to the manager: the purchase result fills googlePurchases,
            // and the consume result looks the purchase up there by token.
            googleBillingManager!!.purchase(requestSkuDetails, mpurchaseResponseListener, mConsumeResponseListener)
        }
    }
    //endregion

    //region 구매 구글 콜벡
    /*
       구매 상태를 확인.
       구매요청 누를시 불려오는 제일 먼저 불러오는 콜벡.
       구매가 성공하면 돌려받은 구매 정보를 저장한다.
   */
    val mpurchaseResponseListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Stores the purchases for mConsumeResponseListener; nothing is sent to the server at
            // this step.
            googlePurchases = purchases
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            CLOG.debug("사용자에 의해 결제가 취소 되었습니다.")
        } else {
            CLOG.debug("결제가 취소 되었습니다. 종료코드 : " + billingResult.responseCode)
            // Cancellation by the user is only logged; every other failure code shows the error
            // dialog.
            showOneDialog(R.string.inapp_error_msg)
        }
    }

    /*
    * 승인 콜벡
    * */
    val mConsumeResponseListener = ConsumeResponseListener { billingResult, purchaseToken ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // 소모된 토큰과 일치하는 구매 정보를 서버에 전송.
            CLOG.debug("purchaseToken=" + purchaseToken)
            // Each purchase whose token equals the consumed token is sent as its own cash order; a
            // non-OK consume result sends nothing.
            for (purchase in googlePurchases!!) {
                val token = purchase.purchaseToken
                if (token == purchaseToken!!) {
                    sendGoogleCashOrder(purchase)
                }
            }
        }
    }
    //endregion

    //region 구글 구매정보 전송
    /*
    * 서버에 구매정보 전송
    * */
    fun sendGoogleCashOrder(pur:Purchase) {
        CLOG.debug("sendGoogleCashOrder() " + pur.toString())
        showProgressDialog()
        // The request carries the purchase, the SkuDetails last chosen in callBuyGoogleProduct and
        // the current location. Unlike the list load, failures here keep the screen open and show
        // the server error dialog.
        getNetManager()!!.requestGoogleCashOrder(RequestGoogleCashOrder(this, pur, requestSkuDetails, CLocationManager.getInstance(this).myLocation), object : Callback<ResponseCashOrder> {
            // 네트워크 작업 성공
            override fun onResponse(call: Call<ResponseCashOrder>, response: Response<ResponseCashOrder>) {
                if (response.isSuccessful) {
                    // A resCode of "0" marks success. Any other code, an HTTP error or a transport
                    // failure shows the server error dialog, and the progress dialog is closed in
                    // every case.
                    if (response.body()!!.resCode == "0") {// 서버 결과 아킬
                        showOneDialog(R.string.inapp_success_msg)
                    }else{ // 서버 결과 에라
                        showOneDialog(R.string.inapp_error_server_msg)
                    }
                } else { // 네트워크 실패
                    showOneDialog(R.string.inapp_error_server_msg)
                }
                dismissProgressDialog()
            }

            // 네트워크 작업 실패
            override fun onFailure(call: Call<ResponseCashOrder>, t: Throwable) {
                showOneDialog(R.string.inapp_error_server_msg)
                dismissProgressDialog()
            }
        })
    }
    //endregion

    //region 구매 삼성 콜벡
    /*
        구매하기 리스트 얻기
    */
    fun sendGetSamsungDetailList() {
        CLOG.debug("sendGetGoogleDetailList()")
        // The product id string is passed as given to getProductsDetails. Only IAP_ERROR_NONE with
        // a non-empty list reaches setSamsungProductListView; other outcomes are only logged and
        // do not call failedNetwork.
        mIapHelper!!.getProductsDetails("YOUR_SAMSUNG_PRODUCT_IDS", object : OnGetProductsDetailsListener {
            override fun onGetProducts(_errorVO: ErrorVo?, _ProductList: ArrayList<ProductVo>?) {
                CLOG.debug("onGetProducts()  _errorVO=" + _errorVO!!.errorCode)
                if (_errorVO.errorCode == IapHelper.IAP_ERROR_NONE) {
                    CLOG.debug("onGetProducts() _ProductList=" + _ProductList!!.size)
                    if (_ProductList.size>0){
                        setSamsungProductListView(_ProductList)
                    }
                }
            }
        })
    }

    /*
        리스트 새롭게 얻기
        얻어낸 리스트에서 서버 정보와 맞는것만 취득
     */
    fun setSamsungProductListView(_ProductList: ArrayList<ProductVo>) {
        CLOG.debug("setSamsungProductList()")
        samsungProductList.clear()
        samsungProductList.addAll(_ProductList)
        resultProductList.clear()
        val tempList = ArrayList<ProductData>()
        // Same matching as setGoogleProductListView, keyed on itemId: the first server product
        // with that id gets the store's currency code and itemPriceString and becomes a row.
        for(i in _ProductList.indices){
            tempList.clear()
            val productVo = _ProductList.get(i)
            for(pdata in productList){
                if (productVo.itemId==pdata.PRODUCT_ID){
                    tempList.add(pdata)
                }
            }
            if (tempList.size>0){
                CLOG.debug("tempList=" + tempList.get(0))
                val pdata = tempList.get(0)
                pdata.CURRENCY_CODE = productVo.currencyCode
                pdata.PRODUCT_PRICE = productVo.itemPriceString
                resultProductList.add(pdata)
            }
        }
        setProductListView()
    }

    fun callBuySamsungProduct(data: ProductData){
        CLOG.debug("callBuyGoogleProduct() data=" + data)
        val tempList = ArrayList<ProductVo>()
        // Finds the Samsung ProductVo with the tapped PRODUCT_ID; with no match, no payment
        // starts.
        for(skuDetails in samsungProductList){
            if (skuDetails.itemId==data.PRODUCT_ID){
                tempList.add(skuDetails)
            }
        }
        if (tempList.size>0){
            requestProductVo = tempList.get(0)
            // The result of the payment is delivered to mOnPaymentListener.
            mIapHelper!!.startPayment(requestProductVo!!.itemId, mPassThroughParam, false, mOnPaymentListener)
        }
    }

    /*
        구매할때 호출하는 메소드이다.
        구매성공후 consume를 직접 하는경우 사용한다.
    */
    val mOnPaymentListener = OnPaymentListener { _errorVo, _purchaseVo ->
        CLOG.debug("onPayment() _errorVo=" + _errorVo)
        // A payment counts only when the error code is IAP_ERROR_NONE, a PurchaseVo is present and
        // its passThroughParam equals mPassThroughParam.
        if (_errorVo != null && _errorVo.errorCode == IapHelper.IAP_ERROR_NONE && _purchaseVo != null) {
            if (mPassThroughParam != null && _purchaseVo.passThroughParam != null && mPassThroughParam == _purchaseVo.passThroughParam) {
                // Only consumable items are consumed. Because the server order is sent from the
                // consume callback, a non-consumable purchase is stored here but not reported to
                // the server.
                if (_purchaseVo.isConsumable!!) {
                    // Consume an item
                    mConsumedItemId = _purchaseVo.itemId
                    mIapHelper!!.consumePurchasedItems(_purchaseVo.purchaseId, mOnConsumePurchasedItemsListener)
                }
                // Assigned after the consume call is issued; the consume callback reads it to
                // match purchaseId.
                sanmsungPurchaseVo = _purchaseVo
            }
            CLOG.debug(_purchaseVo.jsonString)
        }
    }

    /*
        품목 소모 콜벡
    */
    val mOnConsumePurchasedItemsListener = object : OnConsumePurchasedItemsListener {
        override fun onConsumePurchasedItems(_errorVO: ErrorVo?, _consumeList: ArrayList<ConsumeVo>?) {
            // With IAP_ERROR_NONE, each ConsumeVo that has the stored purchase's purchaseId and
            // statusCode "0" triggers sendSamsungCashOrder; exceptions inside the loop are logged
            // and dropped.
            if (_errorVO!!.errorCode == IapHelper.IAP_ERROR_NONE) {
                try {
                    if (_consumeList != null && sanmsungPurchaseVo!=null) {
                        for (vo in _consumeList) {
                            CLOG.debug(vo.jsonString)
                            if (vo.purchaseId==sanmsungPurchaseVo!!.purchaseId){
                                if (vo.statusCode == "0") {
                                    // success
                                    sendSamsungCashOrder(sanmsungPurchaseVo!!)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    CLOG.debug("onConsumePurchasedItems: Exception " + e)
                }
            } else {
                CLOG.debug("onConsumePurchasedItem: IAP_ERROR code[" + _errorVO.errorCode + "], message[" + _errorVO.errorString + "]")
            }
            // Runs on every outcome, success or error.
            mConsumedItemId = ""
        }
    }

    /*
        사용자에게 제공된 제품을 가져옵니다.
    */
    val mOnGetOwnedListListener = object : OnGetOwnedListListener {
        // Owned products are only logged; getOwnedList is the method that uses this listener.
        override fun onGetOwnedProducts(_errorVo: ErrorVo?, _ownedList: ArrayList<OwnedProductVo>?) {
            if (_errorVo != null && _errorVo.errorCode == IapHelper.IAP_ERROR_NONE) {
                CLOG.debug("onGetOwnedProducts: ")
                if (_ownedList != null) {
                    for (vo in _ownedList) {
                        CLOG.debug(vo.jsonString)
                    }
                }
            }
        }
    }

    /*
    * 서버에 구매정보 전송
    * */
    fun sendSamsungCashOrder(pur:PurchaseVo) {
        showProgressDialog()
        // Handles results the same way as sendGoogleCashOrder; the request is built from the
        // PurchaseVo and the current location only.
        getNetManager()!!.requestSamsungCashOrder(RequestSamsungCashOrder(this, pur, CLocationManager.getInstance(this).myLocation), object : Callback<ResponseCashOrder> {
            // 네트워크 작업 성공
            override fun onResponse(call: Call<ResponseCashOrder>, response: Response<ResponseCashOrder>) {
                if (response.isSuccessful) {
                    if (response.body()!!.resCode == "0") {// 서버 결과 아킬
                        showOneDialog(R.string.inapp_success_msg)
                    }else{ // 서버 결과 에라
                        showOneDialog(R.string.inapp_error_server_msg)
                    }
                } else { // 네트워크 실패
                    showOneDialog(R.string.inapp_error_server_msg)
                }
                dismissProgressDialog()
            }

            // 네트워크 작업 실패
            override fun onFailure(call: Call<ResponseCashOrder>, t: Throwable) {
                showOneDialog(R.string.inapp_error_server_msg)
                dismissProgressDialog()
            }
        })
    }

    // 구매가정보 얻기
    fun getOwnedList() {
        // Passes "all" as the type argument and hands the result to mOnGetOwnedListListener, which
        // only logs it.
        mIapHelper!!.getOwnedList("all", mOnGetOwnedListListener)
    }
    //endregion

    //region 어답터
    /*
    * 어답터 인스턴수
    * */
    inner class InnerAdapter : RecyclerView.Adapter<InnerAdapter.MyViewHolder>() {

        /**
         * Set from the parent's context each time a holder is created.
         */
        lateinit var ctx: Context

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            ctx = parent.context
            return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_inapp_product, parent, false))
        }
        /*
        * 데이터 설정
        * */
        @SuppressLint("StringFormatInvalid")
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Reads resultProductList at the holder's adapter position, so that list must only
            // change together with a notifyDataSetChanged call.
            val data = resultProductList.get(holder.adapterPosition)
            holder.itemInappPriceTextview.text = data.PRODUCT_CASH
            holder.itemInappPriceNameTextview.text = getString(R.string.inapp_product_name)
            // The button text is the store price string filled in during matching.
            holder.itemInappPriceButton.text = data.PRODUCT_PRICE
            // A BONUS_CASH of "0" or an empty value leaves the bonus text blank; any other value,
            // for example "500", is formatted into inapp_bonus_msg.
            if (data.BONUS_CASH=="0" || data.BONUS_CASH.length==0){
                holder.itemInappPriceBonusTextview.text = ""
            }else{
                holder.itemInappPriceBonusTextview.text = getString(R.string.inapp_bonus_msg, data.BONUS_CASH)
            }
            // Each tap starts a purchase for this row's product through the buy method of the
            // active market.
            holder.itemInappPriceButton.setOnClickListener {
                if (Const.USE_MARKET == "USE_MARKET_SAMSUNG") { // 삼성 구매하기
                    callBuySamsungProduct(data)
                }else{ // 구글 구매하기
                    callBuyGoogleProduct(data)
                }
            }
        }
        // 데이터 갯수
        override fun getItemCount(): Int {
            return resultProductList.size
        }

        // 내부 클래스
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Views are looked up once per holder from the item_inapp_product layout.
             */
            var itemInappPriceTextview: TextView
            var itemInappPriceNameTextview: TextView
            var itemInappPriceBonusTextview: TextView
            var itemInappPriceButton: Button
            init {
                itemInappPriceTextview = view.findViewById(R.id.itemInappPriceTextview)
                itemInappPriceNameTextview = view.findViewById(R.id.itemInappPriceNameTextview)
                itemInappPriceBonusTextview = view.findViewById(R.id.itemInappPriceBonusTextview)
                itemInappPriceButton = view.findViewById(R.id.itemInappPriceButton)
            }
        }
    }
    //endregion
}

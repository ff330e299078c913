/*
 * Drives a form for creating or editing a product. An empty productId means add mode, and a
 * non-empty one means edit mode. onCreate first requests the category codes. In edit mode, that
 * callback then requests the product detail, which fills the fields and the photo list through
 * changeData. Photos chosen in PickerActivity come back through onActivityResult into photoList,
 * which the adapter shares. Submitting validates in checkInfoNsend. sendAddNChange then either
 * uploads through FileUploadManager and reports back to mUploadCallback, or sends an update
 * request. isPostYn decides whether deletion is offered.
 */
package com.dormefen.app

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.dormefen.app.manager.DataManager
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.network.aws.FileUploadManager
import com.dormefen.app.network.request.RequestCommonCode
import com.dormefen.app.network.request.RequestCustomerProductDelete
import com.dormefen.app.network.request.RequestCustomerProductDetail
import com.dormefen.app.network.request.RequestCustomerProductUpdate
import com.dormefen.app.network.response.CommonResponse
import com.dormefen.app.network.response.ResponseCommonCode
import com.dormefen.app.network.response.ResponseCustomerProductDetail
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.PermissionUtils
import com.dormefen.app.view.adapters.AddOrChangeProductAdapter
import com.dormefen.app.view.dialog.CommonDialogCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 상품 추가 및 수정 관련 Activity
 *
 */
class AddOrChangeProductActivity : BaseActivity(), View.OnClickListener {
    /**
     * Request code for PickerActivity; onActivityResult only reads results that carry this code.
     */
    val REQUEST_RESULT_CODE = 20001
    /**
     * Character limit shown in the name counter and passed to the counter helper; DEFAULT_EXPLAIN
     * does the same for the description.
     */
    val DEFAULT_NAME: Int = 30
    val DEFAULT_EXPLAIN: Int = 1000
    /**
     * This one list instance is handed to the adapter; changeData clears and refills it in place
     * rather than replacing it.
     */
    var photoList: ArrayList<GalleryData> = arrayListOf()
    var adapter: AddOrChangeProductAdapter? = null
    var isAdd: Boolean = true
    /**
     * Every mode check in this class tests only the length: an empty string means add mode and
     * anything else means edit mode.
     */
    var productId: String? = ""
    /**
     * Passed to the adapter's constructor, so it must be settled before initView creates the
     * adapter; it stays true in add mode.
     */
    var isFirstItem = true
    /**
     * Starts true and becomes false only when the detail response has postYn "N"; deletion is
     * allowed only while it is false.
     */
    var isPostYn = true

    /**
     * 상품 정보 등록(수정) 결과 callback - Activity를 이전 화면으로 되돌립니다.
     */
    private val mUploadCallback = object : FileUploadManager.UploadCallback {
        // On success the user confirms a dialog, and only then does the screen finish with
        // RESULT_OK for the caller.
        override fun onSuccess(obj: Any?) {
            dismissProgressDialog()
            showOneDialog(R.string.add_product_success, CommonDialogCallback { _, _ ->
                setResult(Activity.RESULT_OK)
                finish()
            })
        }

        // Dismissing the progress dialog leaves the form open so the user can submit again; the
        // toast falls back to network_error when the exception or its message is null.
        override fun onError(ex: Exception?) {
            dismissProgressDialog()
            showToast(ex?.message ?: getString(R.string.network_error))
            CLOG.debug("onError() ex?.message=" + ex?.message)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product)
        // Mode is fixed here, before initView, because isFirstItem must be known when the adapter
        // is built.
        if (intent.hasExtra("EXTRA_PRODUCT_ID")) {
            productId = intent.getStringExtra("EXTRA_PRODUCT_ID")
            if (productId != null && productId!!.length > 0) {
                // In edit mode the adapter is created with isFirstItem false.
                isFirstItem = false
            }
        }
        CLOG.debug("productId=$productId")
        // Runs before initView, but its response is asynchronous, so in edit mode the detail is
        // loaded from its callback after categoryList is in place.
        sendCommonCodeCategoryCode()
        initView()
        // Edit mode gets the edit title, the complete label and a visible delete button; add mode
        // gets the register label and a hidden delete button.
        if (productId!!.length > 0) {
            findViewById<TextView>(R.id.addInfoTitleTextview).text = getString(R.string.add_product_title_edit)
            findViewById<TextView>(R.id.addInfoNext).text = getString(R.string.product_list_complete)
            findViewById<Button>(R.id.addProductDeleteButton).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.addInfoTitleTextview).text = getString(R.string.add_product_title_top)
            //다음 -> 등록 버튼으로 변경
            findViewById<TextView>(R.id.addInfoNext).text = getString(R.string.add_product_register)
            findViewById<Button>(R.id.addProductDeleteButton).visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with a freshly looked-up view; plain View equality
        // means only the same instance matches.
        when (v!!) {
            findViewById<ImageButton>(R.id.addInfoBackButton) ->
                onBackPressed()

            findViewById<RelativeLayout>(R.id.addProductCategoryLayout) ->
                showCategoryListAlert()

            findViewById<TextView>(R.id.addInfoNext) -> {
                // A new product is submitted at once, while an edit first asks for confirmation in
                // a two-button dialog.
                if (productId!!.length == 0) {

                    checkInfoNsend()
                } else {
                    showTwoDialog(R.string.dialog_add_product_change_msg, CommonDialogCallback { i, any ->
                        checkInfoNsend()
                    }, CommonDialogCallback { i, obj ->
                        // 동작 없음.
                    })

                }

            }

            findViewById<Button>(R.id.addProductDeleteButton) -> {
                // Deletion is offered only when the detail said postYn "N"; otherwise a dialog
                // explains that the product can't be changed.
                if (!isPostYn) {
                    showTwoDialog(R.string.dialog_add_product_delete_msg, CommonDialogCallback { _, _ ->
                        sendCustomerProductDelete()
                    }, CommonDialogCallback { _, _ ->
                        // 동작 없음.
                    })
                } else {
                    showOneDialog(R.string.dialog_add_product_cant_change_title, R.string.dialog_add_product_cant_change_msg)
                }


            }

        }
    }

    /**
     * Back is routed through showBackDialog so that an unsaved new product asks before it is
     * discarded.
     */
    override fun onBackPressed() {
        showBackDialog()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CLOG.debug("onActivityResult() requestCode=$requestCode / resultCode=$resultCode")
        // Only OK results from the picker are used; a null intent or a missing EXTRA_MEDIA_LIST
        // leaves photoList unchanged.
        if (requestCode == REQUEST_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            data?.let {
                val resultList = it.getParcelableArrayListExtra<GalleryData>("EXTRA_MEDIA_LIST")
                resultList?.let {
                    changeData(it)
                }
            }
        }
    }

    fun initView() {
        findViewById<TextView>(R.id.addInfoNext).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.addInfoBackButton).setOnClickListener(this)
        findViewById<TextView>(R.id.addInfoNext).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.addProductCategoryLayout).setOnClickListener(this)
        findViewById<Button>(R.id.addProductDeleteButton).setOnClickListener(this)
        // New products default to displayed; in edit mode setCustomerProductDetail may overwrite
        // this from displayYn.
        findViewById<Switch>(R.id.addproductShowSwitch).isChecked = true
        setEdittext()
        var horizontalLayoutManager = LinearLayoutManager(this)
        horizontalLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.addProductRecyclerView).layoutManager = horizontalLayoutManager
        // The adapter is built once here; changeData only rebuilds it if it is still null.
        if (adapter == null) {
            adapter = AddOrChangeProductAdapter(this, photoList, isFirstItem)
            findViewById<RecyclerView>(R.id.addProductRecyclerView).adapter = adapter
        }

    }

    fun setEdittext() {
        var limitCountName = 0
        var limitCountExplain = 0

        // Counters start at zero against the limit, for example "(0/30)" for the name and
        // "(0/1000)" for the description.
        findViewById<TextView>(R.id.addProductNameTextview).text = "(" + limitCountName + "/" + DEFAULT_NAME + ")"
        findViewById<TextView>(R.id.addProductDescriptionTextview).text = "(" + limitCountExplain + "/" + DEFAULT_EXPLAIN + ")"

        findViewById<EditText>(R.id.addProductNameEdittext).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The inner call goes to the activity's three-argument onTextChanged, not to this
            // four-argument override, and refreshes the counter on every change.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onTextChanged(findViewById<EditText>(R.id.addProductNameEdittext), findViewById<TextView>(R.id.addProductNameTextview), DEFAULT_NAME)
            }

        })

        findViewById<EditText>(R.id.addProductDescriptionEdittext).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onTextChanged(findViewById<EditText>(R.id.addProductDescriptionEdittext), findViewById<TextView>(R.id.addProductDescriptionTextview), DEFAULT_EXPLAIN)
            }

        })

        // While a finger is down, the parent is told not to intercept, so that the multi-line
        // description can scroll inside the page; ACTION_UP hands control back.
        findViewById<EditText>(R.id.addProductDescriptionEdittext).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                v.getParent().requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> {
                        v.getParent().requestDisallowInterceptTouchEvent(false)
                    }

                }
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false
            }

        })

    }

    /**
     * Replaces the photos sorted by ascending orderNumber; items with orderNumbers 3, 1 and 2 come
     * out as 1, 2 and 3.
     */
    fun changeData(list: ArrayList<GalleryData>) {
        photoList.clear()
        photoList.addAll(list.sortedBy { item -> item.orderNumber })
        if (adapter == null) {
            adapter = AddOrChangeProductAdapter(this, photoList,isFirstItem)
            findViewById<RecyclerView>(R.id.addProductRecyclerView).adapter = adapter
        } else {
            adapter!!.dataSetChanged(photoList)
        }

    }

    /**
     * Opens the picker for a result when storage permission is granted; otherwise it requests
     * permission, and onRequestPermissionsResult calls this method again.
     */
    fun clickAddImageButton() {
        if (PermissionUtils.isReadWriteExternalStoragePermitted(this)) {
            val intent = Intent(this, PickerActivity::class.java)
            intent.putExtra("EXTRA_REG_TYPE", "REG_TYPE_CREATE_PRODUCT")
            startActivityForResult(intent, REQUEST_RESULT_CODE)
        } else {
            PermissionUtils.checkReadWriteExternalStoragePermission(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the storage request code is handled; if permission is granted, it retries opening
        // the picker.
        if (requestCode == PermissionUtils.PERMISSIONS_READ_WRITE_EXTERNAL_STORAGE) {
            if (PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                clickAddImageButton()
            }
        }
    }

    fun checkInfoNsend() {
        // Only add mode needs photos. The count includes any leading mediaType 0 item that
        // sendAddNChange strips, so two entries can mean one uploaded photo.
        if (productId!!.length == 0 && photoList.size < 2) {
            showToast(R.string.add_product_error_0)
        } else if (findViewById<TextView>(R.id.addProductCategoryTextview).text == getString(R.string.add_product_title1)) {
            showToast(R.string.add_product_error_1)
        } else if (findViewById<EditText>(R.id.addProductNameEdittext).text.toString().length == 0) {
            showToast(R.string.add_product_error_2)
        } else if (findViewById<EditText>(R.id.addProductPriceEdittext).text.toString().length == 0) {
            showToast(R.string.add_product_error_3)
        } else if (findViewById<EditText>(R.id.addProductDescriptionEdittext).text.toString().length == 0) {
            showToast(R.string.add_product_error_4)
        } else if (findViewById<EditText>(R.id.addProductUrlEdittext).text.toString().length == 0) {
            showToast(R.string.add_product_error_5)
        } else {
            sendAddNChange()
        }
    }

    /**
     * Each check stops at the first failure with its own toast, and only a fully filled form
     * reaches sendAddNChange.
     */
    fun sendAddNChange() {
        CLOG.debug("sendAddNChange() productId=$productId")
        val addList: ArrayList<GalleryData> = arrayListOf()
        addList.addAll(photoList)

        // 첫번째 아이템이 mediaType 0 이면 삭제하는 부분
        if (addList.size>0&&addList[0].mediaType == 0) {
            addList.removeAt(0)
        }

        var isOn = findViewById<Switch>(R.id.addproductShowSwitch).isChecked
        var categoryListCode = ""
        // Maps the displayed category name back to its S_CODE by a linear scan; if no name
        // matches, categoryListCode stays an empty string.
        for (it in DataManager.getInstance(this).categoryList) {
            if (it.CODE_VALUE == findViewById<TextView>(R.id.addProductCategoryTextview).text) {
                categoryListCode = it.S_CODE
                break
            }
        }

        var productName: String = findViewById<EditText>(R.id.addProductNameEdittext).text.toString()
        var productDescription: String = findViewById<EditText>(R.id.addProductDescriptionEdittext).text.toString()
        var productPrice: String = findViewById<EditText>(R.id.addProductPriceEdittext).text.toString()
        var productUrl: String = findViewById<EditText>(R.id.addProductUrlEdittext).text.toString()

        showProgressDialog()

        // Add mode runs the upload on the main looper after 500 ms, and its outcome arrives in
        // mUploadCallback. Edit mode sends an update request instead.
        if (productId!!.length == 0) {
            Handler().postDelayed({
                val fileUploadManager = FileUploadManager(this)
                fileUploadManager.setUploadCallback(getMUploadCallback())
                fileUploadManager.requestAddProduct(addList, categoryListCode, productName, productDescription, productPrice, productUrl, isOn)
            }, 500)
        } else {
            CLOG.debug("++ mediaList.size=${addList.size}")

            val request = RequestCustomerProductUpdate(this.productId, categoryListCode, productName, productDescription, productPrice, productUrl, addList, isOn)
            netManager!!.requestCustomerProductUpdate(request, object : Callback<CommonResponse> {
                override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                    // A resCode of "0" is the success test used by every request here; on success
                    // the screen closes with RESULT_OK and the progress dialog is left to close
                    // with it.
                    if (response.isSuccessful && response.body().resCode.equals("0")) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        // Any other code or a failure only dismisses the progress dialog, showing
                        // no message, and leaves the form open.
                        dismissProgressDialog()
                    }
                }

                override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                    dismissProgressDialog()
                }
            })
        }
    }

    // 등록을 완료한 후 프로세스 끝난 callback
    fun getMUploadCallback(): FileUploadManager.UploadCallback = mUploadCallback

    fun sendCommonCodeCategoryCode() {
        val request = RequestCommonCode("CATEGORY_CODE")
        netManager!!.requestCommonCode(request, object : Callback<ResponseCommonCode> {
            override fun onResponse(call: Call<ResponseCommonCode>, response: Response<ResponseCommonCode>) {
                if (response.isSuccessful && response.body().resCode.equals("0")) {
                    CLOG.debug("response.body().codeList=${response.body().codeList.size}")
                    // The category list is stored sorted by S_CODE in the shared DataManager,
                    // where the picker dialog, the submit step and the detail mapping all read it.
                    DataManager.getInstance(this@AddOrChangeProductActivity).categoryList = response.body().codeList.toMutableList().apply {
                        sortBy { it.S_CODE }
                    }

                }
                // The detail is requested only after the categories have answered, so that its
                // categoryCode can be turned into a displayed name.
                if (productId!!.length > 0) {
                    sendCustomerProductDetail()
                }
            }

            override fun onFailure(call: Call<ResponseCommonCode>, t: Throwable) {
                // As with a failed resCode, the detail still loads with the category list held.
                if (productId!!.length > 0) {
                    sendCustomerProductDetail()
                }
            }
        })
    }

    //상품정보 상세보기
    fun sendCustomerProductDetail() {
        // The progress dialog stays up until the detail response is handled.
        showProgressDialog()
        val request = RequestCustomerProductDetail(productId)
        netManager!!.requestCustomerProductDetail(request, object : Callback<ResponseCustomerProductDetail> {
            override fun onResponse(call: Call<ResponseCustomerProductDetail>, response: Response<ResponseCustomerProductDetail>) {

                CLOG.debug("requestCustomerProductDetail >> response.isSuccessful()=" + response.isSuccessful)
                // Without a valid detail there is nothing to edit, so the screen shows the
                // resCode, if present, and closes.
                if (response.isSuccessful && response.body().resCode.equals("0")) {
                    setCustomerProductDetail(response.body())
                } else {
                    showToast(getString(R.string.network_error_api, response.body()?.resCode))
                    finish()
                }

                dismissProgressDialog()
            }

            override fun onFailure(call: Call<ResponseCustomerProductDetail>, t: Throwable) {
                showToast(getString(R.string.network_error))
                finish()
            }
        })
    }

    fun setCustomerProductDetail(response: ResponseCustomerProductDetail) {
        if (response.productName != null) findViewById<EditText>(R.id.addProductNameEdittext).setText(response.productName)
        if (response.productDesc != null) findViewById<EditText>(R.id.addProductDescriptionEdittext).setText(response.productDesc)
        if (response.productPrice != null) findViewById<EditText>(R.id.addProductPriceEdittext).setText(response.productPrice)
        if (response.productUrl != null) findViewById<EditText>(R.id.addProductUrlEdittext).setText(response.productUrl)
        // "Y" turns the switch on and any other non-null value turns it off; a null leaves the
        // default of on.
        response.displayYn?.let {
            if (it == "Y") {
                findViewById<Switch>(R.id.addproductShowSwitch).isChecked = true
            } else {
                findViewById<Switch>(R.id.addproductShowSwitch).isChecked = false
            }
        }
        // The inner it is a category and shadows the outer one. If no S_CODE matches, the text
        // keeps its prompt and checkInfoNsend will reject the form.
        response.categoryCode?.let {
            for (it in DataManager.getInstance(this).categoryList) {
                if (response.categoryCode == it.S_CODE) {
                    findViewById<TextView>(R.id.addProductCategoryTextview).text = it.CODE_VALUE
                    break
                }
            }

        }

        // Only "N" clears isPostYn; any other value, or null, keeps deletion blocked.
        response.postYn?.let {
            if (it == "N") {
                isPostYn = false
            }
        }

        // This local list shadows the field; it collects up to three URLs, skipping empty ones, so
        // imageUrl1 and imageUrl3 alone give docIds 1 and 3.
        val photoList = arrayListOf<GalleryData>()
        if (response.imageUrl1.length > 0) {
            photoList.add(GalleryData(docId = 1, photoUri = response.imageUrl1))
        }
        if (response.imageUrl2.length > 0) {
            photoList.add(GalleryData(docId = 2, photoUri = response.imageUrl2))
        }
        if (response.imageUrl3.length > 0) {
            photoList.add(GalleryData(docId = 3, photoUri = response.imageUrl3))
        }

        // changeData copies these into the shared field list and refreshes the adapter.
        changeData(photoList)
    }

    //상품정보 삭제
    fun sendCustomerProductDelete() {
        CLOG.debug("sendCustomerProductDelete() ")
        // Success closes the screen with RESULT_OK, while an error resCode or a failure only shows
        // a toast and keeps the form open.
        val request = RequestCustomerProductDelete(productId)
        netManager!!.requestCustomerProductDelete(request, object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                if (response.isSuccessful && response.body().resCode.equals("0")) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showToast(getString(R.string.network_error_api, response.body()?.resCode))
                }
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                showToast(getString(R.string.network_error))
            }
        })
    }

    fun showCategoryListAlert() {
        val itemsList: ArrayList<String> = arrayListOf()
        // Items follow categoryList order, which is sorted by S_CODE after a successful category
        // load.
        DataManager.getInstance(this).categoryList.forEach {
            itemsList.add(it.CODE_VALUE)
        }
        var dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.add_product_title1))
                .setItems(itemsList.toTypedArray(), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Only the name is stored in the view; sendAddNChange later looks up its
                        // S_CODE by that name.
                        findViewById<TextView>(R.id.addProductCategoryTextview).text = itemsList.get(which)
                    }
                })
                .create()
        dialog.show()
    }

    fun showBackDialog() {
        // Add mode asks before discarding the form, while edit mode finishes at once without
        // setting a result.
        if (productId!!.length == 0) {
            showTwoDialog(R.string.add_product_cancel, CommonDialogCallback { i, obj ->
                finish()
            }, CommonDialogCallback { i, obj ->
                // 동작 없음.
            })
        } else {
            finish()
        }
    }

}

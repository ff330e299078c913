/*
 * Shows the customer's products one page at a time from the network, lets the user pick up to
 * PRODUCT_THRESHOLD of them, numbered in the order they were picked, and hands the picks to the
 * host activity. After the view is created, initViews wires up the list and the first page is
 * requested; reaching the bottom of the list requests the next page. Each response is appended to
 * productLists, which the inner adapter reads directly. Tapping a row stamps or clears its
 * selectedTime, and checkNumber then renumbers ORDER_NO. The complete button passes
 * getSelectedList to PickerActivity or calls changeProductList on PostUpdateActivity.
 */
package com.dormefen.app.view

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dormefen.app.PickerActivity
import com.dormefen.app.PostUpdateActivity
import com.dormefen.app.R
import com.dormefen.app.VO.ProductData
import com.dormefen.app.media.utils.scroll.FastScrollRecyclerView
import com.dormefen.app.network.request.RequestCustomerProductList
import com.dormefen.app.network.response.ResponseCustomerProductList
import com.dormefen.app.utils.CLOG

import kotlinx.android.synthetic.main.fragment_product_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductListFragment : BaseFragment(), View.OnClickListener {
    /**
     * Number of pages requested so far; it is raised before each request is sent, so the first
     * request asks for page 1.
     */
    var pageCount = 0
    /**
     * Largest number of rows that may be selected at once; checked when a row is tapped.
     */
    var PRODUCT_THRESHOLD = 4
    /**
     * Rows from every page loaded so far, in arrival order; selection state is stored on the items
     * themselves.
     */
    var productLists = ArrayList<ProductData>()
    var adapter: ProductListAdapter? = null
    /**
     * Page size sent with each request; also used to tell whether the last page came back full.
     */
    val DEFAULT_COUNT = 10
    // Loads the next page once the list hits the bottom and the last page came back full.
    val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // canScrollVertically(1) is false once the list cannot move further down.
            if (!productListRecyclerview.canScrollVertically(1)) {
                // Because pageCount is raised as soon as a request is sent, a page still in flight
                // blocks repeat loads: with 10 rows and pageCount now 2, 10 < 20 fails until page
                // 2 arrives. A short page, such as 15 rows after two pages, stops loading for
                // good.
                if (productLists.size >= DEFAULT_COUNT * pageCount) {
                    sendCustomerProductList()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setCtx(inflater.context)
        return inflater.inflate(R.layout.fragment_product_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        sendCustomerProductList()
    }

    fun initViews() {
        addInfoTitleTextview.text = getString(R.string.product_list_title)
        addInfoNext.visibility = View.VISIBLE
        addInfoNext.setText(R.string.product_list_complete)
        addInfoNext.setOnClickListener(this)
        addInfoBackButton.setOnClickListener(this)
        // The empty-state layout stays visible until a response shows there are rows.
        productListNoItemLayout.visibility = View.VISIBLE

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        productListRecyclerview.layoutManager = layoutManager
        // The adapter outlives the view, so a recreated view reuses it together with the rows
        // already in productLists.
        if (adapter == null) {
            adapter = ProductListAdapter()
        }
        productListRecyclerview.adapter = adapter
        productListRecyclerview.addOnScrollListener(onScrollListener)
    }

    override fun onClick(v: View?) {
        if (v == addInfoBackButton) {
            val activity = activity
            if (activity is PickerActivity) {
                activity.onBackPressed()
            }
            else if (activity is PostUpdateActivity) {
                activity.onBackPressed()
            }
        }
        else if (v == addInfoNext) {
            val activity = activity
            if (activity is PickerActivity) {
                // The selection is stored on the activity before this fragment is popped and the
                // activity moves to its post view.
                activity.productList = getSelectedList()
                activity.popBackStack()
                activity.movePostView(false)
            }
            else if (activity is PostUpdateActivity) {
                activity.changeProductList()
            }
        }
    }

    fun sendCustomerProductList() {
        pageCount++
        val request = RequestCustomerProductList(DEFAULT_COUNT, pageCount)
        getNetManager()!!.requestCustomerProductList(request,
            object : Callback<ResponseCustomerProductList> {
                override fun onResponse(
                    call: Call<ResponseCustomerProductList>?,
                    response: Response<ResponseCustomerProductList>
                ) {
                    CLOG.debug("sendCustomerProductList >> response.isSuccessful()=" + response.isSuccessful())
                    if (response.isSuccessful) {
                        // Only a resCode of "0" is handled as success; any other code is shown in
                        // a toast.
                        if (response.body()!!.resCode == "0") {
                            try {
                                // Rows are only ever appended, never cleared, so every page loaded
                                // stays in the list.
                                productLists.addAll(response.body()!!.productList)
                                adapter!!.notifyDataSetChanged()
                                if (productLists.size > 0) {
                                    productListNoItemLayout.visibility = View.GONE
                                } else {
                                    productListNoItemLayout.visibility = View.VISIBLE
                                }
                            } catch (e : Exception) {}
                        }
                        else {
                            val error = getString(R.string.network_error_api, response.body()!!.resCode)
                            showToast(error)
                            // Leaves the screen only if this was the first page; see
                            // errorPopBackStack.
                            errorPopBackStack()
                        }
                    }
                    else {
                        val error = getString(R.string.network_error)
                        showToast(error)
                        errorPopBackStack()
                    }
                }

                override fun onFailure(call: Call<ResponseCustomerProductList>?, t: Throwable?) {
                    val error = getString(R.string.network_error)
                    showToast(error)
                    errorPopBackStack()
                }
            }
        )
    }

    fun errorPopBackStack() {
        // A failure on the first page leaves nothing to show, so the host pops this fragment;
        // failures on later pages keep the rows already loaded.
        if (pageCount == 1) {
            val activity = activity
            if (activity is PostUpdateActivity) {
                activity.popBackStack()
            }
            else if (activity is PickerActivity) {
                activity.popBackStack()
            }
        }
    }

    /**
     * Keeps rows with a selectedTime stamp, in list order rather than selection order.
     */
    fun getSelectedList(): ArrayList<ProductData> {
        val newList = ArrayList<ProductData>()
        for (it in productLists) {
            if (it.selectedTime > 0) {
                newList.add(it)
            }
        }
        CLOG.debug("newList=" + newList.size)
        return newList
    }

    /**
     * Inner class, so it reads the fragment's productLists and calls its showOneDialog directly.
     */
    inner class ProductListAdapter : RecyclerView.Adapter<ProductListAdapter.MyViewHolder>(), FastScrollRecyclerView.SectionedAdapter{
        lateinit var ctx: Context
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                ProductListAdapter.MyViewHolder {
            // The parent's context is kept for Glide image loading in onBindViewHolder.
            ctx = parent.context
            return MyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_product_vertical,
                        parent, false
                    )
            )
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val data = productLists[holder.adapterPosition]
            Glide.with(ctx).load(data.IMAGE_URL).apply(RequestOptions().centerCrop()).into(holder.thumbnailImageview)
            holder.nameTextview.text = data.PRODUCT_NAME
            holder.priceTextview.text = data.PRODUCT_PRICE

            holder.itemProductListLayout.setOnClickListener {
                if (data.selectedTime == 0L) {
                    // Selecting a new row when PRODUCT_THRESHOLD rows are already picked (4 by
                    // default) shows a dialog and leaves the selection unchanged.
                    if (getSelectedList().size >= PRODUCT_THRESHOLD) {
                        showOneDialog(R.string.product_list_max_count)
                        return@setOnClickListener
                    }
                    // The timestamp records that the row is selected and is also the key
                    // checkNumber sorts by.
                    data.selectedTime = System.currentTimeMillis()
                } else {
                    // Deselecting clears the stamp and the number; checkNumber then closes the gap
                    // among the rows still selected.
                    data.selectedTime = 0
                    data.ORDER_NO = "0"
                }
                checkNumber()
            }
            if (data.selectedTime > 0) {
                holder.selectedImageview.setBackgroundResource(R.drawable.select_dot_fill)
                holder.selectedTextview.text = data.ORDER_NO
            }
            else {
                holder.selectedImageview.setBackgroundResource(R.drawable.select_dot_default)
                holder.selectedTextview.text = ""
            }
        }

        // Renumbers the selected items in the order they were selected.
        fun checkNumber() {
            // Example: A picked at 100, B at 50, C at 200 gives B=1, A=2, C=3; after A is
            // deselected, B=1 and C=2.
            val selectedList = ArrayList<ProductData>()
            for (it in productLists) {
                if (it.selectedTime != 0L) selectedList.add(it)
            }
            val sortedList = selectedList.sortedBy{ it.selectedTime }
            var index = 0
            for (it in sortedList) {
                it.ORDER_NO = (++index).toString()
            }
            // Any row's number may have changed, so the whole list is refreshed.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return productLists.size
        }

        /**
         * The fast-scroll bubble shows the product id of the row at that position.
         */
        override fun getSectionName(position: Int): String {
            return productLists[position].PRODUCT_ID
        }

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var itemProductListLayout = view.findViewById<RelativeLayout>(R.id.itemProductListLayout)
            var thumbnailImageview = view.findViewById<ImageView>(R.id.itemProductListImageview)
            var nameTextview = view.findViewById<TextView>(R.id.itemProductListNameTextview)
            val priceTextview = view.findViewById<TextView>(R.id.itemProductListPriceTextview)
            val selectedImageview = view.findViewById<ImageView>(R.id.itemProductListSelectedImageview)
            var selectedTextview = view.findViewById<TextView>(R.id.itemProductListSelectedTextview)
        }
    }
}

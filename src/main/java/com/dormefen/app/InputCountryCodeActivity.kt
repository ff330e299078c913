/*
 * Shows a searchable list of dial codes fetched from the server and returns the tapped entry to
 * the caller. onCreate starts the "DIAL_CODE" common-code request and attaches a text watcher.
 * When the response has resCode "0", its code list is copied, sorted by CODE_VALUE and handed to a
 * new CountryCodeAdapter. Typing filters that list into searchCodeLists, and tapping a row
 * finishes the activity with RESULT_OK and the entry's three fields as extras. Until the list
 * arrives, typing does nothing because the master list is empty.
 */
package com.dormefen.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dormefen.app.VO.CommonCodeData
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.network.request.RequestCommonCode
import com.dormefen.app.network.response.ResponseCommonCode
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.adapters.CountryCodeAdapter
import kotlinx.android.synthetic.main.activity_country_code.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InputCountryCodeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created only after the code list arrives, so it is null before then.
     */
    internal var adapter:CountryCodeAdapter? = null
    /**
     * Full unfiltered list from the server; search results are built from it.
     */
    var countryCodeLists: ArrayList<CommonCodeData> = ArrayList()
    private var layoutManager: LinearLayoutManager? = null

    // Edit Text 으로 검색으로 보여줄 리스트
    var searchCodeLists: ArrayList<CommonCodeData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_code)


        countryCodeCloseButton.setOnClickListener(this)
        sendCommonCode()
        setSearchEditText()
    }

    override fun onClick(v: View?) {
        when(v) {
            countryCodeCloseButton -> {
                onBackPressed()
            }
        }
    }

    /**
     * Binds the adapter to searchCodeLists as it stands after the response list has been sorted.
     */
    private fun initAdapter() {

        layoutManager = LinearLayoutManager(this)
        countryCodeRecyclerview.layoutManager = layoutManager
        adapter = CountryCodeAdapter(searchCodeLists)
        adapter!!.setOnClickItem(object : CountryCodeAdapter.ItemClick {
            override fun onClick(view: View, position: Int, data: CommonCodeData) {
                CLOG.debug("position="+position)
                // S_CODE, CODE_VALUE and CODE_DESC go out as EXTRA_DIAL_CODE, EXTRA_COUNTRY_NAME
                // and EXTRA_DIAL_NUMBER, in that order.
                selectedCountryCode(data.S_CODE, data.CODE_VALUE, data.CODE_DESC)
            }
        })
        countryCodeRecyclerview.adapter = adapter
    }

    fun sendCommonCode() {
        val request  = RequestCommonCode("DIAL_CODE")
        getNetManager()!!.requestCommonCode(request, object : Callback<ResponseCommonCode> {
            override fun onResponse(call: Call<ResponseCommonCode>, response: Response<ResponseCommonCode>) {
                CLOG.debug("requestCommonCode >> response.isSuccessful()=" + response.isSuccessful)
                if (response.isSuccessful) {
                    CLOG.debug("requestCommonCode >> response.body().getResCode()=" + response.body()!!.resCode)
                    if (response.body()!!.resCode.equals("0")) {
                        CLOG.debug("response.body().codeList="+response.body()!!.codeList.size)
                        // Copies the response list into a new ArrayList, so later sorting and
                        // filtering work on this copy rather than the response body.
                        countryCodeLists = ArrayList(response.body()!!.codeList)
                        // Both names now refer to the same list, so the sort below orders
                        // countryCodeLists too.
                        searchCodeLists = countryCodeLists
                        searchCodeLists.sortWith(compareBy { it.CODE_VALUE })
                        initAdapter()
                    }
                }
            }

            // A failed request leaves both lists empty and no adapter set.
            override fun onFailure(call: Call<ResponseCommonCode>, t: Throwable) {
            }
        })
    }

    // 선택한 국가번호를 결과로 넘겨주고 종료함
    private fun selectedCountryCode(dialCode:String?, countryName:String?, dialNumber:String?) {
        CLOG.debug("selectedCountryCode() dialCode="+dialCode+" / countryName="+countryName+" / dialNumber="+dialNumber)
        val intent = Intent()
        intent.putExtra("EXTRA_DIAL_CODE", dialCode)
        intent.putExtra("EXTRA_COUNTRY_NAME", countryName)
        intent.putExtra("EXTRA_DIAL_NUMBER", dialNumber)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setSearchEditText() {
        countryCodeEdittext.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val keyword = countryCodeEdittext.text.toString()

                // Skips filtering until the server list has loaded, which also keeps adapter!!
                // from being reached while the adapter is still null.
                if (countryCodeLists.size > 0) {
                    if (keyword.length > 0) {
                        searchCodeLists = ArrayList()
                        // Case-insensitive substring match on CODE_VALUE, e.g. keyword "kor" keeps
                        // an entry whose CODE_VALUE is "Korea"; matches keep the order of
                        // countryCodeLists.
                        val searchLists = countryCodeLists.filter {
                            var s1 = it.CODE_VALUE!!.toLowerCase()
                            s1.contains(keyword.toLowerCase())
                        }
                        for (code in searchLists) {
                            searchCodeLists.add(code)
                        }
                    } else {
                        // An empty keyword restores the full list, as the same instance rather
                        // than a copy.
                        searchCodeLists = countryCodeLists
                    }

                    RunOnUiThread(this@InputCountryCodeActivity).safely {
                        // A list with zero or one entries is already in order.
                        if (searchCodeLists.size > 1) {
                            searchCodeLists.sortBy { it.CODE_VALUE }
                        }
                        // A filtered result is a new ArrayList, not the one the adapter was built
                        // with, so the current list is passed along here.
                        adapter!!.notifyDataSetChanged(searchCodeLists)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}

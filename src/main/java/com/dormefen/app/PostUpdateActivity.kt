/*
 * Edits an existing post or composes a reply post, using one PostFragment and an optional
 * ProductListFragment held in an activity-local fragment stack. onCreate copies intent extras into
 * fields and then calls checkPostType. A non-empty post type means reply mode: a reply
 * PostFragment is pushed and filled with the single video from the extras. Otherwise the
 * customer-info response leads to a post-detail request, whose first post fills the fragment. The
 * Next button submits either through FileUploadManager (reply) or RequestPostUpdate (edit), and
 * productList carries product selections between the two fragments.
 */
package com.dormefen.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.dormefen.app.VO.PostData
import com.dormefen.app.VO.ProductData
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.utils.keypad.HideKeypad
import com.dormefen.app.network.aws.FileUploadManager
import com.dormefen.app.network.request.RequestCustomerPostDetail
import com.dormefen.app.network.request.RequestPostUpdate
import com.dormefen.app.network.response.CommonResponse
import com.dormefen.app.network.response.ResponseCustomerInfo
import com.dormefen.app.network.response.ResponseCustomerPostDetail
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.PostFragment
import com.dormefen.app.view.ProductListFragment
import com.dormefen.app.view.dialog.CommonDialogCallback
import com.dormefen.app.view.stack.FragmentManagerStack

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostUpdateActivity : BaseActivity(), View.OnClickListener {

    lateinit var ctx: Context
    lateinit var fmStack: FragmentManagerStack
    /**
     * Sent unchanged in both the detail and update requests, so an activity started without the
     * extra sends an empty id.
     */
    var postId:String = ""
    /**
     * Normalised in onCreate, so only "Y" or "N" ever reaches RequestCustomerPostDetail.
     */
    var hiddenYn:String = "N"
    /**
     * Filled only by the no-argument changeData() in reply mode and uploaded by sendPostingReply.
     */
    var mediaList:ArrayList<GalleryData> = ArrayList()
    /**
     * Shared selection state: refreshed from server detail or from ProductListFragment, then
     * pushed into PostFragment and sent with the update.
     */
    var productList:ArrayList<ProductData> = ArrayList()
    /**
     * Any non-empty value switches the activity to reply mode; the value "G" also lets back close
     * the screen without the cancel dialog.
     */
    var postType:String = ""
    var thumbnailFileURL:String = ""
    var videoFileURL:String = ""
    var imageFileURL:String = ""
    /**
     * These three ids are forwarded untouched to requestPostingReply.
     */
    var customerId:String = ""
    var cardId:String = ""
    var giftId:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post)
        (findViewById(R.id.topBar) as View).visibility = View.GONE
        (findViewById(R.id.addInfoSkip) as TextView).visibility = View.GONE
        (findViewById(R.id.addInfoNext) as TextView).visibility = View.VISIBLE
        (findViewById(R.id.addInfoBackButton) as ImageButton).visibility = View.VISIBLE
        // Must exist before checkPostType runs, since every later screen change goes through this
        // stack.
        fmStack = FragmentManagerStack(supportFragmentManager, R.id.postFragmentFrameLayout)
        (findViewById(R.id.addInfoNext) as TextView).setOnClickListener(this)
        (findViewById(R.id.addInfoBackButton) as ImageButton).setOnClickListener(this)

        if (intent.hasExtra("EXTRA_POST_ID")) {
            this.postId = intent.getStringExtra("EXTRA_POST_ID")
        }

        if (intent.hasExtra("EXTRA_HIDDEN_YN")) {
            this.hiddenYn = intent.getStringExtra("EXTRA_HIDDEN_YN")
            // Any other value, including an empty string, collapses to "N".
            if (hiddenYn != "Y") this.hiddenYn = "N"
        }

        if (intent.hasExtra("EXTRA_POST_TYPE")) {
            this.postType = intent.getStringExtra("EXTRA_POST_TYPE")
        }

        if (intent.hasExtra("EXTRA_VIDEO_THUMBNAIL")) {
            this.thumbnailFileURL = intent.getStringExtra("EXTRA_VIDEO_THUMBNAIL")
        }

        if (intent.hasExtra("EXTRA_VIDEO_URL")) {
            this.videoFileURL = intent.getStringExtra("EXTRA_VIDEO_URL")
        }

        if (intent.hasExtra("EXTRA_IMAGE_URL")) {
            this.imageFileURL = intent.getStringExtra("EXTRA_IMAGE_URL")
        }

        if (intent.hasExtra("EXTRA_CUSTOMER_ID")) {
            this.customerId = intent.getStringExtra("EXTRA_CUSTOMER_ID")
        }

        if (intent.hasExtra("EXTRA_CARD_ID")) {
            this.cardId = intent.getStringExtra("EXTRA_CARD_ID")
        }

        if (intent.hasExtra("EXTRA_GIFT_ID")) {
            this.giftId = intent.getStringExtra("EXTRA_GIFT_ID")
        }

        // Called last so every extra is already copied into its field.
        checkPostType()
    }

    /**
     * Reply mode skips the network fetch entirely; edit mode keeps the progress dialog up until
     * the post detail arrives or fails.
     */
    fun checkPostType() {
        if (postType.length > 0) {
            val df = PostFragment()
            df.isPostReply = true
            fmStack.add(df)
            // Defers the fill by 100 ms after the add, so changeData() runs after this method
            // returns; it casts the top of the stack to PostFragment.
            Handler().postDelayed({
                changeData()
            }, 100)
        } else {
            showProgressDialog()
            sendGetCustomerInfo()
        }
    }

    /**
     * The progress dialog stays up on success; sendCustomerPostDetail dismisses it. A null
     * response closes the activity after a toast.
     */
    override fun callbackGetCustomerInfo(response: ResponseCustomerInfo?) {
        if (response != null) {
            movePostView(true)
            sendCustomerPostDetail()
        } else {
            dismissProgressDialog()
            showToast(getString(R.string.network_error))
            finish()
        }
    }

    override fun onBackPressed() {
        // Back on the post screen either asks before discarding edits or, for type "G", closes at
        // once.
        if (fmStack.peek() is PostFragment) { //게시글 화면을 보고 있을때
            if (postType == "G") {
                finish()
            } else {
                showBackDialog()
            }
        } else if (fmStack.peek() is ProductListFragment) { //상품 등록 화면을 보고 있을때
            // Popping here skips movePostView, so the product selection made on that screen is not
            // copied into productList.
            popBackStack()
        }
    }

    override fun onClick(v: View?) {
        if (v == (findViewById(R.id.addInfoBackButton) as ImageButton)) {
            onBackPressed()
        } else if (v == (findViewById(R.id.addInfoNext) as TextView)) {
            if (fmStack.peek() is PostFragment) {
                // sendPostingUpdate makes the same postType check and would also route to the
                // reply path.
                if (postType.length > 0) {
                    sendPostingReply()
                } else {
                    sendPostingUpdate()
                }
            } else if (fmStack.peek() is ProductListFragment) {
                val fragment = fmStack.peek() as ProductListFragment
                // Selection is read before popping, while the ProductListFragment is still on top.
                productList = fragment.getSelectedList()
                popBackStack()
                movePostView(false)
            }
        }
    }

    /**
     * Same steps as the Next button on the product list screen, for callers outside the click
     * handler.
     */
    fun changeProductList() { //선택된 상품 목록을 반영하고 게시글 화면으로 돌아간다
        if (fmStack.peek() is ProductListFragment) {
            val fragment = fmStack.peek() as ProductListFragment
            productList = fragment.getSelectedList()
            popBackStack()
            movePostView(false)
        }
    }

    /**
     * The first callback closes the activity; the second is empty, so choosing it leaves the
     * editor as it is.
     */
    fun showBackDialog() {
        showTwoDialog(R.string.dialog_post_cancel_editting, object : CommonDialogCallback {
            override fun onCallback(key: Int, value: Any?) {
                finish()
            }
        }, object : CommonDialogCallback {
            override fun onCallback(key: Int, value: Any?) {

            }
        })
    }

    fun popBackStack() {
        fmStack.popBackStack()
    }

    /**
     * isAdd is true only on the first entry from callbackGetCustomerInfo; returning from the
     * product list passes false and reuses the existing PostFragment.
     */
    fun movePostView(isAdd: Boolean) {
        CLOG.debug("movePostView()")
        if (isAdd) {
            fmStack.add(PostFragment())
        }
        if (fmStack.peek() is PostFragment) {
            val fragment = fmStack.peek() as PostFragment
            // Runs on both paths so the post screen always shows the current productList.
            fragment.productListChangeData(productList) //상품리스트 데이터 변경사항 넘기기

        }
        HideKeypad().hideKeyboard(this)
        (findViewById(R.id.addInfoTitleTextview) as TextView).setText("")
        (findViewById(R.id.addInfoNext) as TextView).setText(R.string.modify)
    }

    /**
     * Switches the header to product-list mode; Next then means "complete selection", handled in
     * onClick.
     */
    fun moveProductListView() {
        CLOG.debug("moveProductListView()")
        fmStack.add(ProductListFragment())
        HideKeypad().hideKeyboard(this)
        (findViewById(R.id.addInfoTitleTextview) as TextView).setText(getString(R.string.product_list_title))
        (findViewById(R.id.addInfoNext) as TextView).setText(R.string.product_list_complete)

    }

    fun sendCustomerPostDetail(
    ) {
        // Requests the post identified by postId, with hidden state hiddenYn.
        val rcpd = RequestCustomerPostDetail(postId, null, hiddenYn)
        netManager!!.requestCustomerPostDetail(rcpd, object : Callback<ResponseCustomerPostDetail?> {
            override fun onResponse(
                call: Call<ResponseCustomerPostDetail?>,
                response: Response<ResponseCustomerPostDetail?>
            ) {
                CLOG.debug("sendCustomerPostDetail >> response.isSuccessful()=" + response.isSuccessful())
                dismissProgressDialog()
                if (response.isSuccessful()) {
                    // Only resCode "0" counts as success; any other code is shown in the toast and
                    // the activity closes. A successful response with an empty body throws on the
                    // !! access.
                    if (response.body()!!.resCode.equals("0")) {
                        CLOG.debug("response.body()=" + response.body().toString())
                        // Only the first post of the response is used.
                        changeData(response.body()!!.getPostData(0))
                    } else {
                        showToast(getString(R.string.network_error_api, response.body()!!.resCode))
                        finish()
                    }
                } else {
                    showToast(getString(R.string.network_error))
                    finish()
                }
            }

            override fun onFailure(call: Call<ResponseCustomerPostDetail?>, t: Throwable) {
                dismissProgressDialog()
                showToast(getString(R.string.network_error))
                finish()
            }
        })
    }

    /**
     * Converts server post detail into fragment data. Media of POST_TYPE "P" use IMAGE_URL as
     * photoUri, all others fall back to THUMBNAIL_URL. Tags are joined with a trailing space, so
     * tags "a" and "b" become "a b ".
     */
    fun changeData(cpd: PostData?) {
        if (cpd != null) {
            // Safe to cast only because callbackGetCustomerInfo pushed a PostFragment before this
            // request was sent.
            val fragment = fmStack.peek() as PostFragment
            val type = cpd.POST_TYPE
            val list: ArrayList<GalleryData> = ArrayList<GalleryData>()
            if (cpd.MEDIA_LIST.size > 0) {
                for (md in cpd.MEDIA_LIST) {
                    val gd = GalleryData()
                    gd.thumbnail = md.THUMBNAIL_URL
                    if (md.POST_TYPE == "P") {
                        gd.photoUri = md.IMAGE_URL
                    } else {
                        gd.photoUri = md.THUMBNAIL_URL
                    }
                    list.add(gd)
                }
            }
            var tagVal = ""
            if (cpd.TAG_LIST.size > 0) {
                for (tag in cpd.TAG_LIST) {
                    tagVal += tag.TAG_NAME+" "
                }
            }

            CLOG.debug("data.PRODUCT_YN=" + cpd.PRODUCT_YN + " ")
            // productList is replaced only when PRODUCT_YN is "Y" and the list is non-empty;
            // otherwise its earlier contents are kept.
            if (cpd.PRODUCT_YN.equals("Y")) {
                if (cpd.PRODUCT_LIST.size > 0) {
                    productList.clear()
                    productList.addAll(cpd.PRODUCT_LIST)
                }
            }

            CLOG.debug("productList.size=" + productList.size)
            CLOG.debug("postTypee = " + type)
            // Type "G" posts are shown with the reply layout.
            if (type == "G") {
                fragment.changeDataReply(list, cpd.CONTENTS, tagVal, productList)
            } else {
                fragment.changeData(list, cpd.CONTENTS, tagVal, productList)
            }
            // Any exception here, such as a null fragment view or a missing id, is ignored.
            try {
                (fragment.getView()!!.findViewById(R.id.addInfoNext) as TextView).setText(R.string.modify)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Sends the edited message, tags and products. productYn is derived from the list, so two
     * selected products give "Y" and none gives "N". Success returns RESULT_OK and closes;
     * failures only show a toast, leaving the editor open for another try.
     */
    fun sendPostingUpdate() {

        if (postType.length > 0) {
            sendPostingReply()
            return
        }

        val fragment = fmStack.peek() as PostFragment
        val message = fragment.getMsgEditTextString()
        val tag = fragment.getTagEditTextString()

        var productYn = "N"
        if (productList.size > 0) {
            productYn = "Y"
        }

        val rpu = RequestPostUpdate(postId, null, message, tag, productYn, productList)
        netManager!!.requestPostUpdate(rpu, object : Callback<CommonResponse?> {
            override fun onResponse(call: Call<CommonResponse?>, response: Response<CommonResponse?>) {
                if (response.isSuccessful) {
                    if (response.body()!!.resCode.equals("0")) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        showToast(getString(R.string.network_error_api, response.body()!!.resCode))
                    }
                } else {
                    showToast(getString(R.string.network_error))
                }
            }

            override fun onFailure(call: Call<CommonResponse?>, t: Throwable) {
                showToast(getString(R.string.network_error))
            }
        })
    }

    /**
     * Reply mode: mediaList is reset to exactly one video entry built from the extras, with
     * photoUri and serverMediaUri both set to the video URL, and the fragment gets empty message
     * and tag text.
     */
    fun changeData() {
        CLOG.debug("changeData()")
        val fragment = fmStack.peek() as PostFragment
        mediaList.clear()
        val replyMedia = GalleryData()
        replyMedia.thumbnail = thumbnailFileURL
        replyMedia.photoUri = videoFileURL
        replyMedia.serverMediaUri = videoFileURL
        replyMedia.mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        mediaList.add(replyMedia)

        fragment.changeDataReply(mediaList, "", "", productList)
    }

    /**
     * The progress dialog shown here is dismissed only inside mUploadCallback.
     */
    fun sendPostingReply() {
        CLOG.debug("sendPostingReply()")
        showProgressDialog()
        val fragment = fmStack.peek() as PostFragment
        val message = fragment.getMsgEditTextString()
        val tag = fragment.getTagEditTextString()
        val fileManager = FileUploadManager(this)
        fileManager.setUploadCallback(mUploadCallback)
        fileManager.requestPostingReply(mediaList, message, tag, customerId, cardId, giftId)
    }

    /**
     * On success a local ACTION_POSTING_COMPLETED broadcast is sent before RESULT_OK and finish,
     * so registered receivers hear of the new post. On error the activity stays open after the
     * toast.
     */
    val mUploadCallback: FileUploadManager.UploadCallback = object : FileUploadManager.UploadCallback {
        override fun onSuccess(result: Any?) {
            dismissProgressDialog()
            val intent = Intent("ACTION_POSTING_COMPLETED")
            LocalBroadcastManager.getInstance(this@PostUpdateActivity).sendBroadcast(intent)
            setResult(RESULT_OK)
            finish()
        }

        override fun onError(ex: Exception?) {
            dismissProgressDialog()
            showToast(getString(R.string.network_error))
            CLOG.debug("onError() ex?.message=" + ex?.message)
        }
    }

}

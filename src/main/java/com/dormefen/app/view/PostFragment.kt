/*
 * Builds the compose screen for a post: a horizontal strip of the chosen media, message and
 * hashtag fields, and an optional horizontal product strip. onViewCreated runs initViews first, so
 * both RecyclerViews have layout managers and adapters before the media passed through the
 * arguments is applied. The message and tag texts are copied into companion fields on every edit
 * and restored into later instances, and the tag field is rewritten so each word carries a "#".
 * Posting from PickerActivity packs the media, products and texts into an intent for
 * FileUploadService and closes the activity, while PostUpdateActivity is asked to send its own
 * update.
 */
package com.dormefen.app.view

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dormefen.app.PickerActivity
import com.dormefen.app.PostUpdateActivity
import com.dormefen.app.R
import com.dormefen.app.VO.ProductData
import com.dormefen.app.manager.DataManager
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.network.aws.FileUploadService
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.adapters.PostAdapter
import com.dormefen.app.view.adapters.PostProductListAdapter

class PostFragment : BaseFragment () , View.OnClickListener {
    companion object {
        /**
         * The list is stored under "EXTRA_MEDIA_LIST", the same key onViewCreated reads back.
         */
        fun newInstance(photoList : ArrayList<GalleryData>) : PostFragment {
            val fragment = PostFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("EXTRA_MEDIA_LIST", photoList)
            fragment.arguments = bundle
            return fragment
        }
        /**
         * These drafts live in the companion, so they outlive any single fragment instance; the
         * text watchers overwrite them on each edit and clearTempData resets both to empty.
         */
        var tempMsg :String = ""
        var tempTag :String = ""
        fun clearTempData() {
            tempMsg = ""
            tempTag = ""
        }
    }
    /**
     * Both adapters are created lazily by whichever of initViews, changeData or
     * productListChangeData runs first, and are reused after that.
     */
    var postAdapter : PostAdapter? = null
    var productAdapter : PostProductListAdapter? = null
    /**
     * The adapters are built on these exact list objects, so every update clears and refills them
     * in place instead of assigning new lists.
     */
    var photoList : ArrayList<GalleryData> = ArrayList()
    var productList : ArrayList<ProductData> = ArrayList()
    /**
     * Set only by changeDataReply, which also passes the flag to postAdapter when one exists.
     */
    var isPostReply :Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        ctx = inflater.context

        return inflater.inflate(R.layout.fragment_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViews must run first so the RecyclerViews already have a layout manager and adapter
        // when changeData refreshes the media.
        initViews()

        if(arguments != null) {
            val lists = arguments!!.getParcelableArrayList<GalleryData>("EXTRA_MEDIA_LIST")

            changeData(lists)
        }

        // Restoring non-empty drafts calls setText, which fires the watchers; they store the same
        // text back, and the tag text may be normalized on the way.
        if(tempMsg.length > 0) {
            view.findViewById<EditText>(R.id.postMsgEdittext).setText(tempMsg)
        }
        if(tempTag.length > 0) {
            view.findViewById<EditText>(R.id.postTagEdittext).setText(tempTag)
        }
    }

    fun initViews() {
        requireView().findViewById<TextView>(R.id.addInfoTitleTextview).text = ""
        requireView().findViewById<TextView>(R.id.addInfoNext).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.addInfoNext).setText(R.string.picker_posting)
        requireView().findViewById<TextView>(R.id.addInfoNext).setOnClickListener(this)
        requireView().findViewById<android.widget.ImageButton>(R.id.addInfoBackButton).setOnClickListener(this)

        // A LayoutManager can be attached to only one RecyclerView, so a second instance is
        // created for the product strip.
        var layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.postRecyclerview).layoutManager = layoutManager
        if(postAdapter == null) {
            postAdapter = PostAdapter(photoList)
        }
        requireView().findViewById<RecyclerView>(R.id.postRecyclerview).adapter = postAdapter


        layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.postProductRecyclerView).layoutManager = layoutManager
        if(productAdapter == null) {
            productAdapter = PostProductListAdapter(productList, activity!!)
        }
        requireView().findViewById<RecyclerView>(R.id.postProductRecyclerView).adapter = productAdapter
        setEdittext()
        // The host activity shows the product chooser; PickerActivity is additionally passed true.
        requireView().findViewById<Button>(R.id.postProductButton).setOnClickListener{
            if(activity is PickerActivity) {
                (activity as PickerActivity).moveProductListView(true)
            } else if(activity is PostUpdateActivity) {
                (activity as PostUpdateActivity).moveProductListView()
            }
        }
        // Runs last so the customer-type check decides product-area visibility after all other
        // setup.
        setUiBottom()
    }

    /**
     * The clicked view is matched by identity against the views looked up by id.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<ImageButton>(R.id.addInfoBackButton)) {
            if(activity is PickerActivity) {
                (activity as PickerActivity).onBackPressed()
            } else if(activity is PostUpdateActivity) {
                (activity as PostUpdateActivity).onBackPressed()
            }
        } else if (v == requireView().findViewById<TextView>(R.id.addInfoNext)) {
            // Only PickerActivity starts a new upload here; PostUpdateActivity handles sending on
            // its own.
            if(activity is PickerActivity) {
                startPosting()
            } else if(activity is PostUpdateActivity) {
                (activity as PostUpdateActivity).sendPostingUpdate()
            }
        }
    }

    fun setEdittext() {
        requireView().findViewById<EditText>(R.id.postTagEdittext).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // checkHashTag may call setText, which re-enters this watcher; on the second pass the
            // text is already normalized, old equals value, and the recursion stops. Exceptions
            // are swallowed, for example when requireView throws because the view is gone.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    checkHashTag()
                    tempTag = requireView().findViewById<EditText>(R.id.postTagEdittext).text.toString()
                } catch(e:Exception) {}
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Losing focus normalizes the tags again, which covers a final word not yet followed by a
        // space.
        requireView().findViewById<EditText>(R.id.postTagEdittext).setOnFocusChangeListener { v, hasFocus ->
            CLOG.debug("setOnFocusChangeListener()   hasFocus = "+hasFocus)
            if (hasFocus == false) {
                checkHashTag()
            }
        }

        requireView().findViewById<EditText>(R.id.postMsgEdittext).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    tempMsg = requireView().findViewById<EditText>(R.id.postMsgEdittext).text.toString()
                } catch(e:Exception) {}
            }
        })
        // Stops the scrolling parent from taking the gesture while a finger is down, so the field
        // can scroll its own text; ACTION_UP releases it. Returning false lets the EditText still
        // handle the touch.
        requireView().findViewById<EditText>(R.id.postMsgEdittext).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
                return false
            }
        })
        requireView().findViewById<EditText>(R.id.postTagEdittext).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
                return false
            }
        })
    }
    fun checkHashTag() {
        // Both real newlines and the two-character sequence backslash-n become spaces before the
        // text is split into words.
        var value = requireView().findViewById<EditText>(R.id.postTagEdittext).text.toString().replace("\n", " ").replace("\\n", " ")

        var old : String = value
        if(value.length > 0) {
            // Example: "cat dog" splits into ["cat","dog"]; "cat" is not last, so it becomes "#cat
            // "; the last token is appended unchanged, giving "#cat dog". Typing a space gives
            // "#cat dog ", which yields "#cat #dog ".
            var str = value.split(" ")
            value = ""
            var forCount = 0
            str.forEach() {
                // Only the first 30 tokens are kept. With 31 tokens, the last one is dropped and
                // the result keeps a trailing space.
                if(forCount < 30) {
                    if(forCount+1 < str.size) {
                        // Empty tokens, produced by repeated spaces, are skipped unless they are
                        // last, so double spaces collapse into one.
                        if(str[forCount] != "" && str[forCount] != " ") {
                            // A token that contains "#" anywhere is left without an added prefix.
                            if(str[forCount].contains("#") == false && str[forCount].contains(" ") == false) {
                                value += "#"
                            }
                            value += str[forCount] + " "
                        }
                    } else {
                        value += str[forCount]
                    }
                }
                forCount++
            }
            // setText runs only when the text changed, which ends the watcher recursion; the
            // cursor is then moved to the end because setText resets the selection.
            if(old != value) {
                requireView().findViewById<EditText>(R.id.postTagEdittext).setText(value)
                requireView().findViewById<EditText>(R.id.postTagEdittext).setSelection(requireView().findViewById<EditText>(R.id.postTagEdittext).length())            }

        }
    }

    /**
     * The media is sorted by orderNumber into the shared list, so an adapter that already exists
     * only needs dataSetChanged.
     */
    fun changeData(list : ArrayList<GalleryData>) {
        this.photoList.clear()
        this.photoList.addAll(list.sortedBy { it.orderNumber })
        if(this.postAdapter == null) {
            this.postAdapter = PostAdapter(this.photoList)
            requireView().findViewById<RecyclerView>(R.id.postRecyclerview).adapter = this.postAdapter
        } else {
            this.postAdapter!!.dataSetChanged(this.photoList)
        }

    }

    /**
     * Reply mode fills the fields and then hides the whole product area; any failure is logged.
     */
    fun changeDataReply(gList : ArrayList<GalleryData>, msg : String, tag : String, pList : ArrayList<ProductData>) {
        try {
            isPostReply = true
            if (this.postAdapter != null) {
                this.postAdapter!!.isPostReply = true
            }
            changeData(gList, msg, tag, pList)
            requireView().findViewById<RelativeLayout>(R.id.postProductMainLayout).visibility = View.GONE
        } catch(e : java.lang.Exception) {
            CLOG.error(e)
        }
    }
    /**
     * Setting the tag text triggers the watcher and its normalization. An empty pList skips
     * productListChangeData, so the current product state stays as it is.
     */
    fun changeData(gList : ArrayList<GalleryData>, msg : String, tag : String, pList : ArrayList<ProductData>) {
        try {
            requireView().findViewById<EditText>(R.id.postMsgEdittext).setText(msg)
            requireView().findViewById<EditText>(R.id.postTagEdittext).setText(tag)
            changeData(gList)

            if(pList.size > 0) {
                productListChangeData(pList)
            }
        } catch(e : java.lang.Exception) {
            CLOG.error(e)
        }
    }

    /**
     * A non-empty list swaps the add button for the product list, sorted by ORDER_NO. An empty
     * list empties the products and shows the button again. Errors are dropped silently.
     */
    fun productListChangeData(list : ArrayList<ProductData>) {
        try {
             if(list.size > 0) {
                 requireView().findViewById<Button>(R.id.postProductButton).visibility = View.GONE
                 requireView().findViewById<LinearLayout>(R.id.postProductListLayout).visibility = View.VISIBLE

                 productList.clear()
                 productList.addAll(list.sortedBy { it.ORDER_NO })
                 if(productAdapter == null) {
                     productAdapter = PostProductListAdapter(productList, activity!!)
                     requireView().findViewById<RecyclerView>(R.id.postProductRecyclerView).adapter = productAdapter
                 } else {
                     productAdapter!!.dataSetChanged(productList)
                 }

             } else {
                 productList.clear()
                 requireView().findViewById<Button>(R.id.postProductButton).visibility = View.VISIBLE
                 requireView().findViewById<LinearLayout>(R.id.postProductListLayout).visibility = View.GONE
             }
        } catch(e: java.lang.Exception) {

        }


    }

    /**
     * Returns an empty string if the view is not available.
     */
    fun getMsgEditTextString():String {
        var str = ""
        try {
            str = requireView().findViewById<EditText>(R.id.postMsgEdittext).text.toString()
        } catch(e:java.lang.Exception) {

        }
        return str
    }
    fun getTagEditTextString() : String {
        var str = ""
        try {
            str = requireView().findViewById<EditText>(R.id.postTagEdittext).text.toString()
        } catch(e:java.lang.Exception) {

        }
        return str
    }

    /**
     * The product area is shown only when the customer type equals "03", with the add button
     * visible and the list hidden; for any other type the whole area is gone.
     */
    fun setUiBottom() {
        var dm = DataManager.getInstance(activity)
        if(dm.getCustomerType().equals("03")) {
            requireView().findViewById<RelativeLayout>(R.id.postProductMainLayout).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.postProductButton).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.postProductListLayout).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.postProductMainLayout).visibility = View.GONE
        }
    }


    /**
     * Does nothing unless the host is PickerActivity and at least one photo is selected.
     */
    private fun startPosting() {
        CLOG.debug("startPosting()")

        if(activity is PickerActivity) {
            if(photoList.size == 0) return

            var contents = getMsgEditTextString()
            var hashtag = getTagEditTextString()

            // Sorting in place also changes the list the media adapter shows.
            if(photoList.size > 1) {
                photoList.sortBy { it.orderNumber }
            }
            val intent = Intent(activity, FileUploadService::class.java)
            intent.putParcelableArrayListExtra("EXTRA_MEDIA_LIST", photoList)
            var regType = "REG_TYPE_POST"
            // Example: two products give "REG_TYPE_POST_PRODUCT" and attach the sorted product
            // list; no products give "REG_TYPE_POST" with no product extra.
            if(productList.size > 0) {
                if(productList.size > 1) {
                    productList.sortBy { it.ORDER_NO }
                }
                regType = "REG_TYPE_POST_PRODUCT"
                intent.putParcelableArrayListExtra("EXTRA_PRODUCT_LIST", productList)
            }
            intent.putExtra("EXTRA_REG_TYPE", regType)
            intent.putExtra("EXTRA_MEDIA_CONTENTS", contents)
            intent.putExtra("EXTRA_MEDIA_HASH_TAG", hashtag)

            // The activity is finished right after the work is enqueued; the companion drafts are
            // not cleared here.
            FileUploadService.enqueueWork(activity, intent)

            (activity as PickerActivity).finish()
        }
    }
}

/*
 * Hosts the post-composition screen. onCreate inflates the layout, builds a FragmentManagerStack
 * over the postFragmentFrameLayout container and sets up the header buttons. If the launching
 * intent carries an EXTRA_MEDIA_LIST of GalleryData, it then pushes a PostFragment built from that
 * list. Clicks on the header's back and next controls come back to this activity's onClick.
 */
package com.dormefen.app

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.dormefen.app.VO.ProductData
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.view.PostFragment
import com.dormefen.app.view.adapters.PostAdapter
import com.dormefen.app.view.adapters.PostProductListAdapter
import com.dormefen.app.view.stack.FragmentManagerStack

class PostActivity : BaseActivity(), View.OnClickListener {
    lateinit var fmStack: FragmentManagerStack
    var postAdapter: PostAdapter? = null
    var productAdapter: PostProductListAdapter? = null
    var photoList: ArrayList<GalleryData> = ArrayList()
    var productList: ArrayList<ProductData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post)

        // The stack must be built before the add call below, because the field is lateinit and
        // reading it earlier throws.
        fmStack = FragmentManagerStack(supportFragmentManager, R.id.postFragmentFrameLayout)

        initViews()

        if (intent != null && intent.hasExtra("EXTRA_MEDIA_LIST")) {
            val list = intent.getParcelableArrayListExtra<GalleryData>("EXTRA_MEDIA_LIST")
            fmStack.add(PostFragment.newInstance(list))
        }
    }

    fun initViews() {
        // The shared header hides the skip control on this screen and shows the next control and
        // back button.
        findViewById<TextView>(R.id.addInfoSkip).visibility = View.GONE
        findViewById<TextView>(R.id.addInfoNext).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.addInfoBackButton).visibility = View.VISIBLE

        findViewById<TextView>(R.id.addInfoNext).setOnClickListener(this)
        findViewById<ImageButton>(R.id.addInfoBackButton).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            // Views are matched by identity against fresh findViewById lookups, and the back
            // button uses the standard back handling.
            findViewById<ImageButton>(R.id.addInfoBackButton) -> onBackPressed()
            findViewById<TextView>(R.id.addInfoNext) -> {
            }
            else -> {
            }
        }
    }
}

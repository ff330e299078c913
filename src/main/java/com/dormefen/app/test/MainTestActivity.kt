/*
 * Runs a screen of four pager tabs with a bottom bar, switching tabs from the bar buttons and
 * repainting their icons after each switch. The add button opens PickerActivity once storage
 * access is granted, either directly or from the permission callback, and the first picked image
 * is uploaded through AwsConnector. Back presses and popup requests go to the current tab's
 * MainSubFragment, found through the adapter's cached list. Back reaches the default handling only
 * when that tab does not consume it. Other activity results are handed to the Facebook or Google
 * login helpers.
 */
package com.dormefen.app.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.facebook.FacebookSdk
import com.dormefen.app.AddInfo3ProfileActivity
import com.dormefen.app.BaseActivity
import com.dormefen.app.PickerActivity
import com.dormefen.app.R
import com.dormefen.app.login.LoginFacebook
import com.dormefen.app.login.LoginGoogle
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.network.aws.AwsConnector
import com.dormefen.app.utils.CLOG
import com.dormefen.app.utils.PermissionUtils
import com.dormefen.app.view.dialog.ActivityScoreDialog

import kotlinx.android.synthetic.main.activity_main.*

class MainTestActivity: BaseActivity(), View.OnClickListener {

    lateinit var loginFacebook: LoginFacebook
    lateinit var loginGoogle: LoginGoogle
    var mainPagerAdapter: MainPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
    }

    fun initView() {
        mainAddButton.setOnClickListener(this)

        mainHomeButton.setOnClickListener(this)
        mainRankingButton.setOnClickListener(this)
        mainWalletButton.setOnClickListener(this)
        mainProfileButton.setOnClickListener(this)

        mainPagerAdapter = MainPagerAdapter(supportFragmentManager)

        mainViewPager.setAdapter(mainPagerAdapter)
        // A limit of 4 with 4 tabs keeps every page and its web view stack alive while the user
        // switches tabs.
        mainViewPager.setOffscreenPageLimit(4)
        mainViewPager.setCurrentItem(0)
        // setNavigation reads the pager's current item, so it must run after setCurrentItem, here
        // and in each tab click.
        setNavigation()
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.mainAddButton -> {
                val ctx: Context = this
                if (PermissionUtils.isReadWriteExternalStoragePermitted(ctx)) {
                    val intent = Intent(ctx, PickerActivity::class.java)
                    intent.putExtra("REQUEST_RESULT_CODE", REQUEST_RESULT_CODE)
                    startActivityForResult(intent, REQUEST_RESULT_CODE)
                } else {
                    PermissionUtils.checkReadWriteExternalStoragePermission(this)
                }
            }
            R.id.mainHomeButton -> {
                // Passing false jumps to the page without the scroll animation.
                mainViewPager.setCurrentItem(0, false)
                setNavigation()
            }
            R.id.mainRankingButton -> {
                mainViewPager.setCurrentItem(1, false)
                setNavigation()
            }
            R.id.mainWalletButton -> {
                mainViewPager.setCurrentItem(2, false)
                setNavigation()
            }
            R.id.mainProfileButton -> {
                mainViewPager.setCurrentItem(3, false)
                setNavigation()
                testFn(4)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CLOG.debug("onActivityReenter() resultCode="+resultCode)
        // Success is recognised by the result code, not the request code: the picker must return
        // 101, the same value it received as the REQUEST_RESULT_CODE extra. The login helpers are
        // checked only when this branch does not match.
        if (resultCode == REQUEST_RESULT_CODE && data != null) {
            val images = data.getParcelableArrayListExtra<GalleryData>("MEDIA")
            CLOG.debug("SELECTED MEDIA    size=" + images.size.toString())

            if (images.size > 0) {
                CLOG.debug("SELECTED MEDIA    size=" + images.get(0).photoUri)

                // Only the first selected item is uploaded, always under the name test.jpg.
                AwsConnector.getInstance(this).uploadFile("test.jpg", images.get(0).photoUri, null, true)


            }
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            this.loginFacebook.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == GOOGLE_RC_SIGN_IN) {
            this.loginGoogle.onActivityResult(requestCode, resultCode, data)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // When PermissionUtils returns true for the storage request code, the picker is opened the
        // same way as from the add button.
        if (requestCode == PermissionUtils.PERMISSIONS_READ_WRITE_EXTERNAL_STORAGE &&
                PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            val intent = Intent(this, PickerActivity::class.java)
            intent.putExtra("REQUEST_RESULT_CODE", REQUEST_RESULT_CODE)
            startActivityForResult(intent, REQUEST_RESULT_CODE)
        }

    }

    override fun onBackPressed() {
        CLOG.debug("onBackPressed() ")
        val adapter = mainPagerAdapter
        if (adapter != null) {
            // getFragment returns null for a tab the adapter has not cached, and in that case the
            // default back handling runs.
            val fragment = adapter.getFragment(mainViewPager.getCurrentItem())

            if (fragment is MainSubFragment) {
                val isConsumed = fragment.onBackPressed()

                if (isConsumed) {
                    return
                }
            }
        }
        super.onBackPressed()
    }


    fun setNavigation() {
        // All four icons are reset first, so only the current tab shows a filled icon; position 3
        // has no filled variant here and keeps its default image.
        mainHomeButton.setImageResource(R.drawable.btn_main_home)
        mainRankingButton.setImageResource(R.drawable.btn_main_ranking)
        mainWalletButton.setImageResource(R.drawable.btn_main_wallet)
        mainProfileButton.setImageResource(R.drawable.btn_main_profile)

        when(mainViewPager.getCurrentItem()) {
            0 -> {
                mainHomeButton.setImageResource(R.drawable.home_fill)
            }
            1 -> {
                mainRankingButton.setImageResource(R.drawable.ranking_fill)
            }
            2 -> {
                mainWalletButton.setImageResource(R.drawable.wallet_fill)
            }
        }
    }

    fun hideNavigation() {
        // The spacer and the bar are always hidden or shown together.
        mainBottomSpaceLayout.visibility = View.GONE
        mainBottomNavigationLayout.visibility = View.GONE
    }

    fun showNavigation() {
        mainBottomSpaceLayout.visibility = View.VISIBLE
        mainBottomNavigationLayout.visibility = View.VISIBLE
    }

    fun showNavigationPopup(url: String, params: String) {
        val adapter = mainPagerAdapter
        if (adapter != null) {
            val fragment = adapter.getFragment(mainViewPager.getCurrentItem())
            if (fragment is MainSubFragment) {
                fragment.showNavigationPopup(url, params)
            }
        }
    }

    // Used both as the picker's request code and as the result code that onActivityResult expects
    // back.
    val REQUEST_RESULT_CODE = 101
    private val PERMISSIONS_READ_WRITE = 12542
    // Request code that onActivityResult compares to route Google sign-in results to loginGoogle.
    private val GOOGLE_RC_SIGN_IN = 1000

    // A value of 1 shows a score dialog with fixed scores, and 2 opens AddInfo3ProfileActivity.
    // Any other value, such as the 4 passed from the profile button, does nothing.
    fun testFn(p: Int) {
        when(p) {
            1 -> {
                val scoreDialog = ActivityScoreDialog(this)
                scoreDialog.setActivityScore("10", "2")
                scoreDialog.show()
            }
            2 -> {
                startActivity(Intent(this, AddInfo3ProfileActivity::class.java))
            }
        }


    }
}

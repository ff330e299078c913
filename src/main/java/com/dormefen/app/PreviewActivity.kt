/*
 * Shows a swipeable full-screen preview of GalleryData items. onCreate reads the preview type,
 * album filter, start position and selection threshold from the intent. It fills mimageList from
 * the intent's media list for post previews, or otherwise from DataManager's shared photo list
 * through setData, then builds the pager with setPageView. ViewPagerAdapter makes one
 * PreviewFragment per item and tracks live fragments by position, so neighbouring pages can stop
 * their video when the page changes. notifyDataSetChanged renumbers the selection order and
 * rebuilds every page, and canSelected compares the shared selected count to the threshold.
 */
package com.dormefen.app

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dormefen.app.manager.DataManager
import com.dormefen.app.media.model.GalleryData
import com.dormefen.app.media.utils.RunOnUiThread
import com.dormefen.app.utils.CLOG
import com.dormefen.app.view.PreviewFragment

class PreviewActivity : BaseActivity(), View.OnClickListener {
    lateinit var ctx: Context

    private var mimageList: ArrayList<GalleryData> = ArrayList()
    var type: String = "TYPE_PREVIEW_ALBUM"
    var position: Int = 0
    var threshold: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)

        var filter = 0
        if (intent != null) {
            if (intent.hasExtra("EXTRA_PREVIEW_TYPE")) {
                type = intent.getStringExtra("EXTRA_PREVIEW_TYPE")
            }
            if (intent.hasExtra("EXTRA_FILTER")) {
                filter = intent.getIntExtra("EXTRA_FILTER", 0)
            }
            if (intent.hasExtra("EXTRA_POSITION")) {
                position = intent.getIntExtra("EXTRA_POSITION", 0)
                // For album previews the incoming position is shifted down by one, so an
                // EXTRA_POSITION of 5 opens page index 4.
                if (type == "TYPE_PREVIEW_ALBUM") position--
            }
            if (intent.hasExtra("EXTRA_THRESHOLD")) {
                threshold = intent.getIntExtra("EXTRA_THRESHOLD", 0)
            }
        }
        // Only TYPE_PREVIEW_POST takes its list from the intent. Any other type, including the
        // default album type, uses the shared DataManager list.
        if (type == "TYPE_PREVIEW_POST") {
            intent?.apply {
                if (hasExtra("EXTRA_MEDIA_LIST")) {
                    mimageList = getParcelableArrayListExtra("EXTRA_MEDIA_LIST")
                }
            }
        } else {
            setData(DataManager.getInstance(this).photoList, filter)
        }
        setPageView()
        findViewById<Button>(R.id.previewCloseButton).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<Button>(R.id.previewCloseButton) -> onBackPressed()
        }
    }

    /**
     * Keeps only items whose mediaType is non-zero. A filter of 0 replaces mimageList with all of
     * them. Any other filter appends only the items whose albumId equals the filter, so repeated
     * calls add onto the existing list.
     */
    fun setData(imageList: ArrayList<GalleryData> = arrayListOf(), filter: Int) {
        val list = ArrayList<GalleryData>()
        imageList.filter { it.mediaType != 0 }.forEach { list.add(it) }
        if (filter == 0)
            mimageList = list
        else
            list.filter { it.albumId.equals(filter) }.forEach { mimageList.add(it) }
    }

    fun setPageView() {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.previewViewPager).adapter = adapter
        // The start position is applied after the adapter is attached, and the title shows it
        // counting from 1, so position 4 of 10 items reads 5/10.
        findViewById<ViewPager>(R.id.previewViewPager).currentItem = position
        findViewById<TextView>(R.id.previewTitleTextview).text = "${findViewById<ViewPager>(R.id.previewViewPager).currentItem + 1}/${mimageList.size}"
        findViewById<ViewPager>(R.id.previewViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(page: Int) {
                try {
                    // Only the two adjacent pages are stopped. A neighbour with no live fragment
                    // makes getItemFragment throw, and the exception is caught and ignored.
                    if ((page - 1) >= 0)
                        adapter.getItemFragment(page - 1).stopVideo()
                } catch (e: Exception) {
                }
                try {
                    if ((page + 1) <= adapter.count - 1)
                        adapter.getItemFragment(page + 1).stopVideo()
                } catch (e: Exception) {
                }
                // The title is refreshed from the pager's current item after every page selection.
                findViewById<TextView>(R.id.previewTitleTextview).text = "${findViewById<ViewPager>(R.id.previewViewPager).currentItem + 1}/${mimageList.size}"
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    fun notifyDataSetChanged() {
        CLOG.debug("notifyDataSetChanged()")
        val adapter = findViewById<ViewPager>(R.id.previewViewPager).adapter
        if (adapter != null && adapter is ViewPagerAdapter) {
            val dm = DataManager.getInstance(this)
            // Selected items in the shared list are ordered by selectedTime and numbered from 1,
            // so selection times 30, 10 and 20 get order numbers 3, 1 and 2. The entry in
            // mimageList with the same photoUri gets the same number.
            dm.photoList.filter { it.isSelected }.sortedBy { it.selectedTime }.forEachIndexed { index, galleryData ->
                CLOG.debug("index=" + index + " / item=" + galleryData.photoUri)
                galleryData.orderNumber = index + 1
                val temp = mimageList.filter { it.photoUri == galleryData.photoUri }
                if(temp.size > 0) {
                    temp[0].orderNumber = index + 1
                }
            }
            // Items that are no longer selected but still hold a selectedTime have both their time
            // and order number reset to 0, in the shared list and in mimageList.
            DataManager.getInstance(this).photoList.filter { !it.isSelected && it.selectedTime != 0L }.forEachIndexed { index, galleryData ->
                galleryData.selectedTime = 0L
                galleryData.orderNumber = 0
                val temp = mimageList.filter { it.photoUri == galleryData.photoUri }
                if(temp.size > 0) {
                    temp[0].selectedTime = 0
                    temp[0].orderNumber = 0
                }
            }
            // Because getItemPosition returns POSITION_NONE, this refresh rebuilds every page, so
            // the new order numbers appear.
            RunOnUiThread(this).safely {
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun changeData(index: Int) {
        val new = DataManager.getInstance(this).photoList[index + 1]
        val old = mimageList.get(index)
    }

    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Maps page positions to live PreviewFragments. instantiateItem adds entries and
         * destroyItem removes them, so only pages the pager currently keeps are present.
         */
        var regFragments: SparseArray<PreviewFragment> = SparseArray()
        override fun getItem(position: Int): Fragment {
            val item: GalleryData = mimageList.get(position)
            // A new fragment is built for the item at that position, and the activity's preview
            // type is passed along with it.
            return PreviewFragment.newInstance(item, type)
        }

        override fun getCount(): Int {
            return mimageList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment: Any? = super.instantiateItem(container, position)
            if (fragment is PreviewFragment) {
                regFragments.put(position, fragment)
            }
            return fragment!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            regFragments.remove(position)
            super.destroyItem(container, position, obj)
        }

        fun getItemFragment(position: Int): PreviewFragment {
            // A position with no registered fragment has no entry, so this call throws instead of
            // returning a fragment. The page-change listener catches that exception.
            return regFragments.get(position)
        }

        override fun getItemPosition(`object`: Any): Int {
            // Recreate every page when the data set changes
            return POSITION_NONE
        }
    }

    fun canSelected(): Boolean {
        val count = DataManager.getInstance(this).photoList.filter { it.isSelected }.count()
        val count2 = mimageList.filter { it.isSelected }.count()
        CLOG.debug("canSelected() count=" + count + " / count2=" + count2)
        // Selection is allowed only while the shared selected count is strictly below threshold.
        // With threshold 3, two selected items return true and three return false, and the default
        // threshold of 0 always returns false.
        if(count < threshold)
            return true
        return false
    }

}

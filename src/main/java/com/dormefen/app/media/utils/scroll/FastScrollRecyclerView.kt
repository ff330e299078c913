package com.dormefen.app.media.utils.scroll

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * The media grids' RecyclerView. Its adapters name the section (for example the month) of each
 * position through SectionedAdapter.
 */
class FastScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface SectionedAdapter {
        fun getSectionName(position: Int): String
    }
}

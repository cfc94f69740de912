/*
 * Styles a TabLayout's tab texts by giving each tab its own centred TextView and setting every
 * tab's size and weight again on each selection. bind must run before attach, since tabLayout is
 * lateinit and throws until it is set. The setters return the helper so they can be chained; set
 * them before attach so the first styling already uses them. Tabs added after attach get their
 * TextView at the next selection.
 */
package com.jalrivan.video.framework.widget

import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/**
 * Styles a TabLayout's tab texts: the selected tab's text may be bold and larger than the others.
 */
class TabTextHelper {

    private lateinit var tabLayout: TabLayout
    private var boldSelected = false
    private var sizeFollowsSelection = false
    /**
     * Both sizes default to 14 sp, so the size does not change with selection until
     * setSelectedTextSize is called.
     */
    private var normalSize = 14f
    private var selectedSize = 14f

    /** Binds the tabs to style. */
    fun bind(tabLayout: TabLayout) {
        this.tabLayout = tabLayout
    }

    /** Makes the selected tab's text bold. */
    fun setSelectedBold(bold: Boolean) = apply { boldSelected = bold }

    /** Lets the text size follow the selection. */
    fun setSizeFollowsSelection(follow: Boolean) = apply { sizeFollowsSelection = follow }

    /** The unselected text size, in sp. */
    fun setNormalTextSize(size: Float) = apply { normalSize = size }

    /** The selected text size, in sp. */
    fun setSelectedTextSize(size: Float) = apply { selectedSize = size }

    /** Styles the tabs now and after each change of selection. */
    fun attach() {
        styleTabs()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = styleTabs()
            // Nothing is needed here, because the full pass in onTabSelected already resets the
            // tab that lost the selection.
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /** Each tab shows its text in a TextView of its own, which the TabLayout leaves at the size given here. */
    private fun styleTabs() {
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)!!
            // The TextView is made only once per tab and then reused. The text1 id lets TabLayout
            // find it and put the tab's text into it.
            if (tab.customView == null) {
                tab.customView = TextView(tabLayout.context).apply {
                    id = android.R.id.text1
                    gravity = Gravity.CENTER
                    // tabTextColors is a state list, so the color still follows the selected state
                    // without being set in styleTabs.
                    setTextColor(tabLayout.tabTextColors)
                }
            }
            val selected = i == tabLayout.selectedTabPosition
            (tab.customView as TextView).apply {
                // For example, with a normal size of 14, a selected size of 18 and following
                // turned on, the selected tab gets 18 and the others 14. With following turned
                // off, every tab gets 14.
                textSize = if (selected && sizeFollowsSelection) selectedSize else normalSize
                typeface = if (selected && boldSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }
    }
}

/*
 * Wraps inflated layouts in classes that look up every view the screens use, once, when the
 * binding is built. A binding must therefore be made after its layout is inflated. Each property
 * has a non-null type, so an id missing from the layout throws at construction rather than at
 * first use. Included layouts are bound by passing their root to their own binding class.
 * LayoutToolbarBinding reaches the title bar through layoutTitleBar, and ActivityFilterBinding
 * reaches it through toolbarLayout.
 */
package com.jalrivan.video.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.donkingliang.labels.LabelsView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.jalrivan.video.R

// What view binding would generate for these layouts: each view that the code reads, by its id.

class ActivityMainBinding(val root: View) {
    /**
     * This spacer can be sized to the status bar height with BaseActivity.setStatusBarView.
     */
    val vIncludeStatusBarHeightDynamic: View = root.findViewById(R.id.v_include_status_bar_height_dynamic)
    val welcomeLayout: View = root.findViewById(R.id.welcome_layout)
    val welcomeBg: ImageView = root.findViewById(R.id.welcome_bg)
    val welcomeText: TextView = root.findViewById(R.id.welcome_text)
    val contentLayout: View = root.findViewById(R.id.content_layout)
    val mainTabLayout: TabLayout = root.findViewById(R.id.main_tab_layout)
    val viewPager: ViewPager2 = root.findViewById(R.id.view_pager)
    val bottomNav: BottomNavigationView = root.findViewById(R.id.bottom_nav)

    companion object {
        // JvmStatic lets Java call ActivityMainBinding.bind(view) the same way generated view
        // binding classes are called.
        @JvmStatic
        fun bind(view: View) = ActivityMainBinding(view)
    }
}

class LayoutTitleBarBinding(val root: View) {
    /**
     * BaseActivity.bindTitleBar sizes this spacer to the status bar, shows imgBack and makes it
     * finish the screen.
     */
    val includeStatusBarHeightDynamic: View = root.findViewById(R.id.include_status_bar_height_dynamic)
    val imgBack: ImageView = root.findViewById(R.id.img_back)
    val title: TextView = root.findViewById(R.id.title)
    val searchBtn: ImageView = root.findViewById(R.id.search_btn)

    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutTitleBarBinding(view)
    }
}

class LayoutToolbarBinding(val root: View) {
    /**
     * root must contain the included title bar under layout_title_bar; the title bar's own views
     * are then found inside it by LayoutTitleBarBinding.
     */
    val layoutTitleBar = LayoutTitleBarBinding.bind(root.findViewById(R.id.layout_title_bar))

    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutToolbarBinding(view)
    }
}

class ActivityFilterBinding(val root: View) {
    /**
     * The toolbar is two levels deep: toolbarLayout.layoutTitleBar.title reaches the filter
     * screen's title text.
     */
    val toolbarLayout = LayoutToolbarBinding.bind(root.findViewById(R.id.toolbar_layout))
    val classifyLabels: LabelsView = root.findViewById(R.id.classify_labels)
    val childClassifyLabels: LabelsView = root.findViewById(R.id.child_classify_labels)
    val areaLabels: LabelsView = root.findViewById(R.id.area_labels)
    val yearLabels: LabelsView = root.findViewById(R.id.year_labels)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)

    companion object {
        @JvmStatic
        fun bind(view: View) = ActivityFilterBinding(view)
    }
}

class ActivityLocalSearchBinding(val root: View) {
    val vIncludeStatusBarHeightDynamic: View = root.findViewById(R.id.v_include_status_bar_height_dynamic)
    val searchImgBack: ImageView = root.findViewById(R.id.search_img_back)
    val searchView: SearchView = root.findViewById(R.id.search_view)
    /**
     * historyContainer is typed as a plain View, so only View operations such as visibility are
     * open on it without a cast.
     */
    val historyContainer: View = root.findViewById(R.id.history_container)
    val deleteHistory: ImageView = root.findViewById(R.id.delete_history)
    val searchHistoryLabels: LabelsView = root.findViewById(R.id.search_history_labels)
    val rankingRecyclerview: RecyclerView = root.findViewById(R.id.ranking_recyclerview)

    companion object {
        @JvmStatic
        fun bind(view: View) = ActivityLocalSearchBinding(view)
    }
}

/*
 * Drives FilterActivity against the stub server. Choosing labels in the class, sub-class, area and
 * year rows reloads the movie list with those filters. Load-more appends pages until one is empty,
 * and the feature and ethics flags add an ad row and an extra class label. Checks read the
 * adapter's data and bound views after waitFor lets requests return.
 */
package com.jalrivan.video

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.donkingliang.labels.LabelsView
import com.google.android.ads.nativetemplates.TemplateView
import com.jalrivan.video.app.ui.activity.FilterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen, so that the list has room below the four rows of labels, at two pixels a dp. */
@Config(qualifiers = "w360dp-h900dp-xhdpi")
class FilterActivityTest : AppTest() {

    private lateinit var filter: FilterActivity

    private fun open() {
        filter = start(FilterActivity::class.java)
        // Every test begins with the first page already loaded.
        waitFor { filter.movieAdapter.data.isNotEmpty() }
    }

    private fun names() = filter.movieAdapter.data.map { it.vodName }

    /**
     * A LabelsView's children are its label TextViews, in order.
     */
    private fun labels(row: Int) = filter.findViewById<LabelsView>(row).let { v -> (0 until v.childCount).map { v.getChildAt(it) as TextView } }

    private fun choose(row: Int, text: String) = labels(row).first { it.text == text }.performClick()

    @Test
    fun labelsFilterTheListWhoseCardsOpenTheirDetail() {
        open()
        assertEquals("筛选影片", filter.findViewById<TextView>(R.id.title).text)
        assertEquals(View.VISIBLE, filter.findViewById<TemplateView>(R.id.ad_template).visibility)
        assertEquals(6, names().size)

        choose(R.id.classify_labels, "电视剧")
        // Choosing a class replaces the sub-class row, led by its placeholder label.
        assertEquals(listOf("类型", "大陆剧", "港澳剧", "台湾剧", "欧美剧", "韩剧", "日剧", "泰剧"), labels(R.id.child_classify_labels).map { it.text })
        waitFor { names() == listOf("长河", "神探阿杰", "初恋手记", "东京日记") }
        choose(R.id.child_classify_labels, "港澳剧")
        waitFor { names() == listOf("神探阿杰") }

        choose(R.id.classify_labels, "电影")
        choose(R.id.area_labels, "大陆")
        waitFor { names() == listOf("雨夜来信") }
        val recycler = filter.findViewById<RecyclerView>(R.id.recycler_view)
        choose(R.id.year_labels, "2022")
        // Year 2022 combined with the other choices matches nothing, so the list shows its empty
        // text instead of cards.
        waitFor { viewWithText(recycler, "暂无数据") != null }
        // Choosing the row's placeholder drops the year filter again.
        choose(R.id.year_labels, "年份")
        waitFor { names() == listOf("雨夜来信") }

        val card = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        // Cards take a third of the list's inner width, in integer pixels: (720 − horizontal
        // padding) / 3 on this 360 dp xhdpi screen.
        val width = filter.resources.displayMetrics.widthPixels - recycler.paddingLeft - recycler.paddingRight
        assertEquals(width / 3, card.findViewById<View>(R.id.item_relativeLayout).layoutParams.width)
        card.performClick()
        assertEquals("2\$lzi", shadowOf(filter).nextStartedActivity.getStringExtra("movieItem"))
        // The card that showed a score shows none for a movie with a zero score.
        choose(R.id.area_labels, "香港")
        // The holder can be rebound while loading, so the view is looked up again on each round.
        waitFor { (recycler.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.movie_name))?.text == "老街" }
        assertEquals("", recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.movie_score).text)
        filter.findViewById<View>(R.id.search_btn).performClick()
        assertEquals("神探", shadowOf(filter).nextStartedActivity.getStringExtra("keywords"))
        filter.findViewById<View>(R.id.img_back).performClick()
        assertTrue(filter.isFinishing)
    }

    @Test
    fun theNextPageIsAppendedUntilAPageComesBackEmpty() {
        open()
        choose(R.id.classify_labels, "电影")
        waitFor { names().size == 6 && names()[0] == "星海追击" }
        // loadMoreToLoading asks for the next page as a scroll to the end would. The second page
        // adds three movies, and the third adds none and ends loading.
        filter.movieAdapter.loadMoreModule.loadMoreToLoading()
        waitFor { names().size == 9 }
        filter.movieAdapter.loadMoreModule.loadMoreToLoading()
        waitFor { filter.movieAdapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        assertEquals(9, names().size)
    }

    @Test
    fun theFeatureFlagAddsAdRowsAndEthicsAddsItsLabel() {
        open()
        assertEquals(6, labels(R.id.classify_labels).size)

        VideoApplication.featureFlag = true
        VideoApplication.ethicsEnabled = true
        // The flags are set before a second open, because the new activity is the one under test.
        open()
        assertEquals("伦理", labels(R.id.classify_labels).last().text)
        // Item type 2 is the ad row after the six movies, and its span size of 3 spans three
        // one-third-wide cards.
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 2), filter.movieAdapter.data.map { it.itemType })
        val recycler = filter.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(3, (recycler.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(6))
        recycler.scrollToPosition(6)
        waitFor { recycler.findViewHolderForAdapterPosition(6)?.itemView?.findViewById<View>(R.id.ad_template)?.visibility == View.VISIBLE }
    }
}

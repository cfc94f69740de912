/*
 * Drives LocalSearchActivity against the stub server and the app's database. It checks that search
 * history keeps each query once and is cleared only after a confirming InfoSheet. Ranking names
 * loaded from the app server open a search-all sheet across sites. When the ranking request fails
 * and a query matches nothing, the screen shows empty results.
 */
package com.jalrivan.video

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.jalrivan.video.app.logic.AppDatabase
import com.jalrivan.video.app.logic.model.Movie
import com.jalrivan.video.app.logic.model.SearchHistory
import com.jalrivan.video.app.ui.activity.LocalSearchActivity
import com.jalrivan.video.framework.widget.SearchAllSheet
import com.maxkeppeler.sheets.info.InfoSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Date

class LocalSearchActivityTest : AppTest() {

    /**
     * A getter, so each use asks AppDatabase.getInstance for the dao of the current application.
     */
    private val dao get() = AppDatabase.getInstance(app).searchHistoryDao()
    private lateinit var search: LocalSearchActivity

    private fun open() {
        search = start(LocalSearchActivity::class.java)
    }

    private fun labels() = search.binding.searchHistoryLabels.let { v -> (0 until v.childCount).map { (v.getChildAt(it) as TextView).text.toString() } }

    /** The newest search-all sheet, once it has shown its first page. */
    private fun sheet(): SearchAllSheet {
        // Waiting on the sheet's view means it has been created and laid out, not just added.
        waitFor { search.supportFragmentManager.fragments.lastOrNull { it is SearchAllSheet }?.view != null }
        return search.supportFragmentManager.fragments.last { it is SearchAllSheet } as SearchAllSheet
    }

    private fun results(sheet: SearchAllSheet) = sheet.view!!.findViewById<RecyclerView>(R.id.search_all_recyclerview).adapter as BaseQuickAdapter<*, *>

    @Test
    fun searchesAreKeptOnceAndClearedOnConfirmation() {
        // Starting from one known row keeps the label list exact.
        dao.deleteAll()
        dao.insert(SearchHistory("长河", Date()))
        open()
        assertEquals(View.VISIBLE, search.binding.historyContainer.visibility)
        assertEquals(listOf("长河"), labels())

        search.binding.searchView.setQuery("神探", true)
        waitFor { labels() == listOf("长河", "神探") }
        // A second submit of the same query adds neither a label nor a row.
        search.binding.searchView.setQuery("神探", true)
        // 500 ms gives any second insert time to land before the check.
        idleFor(500)
        assertEquals(listOf("长河", "神探"), labels())
        assertEquals(listOf("长河", "神探"), dao.getAll().map { it.vodName })

        for (button in listOf("取消", "确定")) {
            // Each click waits 1.6 s of real time to get past the app's 1.5 s guard against
            // repeated taps.
            idleFor(1600)
            search.binding.deleteHistory.performClick()
            waitFor { search.supportFragmentManager.fragments.lastOrNull { it is InfoSheet }?.view != null }
            viewWithText(search.supportFragmentManager.fragments.last { it is InfoSheet }.view!!, button)!!.performClick()
            // Idling runs the click's posted work, so the count is 2 after cancel and 0 after
            // confirm.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(if (button == "取消") 2 else 0, dao.getAll().size)
        }
        assertEquals(emptyList<String>(), labels())
        assertEquals(View.GONE, search.binding.historyContainer.visibility)
    }

    @Test
    fun rankingsShowAndTheirNamesSearchAllSites() {
        open()
        // The ranking list binds five items from the stub server.
        waitFor { search.binding.rankingRecyclerview.adapter!!.itemCount == 5 }
        search.binding.rankingRecyclerview.scrollToPosition(0)
        waitFor { search.binding.rankingRecyclerview.findViewHolderForAdapterPosition(0) != null }
        val first = search.binding.rankingRecyclerview.findViewHolderForAdapterPosition(0)!!.itemView
        assertNotNull(viewWithText(first, "电影榜"))
        (viewWithText(first, "纸飞机")!!.parent as View).performClick()

        // Tapping a ranking name opens a sheet that searches all sites for that name.
        val sheet = sheet()
        assertNotNull(viewWithText(sheet.view!!, "全网搜> 纸飞机"))
        // The results are final once load-more reports End: one movie, vod id 8 on site lzi.
        waitFor { results(sheet).loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        assertEquals(listOf("纸飞机"), results(sheet).data.map { (it as Movie).vodName })
        sheet.view!!.findViewById<RecyclerView>(R.id.search_all_recyclerview).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("8\$lzi", shadowOf(search).nextStartedActivity.getStringExtra("movieItem"))
        sheet.view!!.findViewById<View>(R.id.btnClose).performClick()
        waitFor { !sheet.isAdded }
    }

    @Test
    fun aFailedRankingAndAQueryWithNoMatchShowNothing() {
        // Swapping /app/ for /none/ moves every app-server path, ranking included, onto ones this
        // test expects to fail.
        VideoApplication.baseUrl = server.appUrl.replace("/app/", "/none/")
        open()
        // After the recorded request, 200 ms gives the failed reply time to reach the list.
        waitFor { requested.contains("/none/video/ranking") }
        idleFor(200)
        assertEquals(0, search.binding.rankingRecyclerview.adapter!!.itemCount)

        search.binding.searchView.setQuery("无此影片", true)
        val sheet = sheet()
        // A query with no match shows the sheet's empty view and no results.
        waitFor { sheet.view!!.findViewById<View>(R.id.search_all_empty).visibility == View.VISIBLE }
        assertEquals(0, results(sheet).data.size)
        sheet.dismiss()
        search.onBackPressed()
        assertTrue(search.isFinishing)
    }
}

/*
 * Drives DetailActivity against the stub server's site. It opens a movie by its id$siteCode extra
 * and reads the name, blurb and episode rows. It taps rows to start, pause, resume and retry
 * downloads, judged by each row's progress-bar prefix. It also checks the settings screen's name,
 * version and back button.
 */
package com.jalrivan.video

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.numberprogressbar.NumberProgressBar
import com.jalrivan.video.app.adapter.DownloadAdapter
import com.jalrivan.video.app.ui.activity.DetailActivity
import com.jalrivan.video.app.ui.activity.SettingActivity
import download.DownloadEntity
import download.DownloadItem
import download.DownloadManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DetailActivityTest : AppTest() {

    private lateinit var detail: DetailActivity

    private fun open(movieItem: String) {
        detail = start(DetailActivity::class.java, Intent(app, DetailActivity::class.java).putExtra("movieItem", movieItem))
    }

    private fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()

    /**
     * Scrolling first makes the list bind the row, since positions off screen have no view holder;
     * the wait covers the layout pass.
     */
    private fun row(position: Int): View {
        val episodes = detail.findViewById<RecyclerView>(R.id.detail_episodes)
        episodes.scrollToPosition(position)
        waitFor { episodes.findViewHolderForAdapterPosition(position) != null }
        return episodes.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun bar(position: Int) = row(position).findViewById<NumberProgressBar>(R.id.downloadProgressBar)

    @Test
    fun showsTheMovieAndDownloadsAnEpisodeIntoTheAppsFiles() {
        // The extra joins a vod id and a site code with a dollar sign; lzi is the site that
        // AppTest registers.
        open("2\$lzi")
        waitFor { text(R.id.detail_name) == "雨夜来信" }
        assertEquals("一封迟到十年的信。两人在雨夜重逢。", text(R.id.detail_blurb))
        assertEquals("第1集", row(0).findViewById<TextView>(R.id.serial_num).text)
        row(0).performClick()
        waitFor { bar(0).prefix == "完成" }
        assertEquals(100, bar(0).progress)
        // The episode URL swaps the site URL's /vod/ for /ep/2/1.mp4, and the saved file must
        // match the bytes the stub server serves for it.
        val url = server.siteUrl.replace("/vod/", "/ep/2/1.mp4")
        assertArrayEquals(server.episode("/ep/2/1.mp4"), DownloadManager.file(detail, url).readBytes())
    }

    @Test
    fun aTapPausesARunningDownloadAndRestartsIt() {
        open("1\$lzi")
        // The first tap starts the second episode, and the second tap pauses it before it
        // completes.
        row(1).performClick()
        row(1).performClick()
        assertEquals("暂停", bar(1).prefix)
        // It is still paused after 800 ms of running threads and looper.
        idleFor(800)
        assertEquals("暂停", bar(1).prefix)
        row(1).performClick()
        waitFor { bar(1).prefix == "完成" }
    }

    @Test
    fun aFailedDownloadOffersARetryAndAnUnknownStatusHidesTheBar() {
        open("1\$lzi")
        // row(0) waits until the first episode is bound, so the movie's two episodes are loaded
        // before rows 2 and 3 are appended.
        row(0)
        val adapter = detail.findViewById<RecyclerView>(R.id.detail_episodes).adapter as DownloadAdapter
        // Row 2 gets a URL the stub server does not serve. Row 3 gets an entity with status 9,
        // which hides its bar.
        adapter.addData(DownloadItem("坏链接", server.siteUrl.replace("/vod/", "/none.mp4")))
        adapter.addData(DownloadItem("未知", "", DownloadEntity(status = 9)))
        row(2).performClick()
        waitFor { bar(2).prefix == "重试" }
        assertEquals(View.GONE, bar(3).visibility)
    }

    @Test
    fun anUnknownSiteOrMovieShowsAMessage() {
        // An unknown site code and a vod id that the site lacks both end in the same not-found
        // name.
        for (movieItem in listOf("1\$nosite", "999\$lzi")) {
            open(movieItem)
            waitFor { text(R.id.detail_name) == "未找到该影片" }
        }
    }

    @Test
    fun theMeScreenShowsTheAppAndItsVersion() {
        val me = start(SettingActivity::class.java)
        assertEquals("视频", me.findViewById<TextView>(R.id.setting_app_name).text)
        assertEquals("版本 1.0", me.findViewById<TextView>(R.id.setting_version).text)
        me.findViewById<View>(R.id.img_back).performClick()
        assertTrue(me.isFinishing)
    }
}

/*
 * Drives MainActivity against the stub server on a device faked abroad. The welcome layout gives
 * way to category tabs and a movie grid, and the top bar and bottom navigation start other
 * screens. The version check shows upgrade sheets or an error screen, and the worker stores a
 * welcome picture for the next start. startMain returns only once the welcome layout is gone.
 */
package com.jalrivan.video

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalrivan.video.app.adapter.CategoryRecyclerAdapter
import com.jalrivan.video.app.logic.model.Movie
import com.jalrivan.video.app.ui.activity.MainActivity
import com.maxkeppeler.sheets.info.InfoSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    private fun startMain(): MainActivity = start(MainActivity::class.java).also { main ->
        waitFor { main.binding.welcomeLayout.visibility == View.GONE }
    }

    /**
     * Each tab has a custom TextView, whose size and typeface mark the selected tab.
     */
    private fun tabText(tabs: TabLayout, i: Int) = tabs.getTabAt(i)!!.customView as TextView

    @Test
    fun startsWithFiveCategoryTabsOfTheSite() {
        deviceAbroad()
        val main = startMain()
        assertEquals(View.VISIBLE, main.binding.contentLayout.visibility)
        val tabs = main.binding.mainTabLayout
        assertEquals(listOf("电影", "电视剧", "动漫", "综艺", "纪录片"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Sizes are sp times scaledDensity: the selected tab at 20 sp, which is 40 px at xhdpi and
        // default font scale, and the others at 16 sp.
        assertEquals(20f * main.resources.displayMetrics.scaledDensity, tabText(tabs, 0).textSize)
        assertEquals(Typeface.DEFAULT_BOLD, tabText(tabs, 0).typeface)
        assertEquals(16f * main.resources.displayMetrics.scaledDensity, tabText(tabs, 1).textSize)

        // The movie page shows type 1 of the site, and its posters come through the shared client.
        val grid = main.findViewById<RecyclerView>(R.id.movie_recyclerview)
        val adapter = grid.adapter as CategoryRecyclerAdapter
        val movies = adapter.data
        assertEquals(listOf("星海追击", "雨夜来信", "第九号实验", "边境线", "老街", "午夜回声"), movies.map(Movie::vodName))
        // The listing came from the site's /vod/ path, and posters load afterwards, so their path
        // is waited for.
        assertTrue(requested.contains("/vod/"))
        waitFor { requested.contains("/pic/1.png") }

        // The tapped card opens its detail.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("1\$lzi", shadowOf(main).nextStartedActivity.getStringExtra("movieItem"))

        // Recycled cards keep no earlier score, and placeholders no earlier name or tap.
        fun cards(id: Int) = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(id).text.toString() }
        // Six copies of the fifth movie, whose score is zero, are rebound into the same cards, and
        // every score must come out empty.
        adapter.setList(List(6) { movies[4] })
        idleFor(100)
        assertEquals(setOf(""), cards(R.id.movie_score).toSet())
        // Blank Movie objects act as placeholders: names clear and taps start nothing.
        adapter.setList(List(6) { Movie() })
        idleFor(100)
        assertEquals(setOf(""), cards(R.id.movie_name).toSet())
        (0 until grid.childCount).forEach { grid.getChildAt(it).performClick() }
        assertEquals(null, nextStarted())

        // The second page has the second category, and the gradient follows.
        main.binding.viewPager.currentItem = 1
        // The tab bar's background is identified by resource id, and page 1 takes the second
        // gradient.
        waitFor { shadowOf(main.binding.mainTabLayout.background).createdFromResId == R.drawable.gradient_color_2 }
    }

    @Test
    fun topBarAndBottomNavigationOpenTheirScreens() {
        deviceAbroad()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<View>(R.id.topbar_search).performClick()
        assertEquals("com.jalrivan.video.app.ui.activity.LocalSearchActivity", nextStarted())
        main.binding.bottomNav.selectedItemId = R.id.bottom_nav_filter
        assertEquals("com.jalrivan.video.app.ui.activity.FilterActivity", nextStarted())
        main.binding.bottomNav.selectedItemId = R.id.bottom_nav_me
        assertEquals("com.jalrivan.video.app.ui.activity.SettingActivity", nextStarted())
        // Pausing and resuming puts the selected bottom item back on home.
        controller.pause().resume()
        assertEquals(R.id.bottom_nav_home, main.binding.bottomNav.selectedItemId)
    }

    /** The InfoSheet that the main screen shows, once it shows. */
    private fun infoSheet(main: MainActivity): View {
        waitFor { main.supportFragmentManager.fragments.any { it is InfoSheet && it.view != null } }
        return main.supportFragmentManager.fragments.first { it is InfoSheet }.view!!
    }

    @Test
    fun versionCheckShowsUpgradeOrMaintenanceOrError() {
        deviceAbroad()
        // Version code 2 brings an upgrade sheet; confirming starts a market intent for this
        // package and leaves the screen open.
        server.version.versionCode = 2
        var main = startMain()
        assertTrue(viewWithText(infoSheet(main), "升级") != null)
        viewWithText(infoSheet(main), "确定")!!.performClick()
        assertEquals("market://details?id=com.jalrivan.video", shadowOf(main).nextStartedActivity.dataString)
        assertFalse(main.isFinishing)

        // isForce 1 makes cancelling finish the screen.
        server.version.isForce = 1
        main = startMain()
        viewWithText(infoSheet(main), "取消")!!.performClick()
        assertTrue(main.isFinishing)

        // With version code 1000 the sheet's confirm targets newName's package and finishes the
        // screen.
        server.version.versionCode = 1000
        main = startMain()
        viewWithText(infoSheet(main), "确定")!!.performClick()
        assertEquals("market://details?id=${server.version.newName}", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(main.isFinishing)

        // With the app server's paths failing, the version check opens ErrorActivity.
        VideoApplication.baseUrl = server.appUrl.replace("/app/", "/none/")
        main = startMain()
        // peekNextStartedActivity does not consume the intent, so nextStarted still reads it
        // afterwards.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("com.jalrivan.video.app.ui.activity.ErrorActivity", nextStarted())
    }

    @Test
    fun appWorkerStoresTheWelcomePictureForTheNextStart() {
        deviceAbroad()
        startMain()
        val prefs = app.getSharedPreferences("search_video", Context.MODE_PRIVATE)
        waitFor { prefs.getString("welcome_bg", "") != "" }
        // The stored value is the stub server's welcome picture: the app URL with app/video/
        // swapped for pic/welcome.png.
        assertEquals(server.appUrl.replace("app/video/", "pic/welcome.png"), prefs.getString("welcome_bg", ""))
        // Clearing the log shows that the second start itself requests the stored picture.
        requested.clear()
        startMain()
        waitFor { requested.contains("/pic/welcome.png") }
    }
}

package com.jalrivan.video

import android.view.View
import com.jalrivan.video.app.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {

    @Test
    fun startsWithFiveCategoryTabs() {
        deviceAbroad()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.binding.contentLayout.visibility == View.VISIBLE }
        val tabs = activity.binding.mainTabLayout
        assertEquals(listOf("电影", "电视剧", "动漫", "综艺", "纪录片"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}

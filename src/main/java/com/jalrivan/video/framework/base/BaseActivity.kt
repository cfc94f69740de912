package com.jalrivan.video.framework.base

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    /** Gives view the status bar's height, so that the content below it starts under the bar. */
    fun setStatusBarView(activity: Activity, view: View) {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        view.layoutParams = view.layoutParams.apply { height = activity.resources.getDimensionPixelSize(id) }
    }
}

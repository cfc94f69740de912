/*
 * Gives screens two title bar helpers. setStatusBarView sizes a spacer view to the system status
 * bar height. bindTitleBar binds an included title bar, pushes it below the status bar and makes
 * its back button finish the activity.
 */
package com.jalrivan.video.framework.base

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jalrivan.video.databinding.LayoutTitleBarBinding

open class BaseActivity : AppCompatActivity() {

    /** Gives view the status bar's height, so that the content below it starts under the bar. */
    fun setStatusBarView(activity: Activity, view: View) {
        // The height is looked up by name among the platform's own dimen resources.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The view must already have layout params, as it does when inflated from a layout.
        // Assigning them back makes the view lay itself out again at the new height.
        view.layoutParams = view.layoutParams.apply { height = activity.resources.getDimensionPixelSize(id) }
    }

    /** Binds the title bar included as id: below the status bar, with a back button that closes the screen. */
    fun bindTitleBar(id: Int) = LayoutTitleBarBinding.bind(findViewById(id)).apply {
        setStatusBarView(this@BaseActivity, includeStatusBarHeightDynamic)
        imgBack.visibility = View.VISIBLE
        imgBack.setOnClickListener { finish() }
    }
}

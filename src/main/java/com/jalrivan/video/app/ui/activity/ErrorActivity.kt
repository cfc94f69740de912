/*
 * Shows the error message in a single centred TextView that fills the whole screen; there is no
 * title bar and no button, so the screen offers no action of its own.
 */
package com.jalrivan.video.app.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.jalrivan.video.R
import com.jalrivan.video.framework.base.BaseActivity

/**
 * Says that the app can't be used: a restricted region, a denied permission or an unreachable server.
 */
class ErrorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.error_message)
            gravity = Gravity.CENTER
        })
    }
}

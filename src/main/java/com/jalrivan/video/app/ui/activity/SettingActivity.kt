/*
 * Fills the Me screen: it binds the title bar, which gets a back button, and replaces its title
 * with the Me label. It shows the app's name and the versionName that the package manager reports
 * for this package, inserted into the version string.
 */
package com.jalrivan.video.app.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.jalrivan.video.R
import com.jalrivan.video.framework.base.BaseActivity
import util.AppUtils

/**
 * The Me screen: the app's name and installed version.
 */
class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        bindTitleBar(R.id.setting_title_bar).title.setText(R.string.nav_me)
        findViewById<TextView>(R.id.setting_app_name).text = AppUtils.getAppName(this)
        findViewById<TextView>(R.id.setting_version).text =
            getString(R.string.version, packageManager.getPackageInfo(packageName, 0).versionName)
    }
}

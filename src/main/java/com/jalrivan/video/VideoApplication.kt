/*
 * Sets up process-wide state when the app starts. It stores the application context in the
 * companion object for code that has no Context of its own, starts Flurry analytics, and gives
 * WorkManager its configuration. The companion also holds mutable settings that other code reads
 * and changes, such as the base URL, page size, flags and current site. Reading context before
 * onCreate assigns it throws.
 */
package com.jalrivan.video

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.work.Configuration
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryPerformance
import com.jalrivan.video.app.logic.model.Site

class VideoApplication : Application(), Configuration.Provider {

    /** WorkManager starts on its first use with this configuration; the app runs in its package's process. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().setDefaultProcessName(packageName).build()

    override fun onCreate() {
        super.onCreate()
        // Runs before any other setup, so later code can read the companion's lateinit context; a
        // read before this throws UninitializedPropertyAccessException.
        context = applicationContext

        // logEnabled is read only here, so setting it after onCreate does not change Flurry's
        // logging.
        FlurryAgent.Builder()
            .withDataSaleOptOut(false)
            .withCaptureUncaughtExceptions(true)
            .withIncludeBackgroundSessionsInMetrics(true)
            .withLogLevel(Log.VERBOSE)
            .withLogEnabled(logEnabled)
            .withPerformanceMetrics(FlurryPerformance.ALL)
            .build(this, "YOUR_FLURRY_API_KEY")
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
        var baseUrl = "https://video-app.example/app/video/"
        var logEnabled = false
        var pageSize = 5
        var featureFlag = false
        var ethicsEnabled = false
        var currentSite = Site("本站", "lzi", "https://cj.lziapi.com/api.php/provide/vod/" )

        /**
         * Built once from the Site object present at class init; reassigning currentSite later
         * leaves "lzi" mapped to the original object.
         */
        var siteMap = mapOf("lzi" to currentSite)

        var keyword = "is"
    }
}

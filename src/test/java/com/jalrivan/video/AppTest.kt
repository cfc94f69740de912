/*
 * Base for the Robolectric tests. Before each test it starts a fresh StubServer, points
 * VideoApplication's URLs, site and flags at it, and installs a shared OkHttp client that logs
 * every requested path. After each test it releases Glide and the client's pooled connections
 * before stopping the server. Helpers run the main looper in real time while background threads
 * work, find views by text and fake a phone abroad through shadows.
 */
package com.jalrivan.video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jalrivan.video.app.logic.model.Site
import download.DownloadManager
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import server.StubServer
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starts the stub server for each test and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppTest.GeocoderShadow::class])
abstract class AppTest {

    lateinit var server: StubServer
    val app get() = RuntimeEnvironment.getApplication()

    /** The paths the app asked for through its shared client. */
    val requested = CopyOnWriteArrayList<String>()

    @Before
    fun startServer() {
        server = StubServer().start()
        VideoApplication.baseUrl = server.appUrl
        VideoApplication.currentSite = Site("本站", "lzi", server.siteUrl)
        VideoApplication.siteMap = mapOf("lzi" to VideoApplication.currentSite)
        // Every test begins with both flags off; tests that need them set them after this.
        VideoApplication.featureFlag = false
        VideoApplication.ethicsEnabled = false
        // The path is recorded before proceeding, so a request is logged even when its reply
        // fails.
        DownloadManager.okHttpClient = OkHttpClient.Builder().addInterceptor {
            requested.add(it.request().url.encodedPath)
            it.proceed(it.request())
        }.build()
        // Glide takes the client when it starts: a new one for each test.
        Glide.tearDown()
    }

    /** The client's pooled connections are closed first: the server waits for each connection to end. */
    @After
    fun stopServer() {
        Glide.tearDown()
        DownloadManager.okHttpClient!!.connectionPool.evictAll()
        server.shutdown()
    }

    /**
     * setup runs the activity through create, start, resume and visible, so its first layout
     * exists when this returns.
     */
    fun <T : Activity> start(activityClass: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activityClass, intent).setup().get()

    /** The class of the next activity the app started, if any. */
    fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /** The first view under root that shows text. */
    fun viewWithText(root: View, text: String): View? = when {
        // Depth-first: a matching TextView returns itself, and a group returns the first match
        // among its children in order.
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
        else -> null
    }

    /** What a phone abroad has: a SIM country, a last known place and its address, the location permissions. */
    fun deviceAbroad(simCountry: String = "us", countryCode: String? = "US", countryName: String? = "United States") {
        // Both location permissions are granted so that the region check can read the last known
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply {
            // The SIM country and operator are signs the region check reads; RegionCheckTest
            // overrides each one in turn.
            setSimCountryIso(simCountry)
            setSimOperator("310260")
        }
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7; longitude = -74.0 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        // A null countryCode and countryName give an address with no country.
        GeocoderShadow.addresses = listOf(Address(Locale.US).apply { this.countryCode = countryCode; this.countryName = countryName })
    }

    /** Runs the main looper for this long of real time: the app's 1.5 s guards against repeated taps read the real clock. */
    fun idleFor(millis: Long) {
        // millis must stay below waitFor's 10 s default, or the timeout check throws before the
        // clock passes end.
        val end = System.currentTimeMillis() + millis
        waitFor { System.currentTimeMillis() > end }
    }

    /** Runs the main looper, 20 ms at a time, until condition holds, while the app's threads and the server work. */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // Each round first idles the looper by 20 ms, running posts that fall due, and only
            // then tests the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // The deadline is checked after the condition, so a condition that turns true in the
            // last round still passes; otherwise check throws IllegalStateException.
            check(System.currentTimeMillis() < end) { "timed out" }
            // The sleep gives real time to the app's worker threads and the server between idles.
            Thread.sleep(20)
        }
    }

    /** Geocoders answer with the address the test gives. */
    @Implements(Geocoder::class)
    class GeocoderShadow {
        /**
         * Robolectric routes Geocoder's method here, ignoring the coordinates and maxResults.
         */
        @Implementation
        protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses

        companion object {
            var addresses = listOf<Address>()
        }
    }
}

package com.jalrivan.video

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.telephony.TelephonyManager
import com.jalrivan.video.app.logic.model.Site
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import server.StubServer
import java.time.Duration
import java.util.Locale

/**
 * Starts the stub server for each test and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppTest.GeocoderShadow::class])
abstract class AppTest {

    lateinit var server: StubServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StubServer().start()
        VideoApplication.baseUrl = server.appUrl
        VideoApplication.currentSite = Site("本站", "lzi", server.siteUrl)
        VideoApplication.siteMap = mapOf("lzi" to VideoApplication.currentSite)
        VideoApplication.featureFlag = false
        VideoApplication.ethicsEnabled = false
    }

    @After
    fun stopServer() = server.shutdown()

    /** What a phone abroad has: a SIM country, a last known place and its address, the location permissions. */
    fun deviceAbroad(simCountry: String = "us", countryCode: String = "US", countryName: String = "United States") {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso(simCountry)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7; longitude = -74.0 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        GeocoderShadow.addresses = listOf(Address(Locale.US).apply { this.countryCode = countryCode; this.countryName = countryName })
    }

    /** Runs the main looper, 20 ms at a time, until condition holds, while the app's threads and the server work. */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Geocoders answer with the address the test gives. */
    @Implements(Geocoder::class)
    class GeocoderShadow {
        @Implementation
        protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses

        companion object {
            var addresses = listOf<Address>()
        }
    }
}

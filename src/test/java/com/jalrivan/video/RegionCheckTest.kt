/*
 * Exercises the region check that MainActivity runs at start. A restricted SIM country, SIM
 * operator or geocoded country, no last known location and a denied permission each send the app
 * to ErrorActivity. The feature flag lets any device through. Location updates also stop when the
 * activity is destroyed.
 */
package com.jalrivan.video

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import android.telephony.TelephonyManager
import com.jalrivan.video.app.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RegionCheckTest : AppTest() {

    private val error = "com.jalrivan.video.app.ui.activity.ErrorActivity"

    /** Starts the main screen and tells whether the region check sent it to ErrorActivity. */
    private fun redirected(): Boolean {
        // The outcome is known once the activity finishes or, when it passes, asks the app server
        // for its version.
        val main = start(MainActivity::class.java)
        waitFor { main.isFinishing || requested.contains("/app/video/version") }
        if (main.isFinishing) assertEquals(error, nextStarted())
        return main.isFinishing
    }

    @Test
    fun eachRestrictedSignOpensErrorActivityUnlessTheFeatureFlagIsSet() {
        deviceAbroad()
        assertFalse(redirected())

        // Each case changes one sign on top of a fresh deviceAbroad.
        deviceAbroad(simCountry = "cn")
        assertTrue(redirected())

        deviceAbroad()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("46001")
        assertTrue(redirected())

        deviceAbroad(countryCode = "CN", countryName = "China")
        assertTrue(redirected())

        // An address with no country, as at sea, is not a restricted one.
        deviceAbroad(countryCode = null, countryName = null)
        assertFalse(redirected())

        deviceAbroad()
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        assertTrue(redirected())

        // The flag lets through the same device that has no last known location.
        VideoApplication.featureFlag = true
        assertFalse(redirected())
    }

    @Test
    fun locationUpdatesEndWithTheMainScreen() {
        deviceAbroad()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // Setup registers exactly one location listener, and destroy removes it.
        assertEquals(1, locations.locationUpdateListeners.size)
        controller.destroy()
        assertEquals(0, locations.locationUpdateListeners.size)
    }

    @Test
    fun aDeniedLocationPermissionOpensErrorActivity() {
        // Without deviceAbroad no permission is granted, so the activity requests both location
        // permissions.
        val main = start(MainActivity::class.java)
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(permissions.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Two denials in the result finish the screen and start ErrorActivity.
        main.onRequestPermissionsResult(0, permissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertTrue(main.isFinishing)
        assertEquals(error, nextStarted())
    }
}

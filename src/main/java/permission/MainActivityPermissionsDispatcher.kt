/*
 * Routes MainActivity's region check through a location permission request. The check runs at once
 * when both fine and coarse location are held. Otherwise the system dialog is shown with request
 * code 0. MainActivity must forward its result to onRequestPermissionsResult, which runs the check
 * on a full grant or sends the user to the error screen.
 */
package permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.jalrivan.video.app.ui.activity.MainActivity

/**
 * What PermissionsDispatcher generates for MainActivity's @NeedsPermission checkRegionAndLocation and its
 * @OnPermissionDenied redirectToError.
 */
object MainActivityPermissionsDispatcher {

    private const val REQUEST_CHECK_REGION_AND_LOCATION = 0
    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Runs the check when the location permissions are held, else asks for them. */
    fun checkRegionAndLocationWithPermissionCheck(target: MainActivity) {
        if (PERMISSIONS.all { ContextCompat.checkSelfPermission(target, it) == PackageManager.PERMISSION_GRANTED }) {
            target.checkRegionAndLocation()
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CHECK_REGION_AND_LOCATION)
        }
    }

    /** Runs the check when every permission was granted, else redirectToError. */
    fun onRequestPermissionsResult(target: MainActivity, requestCode: Int, grantResults: IntArray) {
        // Results of other requests are left to their own handlers.
        if (requestCode != REQUEST_CHECK_REGION_AND_LOCATION) return
        // An empty grantResults, which Android gives when the request is interrupted, counts as
        // denied, as does a grant of only one of the two permissions.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            target.checkRegionAndLocation()
        } else {
            target.redirectToError()
        }
    }
}

/*
 * Reads facts about the running app from the package manager: its label, a string from the
 * manifest's application meta-data (null when there is no meta-data bundle), and its version code
 * as a Long.
 */
package util

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    fun getAppName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    /** The manifest's application meta-data named key. */
    fun getMetaData(context: Context, key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString(key)

    fun getApkVersionCode(context: Context): Long = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
}

/*
 * Converts between pixels and dp by the screen density, adding 0.5 so that truncation rounds to
 * the nearest whole number.
 */
package utils

import android.content.Context

object ScreenUtils {

    fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()

    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

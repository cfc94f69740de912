// Stand-in for AndroidX's view binding library, which the Sheets library's bindings use; it is served only by
// Google's repository.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

/**
 * Like AndroidX, findChildViewById looks for the id only below the root's children, and the first
 * match wins.
 */
interface ViewBinding {
    val root: View
}

object ViewBindings {

    /** The view with id under one of rootView's children, or null. */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, id: Int): T? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            rootView.getChildAt(i).findViewById<T>(id)?.let { return it }
        }
        return null
    }
}

/*
 * Records each added activity through a weak reference, so being in the list does not keep an
 * activity from being garbage collected.
 */
package manager

import android.app.Activity
import java.lang.ref.WeakReference

/** The activities the app has opened, held weakly. */
object ActivityStack {

    private val activities = mutableListOf<WeakReference<Activity>>()

    fun add(activity: Activity) {
        activities.add(WeakReference(activity))
    }
}

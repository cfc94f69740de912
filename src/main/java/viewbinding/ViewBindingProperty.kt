/*
 * Creates an activity's view binding lazily for a layout that is already inflated. It calls the
 * binding class's static bind on the first child of the content frame, then caches the result.
 */
package viewbinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Binds the activity's content view on the first read, with the binding class's static bind(View).
 */
class ViewBindingProperty<T>(private val bindingClass: Class<T>, private val activity: Activity) : ReadOnlyProperty<Any, T> {

    /**
     * Cached after the first read, so later reads skip the reflective lookup.
     */
    private var binding: T? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T = binding ?: bindingClass.cast(
        bindingClass.getMethod("bind", View::class.java)
            .invoke(null, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    )!!.also { binding = it }
}

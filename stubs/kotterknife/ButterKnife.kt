// Stands for kotterknife (ButterKnife.kt): lazy findViewById property delegates for Kotlin.
package kotterknife

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A missing view throws NullPointerException in this stub; kotterknife throws
 * IllegalStateException naming the id.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
        LazyView { activity: Activity, _ -> activity.findViewById<V>(id)!! }

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> =
        LazyView { fragment: Fragment, _ -> fragment.view!!.findViewById<V>(id)!! }

internal class LazyView<in T, out V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private var value: Any? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == null) {
            value = initializer(thisRef, property)
        }
        return value as V
    }
}

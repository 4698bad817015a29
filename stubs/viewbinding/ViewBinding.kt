// Stands for the viewbinding helper package: lazy findViewById property delegates.
package viewbinding

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotterknife.bindView as kBindView

fun <V : View> Fragment.viewById(id: Int): ReadOnlyProperty<Fragment, V> = kBindView(id)

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = kBindView(id)

fun <V : View> Activity.bind(id: Int): ReadOnlyProperty<Activity, V> = kBindView(id)

object ViewDelegateFactory {
    fun <V : View> bindView(fragment: Fragment, id: Int): ReadOnlyProperty<Fragment, V> = fragment.kBindView(id)
}

// Stands for the bindings helper package: a lazy findViewById property delegate for fragments.
package bindings

import android.support.v4.app.Fragment
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotterknife.bindView

object ViewDelegateFactory {
    fun <V : View> bindView(fragment: Fragment, id: Int): ReadOnlyProperty<Fragment, V> = fragment.bindView(id)
}

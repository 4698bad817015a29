// Stands for the delegates helper package: a lazy findViewById property delegate for activities.
package delegates

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotterknife.bindView

object ViewDelegate {
    fun <V : View> findView(activity: Activity, id: Int): ReadOnlyProperty<Activity, V> = activity.bindView(id)
}

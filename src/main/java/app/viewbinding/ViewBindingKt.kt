/*
 * Builders for property delegates that bind a view id lazily in activities, fragments and view
 * holders. Each one pairs the matching finder with LazyViewProperty, so the lookup runs on first
 * read and its result is kept. A missing view throws an error that names the id and the property.
 */
package app.viewbinding

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty

fun <V: View> Activity.findActivityView(@IdRes id: Int): ReadOnlyProperty<Activity, V> = lazyViewProperty(id, ActivityViewFinder)

fun <V: View> Fragment.findFragmentView(@IdRes id: Int): ReadOnlyProperty<Fragment, V> = lazyViewProperty(id, FragmentViewFinder)

fun <V: View> RecyclerView.ViewHolder.findViewHolderView(@IdRes id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> = lazyViewProperty(id, ViewHolderViewFinder)

@Suppress("UNCHECKED_CAST")
fun <T, V: View> lazyViewProperty(@IdRes id: Int, finder: (T, Int) -> View?): LazyViewProperty<T, V> =
	LazyViewProperty { thisRef, prop -> finder(thisRef, id) as V? ?: error("View ID $id for '${prop.name}' not found.") }

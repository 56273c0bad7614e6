package app.viewbinding

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Calls finder once and returns the cached result on every later read.
 */
class LazyViewProperty<T, V>(private val finder: (T, KProperty<*>) -> V): ReadOnlyProperty<T, V> {

	private var value: Any? = UNINITIALIZED

	override fun getValue(thisRef: T, property: KProperty<*>): V {
		// The sentinel, not null, marks an unread value, so a null result is cached too.
		if(value == UNINITIALIZED) {
			value = finder(thisRef, property)
		}
		@Suppress("UNCHECKED_CAST")
		return value as V
	}

	// Marks a view that has not been looked up yet.
	private object UNINITIALIZED
}

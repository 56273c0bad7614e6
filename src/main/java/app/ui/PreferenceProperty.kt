package app.ui

import android.content.Context
import android.content.SharedPreferences
import com.telvodor.android.TelvodorApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Usage:
 *
 * private var setting: Boolean by PreferenceProperty(false)
 * private var setting2: Float by PreferenceProperty(0f, "DifferentPrefs")
 * private var setting3: String by PreferenceProperty(String(), "DifferentPrefs")
 * Values are stored in the "<package>.DefaultPrefs" or "<package>.DifferentPrefs" preferences file,
 * keyed by the property name ("setting", "setting2", etc.).
 */
class PreferenceProperty<T>(private val defaultValue: T,
                            private val namespace: String = "DefaultPrefs",
                            private val mode: Int = Context.MODE_PRIVATE,
                            private val onChange: (() -> Unit)? = null
) : ReadWriteProperty<Any?, T> {
    /**
     * Shared by every delegate instance, so all properties in one namespace reuse one
     * SharedPreferences object.
     */
    companion object {
        private object ApplicationGetter : () -> Any? {
            override fun invoke() = TelvodorApplication.context
        }
        /**
         * The application context is read on the first get or set, not when the delegate is
         * created.
         */
        private val appContext = lazy(ApplicationGetter)
        private val preferencesCache = HashMap<String, SharedPreferences>()
        /** Every SharedPreferences opened so far, by namespace; used to clear them all. */
        val preferencesByName: Map<String, SharedPreferences> get() = preferencesCache
    }

    private val context: Context
        get() = appContext.value as Context

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val propertyName = property.name
        // The cache is keyed by namespace alone, so the mode passed by whichever delegate opens a
        // namespace first applies to all later delegates in that namespace.
        if (!preferencesCache.containsKey(namespace)) {
            preferencesCache[namespace] = context.getSharedPreferences(context.packageName + "." + namespace, mode)
        }
        val preferences = preferencesCache[namespace]!!
        // The type comes from defaultValue, not from T, so a null default always throws here.
        return when (defaultValue) {
            is Boolean -> preferences.getBoolean(propertyName, defaultValue) as T
            is Float -> preferences.getFloat(propertyName, defaultValue) as T
            is Int -> preferences.getInt(propertyName, defaultValue) as T
            is Long -> preferences.getLong(propertyName, defaultValue) as T
            is String -> preferences.getString(propertyName, defaultValue) as T
            else -> throw UnsupportedOperationException("Unsupported preference type ${property.javaClass} on property $propertyName")
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val propertyName = property.name
        if (!preferencesCache.containsKey(namespace)) {
            preferencesCache[namespace] = context.getSharedPreferences(context.packageName + "." + namespace, mode)
        }
        val preferences = preferencesCache[namespace]!!
        val edit = preferences.edit()
        when (defaultValue) {
            is Boolean -> edit.putBoolean(propertyName, value as Boolean)
            is Float -> edit.putFloat(propertyName, value as Float)
            is Int -> edit.putInt(propertyName, value as Int)
            is Long -> edit.putLong(propertyName, value as Long)
            is String -> edit.putString(propertyName, value as String)
            else -> throw UnsupportedOperationException("Unsupported preference type ${property.javaClass} on property $propertyName")
        }
        // Runs after commit, so reading the property inside onChange returns the newly
        // stored value.
        edit.commit()
        onChange?.invoke()
    }
}

package app.feed2

import kotlin.reflect.KClass
import u3.Filter

/**
 * Accepts an object only when its exact runtime class is not in the excluded array, so subclasses
 * of an excluded class pass.
 */
class TypeExclusionFilter(private val excludedTypes: Array<KClass<*>>) :
    Filter<Any> {
    override fun accept(`object`: Any): Boolean {
        return !excludedTypes.contains(
            `object`.javaClass.kotlin
        )
    }

    /**
     * Gives no description for any object.
     */
    override fun describe(`object`: Any): String? {
        return null
    }
}

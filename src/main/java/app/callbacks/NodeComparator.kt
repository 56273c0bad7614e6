/*
 * Orders items by their node value after casting both to Input; compareValues puts a null node
 * first.
 */
package app.callbacks

import com.telvodor.android.model.Input
import java.util.Comparator

class NodeComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        p0 as Input
        p1 as Input
        return compareValues(p0.node, p1.node)
    }
}

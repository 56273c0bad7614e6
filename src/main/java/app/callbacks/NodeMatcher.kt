/*
 * Matches an input when its node equals the given node.
 */
package app.callbacks

import com.telvodor.android.model.Input

class NodeMatcher(val node: String) : Function1<Input, Boolean> {
    override fun invoke(input: Input): Boolean {
        return node == input.node
    }
}

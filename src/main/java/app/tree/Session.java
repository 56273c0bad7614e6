/*
 * Inert Root: selecting any tag gives Leafless.DEFAULT, resolving any key gives the Empty leaf,
 * and assign and close do nothing, so callers get fixed placeholder objects instead of null.
 */
package app.tree;

import treekeys.Key;

public final class Session implements Root {
    public static final Root INSTANCE = new Session();

    @Override
    public Step select(String tag) {
        return Leafless.DEFAULT;
    }

    @Override
    public <C> treemodel.Leaf resolve(Key<C> key, C val) {
        return Empty.INSTANCE;
    }

    @Override
    public String toString() {
        return Root.class.getSimpleName();
    }

    @Override
    public <C> void assign(treemodel.Leaf leaf, Key<C> key, C val) {}

    @Override
    public void close() {}
}

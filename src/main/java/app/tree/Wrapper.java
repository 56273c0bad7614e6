/*
 * Step that returns itself from wrap, ignoring the given leaf, and exposes Sentinel.DEFAULT as its
 * branch.
 */
package app.tree;

public final class Wrapper implements Leafless {
    @Override
    public treemodel.Branch getBranch() {
        return Sentinel.DEFAULT;
    }

    @Override
    public treemodel.Root.Step wrap(treemodel.Leaf node) {
        return this;
    }

    @Override
    public String toString() {
        return Leafless.class.getSimpleName();
    }
}

/*
 * Inert Branch: its root is the Empty leaf, the value and text setters return this same node
 * unchanged, reset does nothing, and toString prints the Sentinel name.
 */
package app.tree;

public final class Node implements Sentinel {
    @Override
    public treemodel.Leaf getRoot() {
        return Empty.INSTANCE;
    }

    @Override
    public String toString() {
        return Sentinel.class.getSimpleName();
    }

    @Override
    public treemodel.Branch withValue(String key, Number num) {
        return this;
    }

    @Override
    public treemodel.Branch withText(String key, String text) {
        return this;
    }

    @Override
    public void reset() {}
}

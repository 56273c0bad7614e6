/*
 * Branch type whose DEFAULT is a shared Node that ignores every write.
 */
package app.tree;

public interface Sentinel extends treemodel.Branch {
    Sentinel DEFAULT = new Node();
}

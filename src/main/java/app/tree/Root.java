/*
 * Marker subtype of treemodel.Root, implemented here by Session.
 */
package app.tree;

public interface Root extends treemodel.Root {
}

/*
 * Leaf subtype implemented by Empty, whose toString prints this interface's name.
 */
package app.tree;

public interface Terminal extends treemodel.Leaf {
}

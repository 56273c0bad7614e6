/*
 * Step type whose DEFAULT is a Wrapper that wraps every leaf to itself.
 */
package app.tree;

public interface Leafless extends treemodel.Root.Step {
    Leafless DEFAULT = new Wrapper();
}

/*
 * Callback that takes no arguments and returns nothing, run only for its effect.
 */
package app.functional;

public interface Action {
    void call();
}

/*
 * Callback that receives one value and returns nothing.
 */
package app.functional;

public interface Consumer<T> {
    void accept(T t);
}

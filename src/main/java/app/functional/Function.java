/*
 * Function of one argument whose single method is named call, not apply.
 */
package app.functional;

public interface Function<T, R> {
    R call(T t);
}

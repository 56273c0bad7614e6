/*
 * Function of two arguments that returns one result, typed by its three parameters.
 */
package app.functional;

public interface BiFunction<T1,T2,R> {
    R apply(T1 t1,T2 t2);
}

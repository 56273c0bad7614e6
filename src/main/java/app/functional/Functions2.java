/*
 * Shared do-nothing Action and Consumer for callers that need a callback but want no effect; the
 * instance holds no state.
 */
package app.functional;

public final class Functions2 {

    public static final NoOp NOOP = new NoOp<>();

    // Action and consumer that do nothing.
    public final static class NoOp<T0, T1, T2, T3, T4, T5, T6, T7, T8> implements Action,
            Consumer<T0> {
        @Override
        public void call() {

        }

        @Override
        public void accept(T0 v) {

        }
    }
}

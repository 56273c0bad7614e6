/*
 * Holds two booleans that are set once; it does not override equals, so two instances compare by
 * identity.
 */
package app.feed2;

/**
 * Контейнер-значение для двух флагов (true/false).
 */
public final class FlagPair {
    public final boolean first;
    public final boolean second;

    public FlagPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}

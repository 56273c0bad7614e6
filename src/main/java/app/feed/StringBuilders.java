/*
 * Wraps a single character in a new StringBuilder so that more text can be appended to it.
 */
package app.feed;

final public class StringBuilders {

    public static StringBuilder charToBuilder(final char c) {
        return new StringBuilder().append(c);
    }
}

/*
 * Fills two more placeholders of a Phrase and returns the formatted text as a String.
 */
package app.callbacks;

public final class UrlUtils {
    public static String buildQuery(com.squareup.phrase.Phrase builder, String firstName, String firstValue, String secondName, String secondValue) {
        builder.put(firstName, firstValue);
        builder.put(secondName, secondValue);
        return builder.format().toString();
    }
}

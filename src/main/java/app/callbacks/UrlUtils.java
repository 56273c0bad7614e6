package app.callbacks;

public final class UrlUtils {
    /**
     * Adds the first pair and then the second to the builder, and returns the built result as a
     * string.
     */
    public static String buildQuery(qa.a_2 builder, String firstName, String firstValue, String secondName, String secondValue) {
        builder.d(firstName, firstValue);
        builder.d(secondName, secondValue);
        return builder.b().toString();
    }
}

/*
 * Starts a Phrase template from base and fills two placeholders, returning the builder unformatted
 * so the caller can put more keys before formatting.
 */
package app.callbacks;

public final class QueryFactory {
    public static com.squareup.phrase.Phrase createQueryBuilder(String base, String firstName, String firstValue, String secondName, String secondValue) {
        com.squareup.phrase.Phrase builder = com.squareup.phrase.Phrase.from(base);
        builder.put(firstName, firstValue);
        builder.put(secondName, secondValue);
        return builder;
    }
}

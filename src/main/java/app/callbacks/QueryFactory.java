package app.callbacks;

public final class QueryFactory {
    /**
     * Returns the builder with both pairs added in order but not built, so callers can still add
     * more before building.
     */
    public static qa.a_2 createQueryBuilder(String base, String firstName, String firstValue, String secondName, String secondValue) {
        qa.a_2 builder = new qa.a_2(base);
        builder.d(firstName, firstValue);
        builder.d(secondName, secondValue);
        return builder;
    }
}

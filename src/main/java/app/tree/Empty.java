/*
 * Stateless tree leaf whose tag and label are both empty strings, shared through INSTANCE;
 * toString prints the Terminal name.
 */
package app.tree;

public final class Empty implements Terminal {
    public static final Empty INSTANCE = new Empty();

    @Override
    public String getTag() {
        return "";
    }

    @Override
    public String toString() {
        return Terminal.class.getSimpleName();
    }

    @Override
    public String getLabel() {
        return "";
    }
}

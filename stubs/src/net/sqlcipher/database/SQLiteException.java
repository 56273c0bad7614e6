// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (net.zetetic:android-database-sqlcipher):
// its native library is Android-only, so the stand-in database hands on to android.database.sqlite.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}

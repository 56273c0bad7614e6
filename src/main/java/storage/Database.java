package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

/**
 * The app's local database, in the manner of SqlBrite's BriteDatabase, over SQLCipher. Every insert, update,
 * delete and execute sends the tables it touched to the triggers (at the end of the outermost transaction
 * when inside one), and each query observable made by createQuery runs its query again when one of its
 * tables is sent.
 * <p>
 * On this build SQLCipher is the stand-in of stubs/src/net/sqlcipher: the key is taken and NOT applied, so
 * the database file is not encrypted.
 */
public final class Database {
    private final SQLiteOpenHelper helper;
    private final char[] key;
    private final Observable<Set<String>> triggerSource;
    private final Observer<Set<String>> triggers;
    private final Scheduler scheduler;
    private final List<String> tables;
    private final ThreadLocal<SqliteTransaction> transactions = new ThreadLocal<>();
    private SQLiteDatabase database;
    public boolean useLocks = true;

    public Database(Context context, SQLiteOpenHelper helper, char[] key, int version,
                    Observable<Set<String>> triggerSource, Observer<Set<String>> triggers,
                    Scheduler scheduler, List<String> tables) {
        this.helper = helper;
        this.key = key;
        this.triggerSource = triggerSource;
        this.triggers = triggers;
        this.scheduler = scheduler;
        this.tables = tables;
    }

    /** Opens (creating or upgrading) the database; throws SQLiteException when it can't. */
    public synchronized void open() {
        getWritableDatabase();
    }

    private synchronized SQLiteDatabase getWritableDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase(key);
            database.setLockingEnabled(useLocks);
        }
        return database;
    }

    private void sendTableTrigger(Set<String> changed) {
        SqliteTransaction transaction = transactions.get();
        if (transaction != null) {
            transaction.addAll(changed);
        } else if (!changed.isEmpty()) {
            triggers.onNext(changed);
        }
    }

    /**
     * Begins a transaction on this thread; writes in it notify their tables when it ends after
     * markSuccessful. Always end it in a finally block.
     */
    public Transaction newTransaction() {
        SqliteTransaction transaction = new SqliteTransaction(transactions.get());
        transactions.set(transaction);
        getWritableDatabase().beginTransactionNonExclusive();
        return transaction;
    }

    /** The rows of sql, run now. */
    public Cursor query(String sql, String... args) {
        return getWritableDatabase().rawQuery(sql, args);
    }

    /** Runs sql now and again each time a write touches table. */
    public QueryObservable createQuery(String table, String sql, String... args) {
        return createQuery(Collections.singletonList(table), sql, args);
    }

    /** Runs sql now and again each time a write touches one of tables. */
    public QueryObservable createQuery(Iterable<String> tables, final String sql, final String... args) {
        final Set<String> watched = new LinkedHashSet<>();
        for (String table : tables) {
            watched.add(table);
        }
        final Query query = new Query() {
            @Override
            public Cursor run() {
                return query(sql, args);
            }
        };
        return new QueryObservable(triggerSource
                .filter(changed -> !Collections.disjoint(changed, watched))
                .map(changed -> query)
                .startWith(query)
                .observeOn(scheduler));
    }

    /** Inserts a row; returns its row id, or -1 when nothing was inserted. */
    public long insert(String table, ContentValues values, int conflictAlgorithm) {
        long rowId = getWritableDatabase().insertWithOnConflict(table, null, values, conflictAlgorithm);
        if (rowId != -1) {
            sendTableTrigger(Collections.singleton(table));
        }
        return rowId;
    }

    public int update(String table, ContentValues values, String whereClause, String... whereArgs) {
        return update(table, values, SQLiteDatabase.CONFLICT_NONE, whereClause, whereArgs);
    }

    /** Updates rows; returns how many changed. */
    public int update(String table, ContentValues values, int conflictAlgorithm, String whereClause,
                      String... whereArgs) {
        int rows = getWritableDatabase().updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        if (rows > 0) {
            sendTableTrigger(Collections.singleton(table));
        }
        return rows;
    }

    /** Deletes rows; returns how many were deleted. */
    public int delete(String table, String whereClause, String... whereArgs) {
        int rows = getWritableDatabase().delete(table, whereClause, whereArgs);
        if (rows > 0) {
            sendTableTrigger(Collections.singleton(table));
        }
        return rows;
    }

    /** Runs a statement; the known tables it names are sent as changed. */
    public void execute(String sql) {
        getWritableDatabase().execSQL(sql);
        Set<String> named = new LinkedHashSet<>();
        for (String table : tables) {
            if (Pattern.compile("\\b" + Pattern.quote(table) + "\\b", Pattern.CASE_INSENSITIVE).matcher(sql).find()) {
                named.add(table);
            }
        }
        sendTableTrigger(named);
    }

    /** A query that a query observable hands out; run() reads its rows anew. */
    public abstract static class Query {
        public abstract Cursor run();
    }

    /** The observable of a query: emits a Query now and each time one of its tables is written. */
    public static final class QueryObservable extends Observable<Query> {
        private final Observable<Query> upstream;

        QueryObservable(Observable<Query> upstream) {
            this.upstream = upstream;
        }

        @Override
        protected void subscribeActual(Observer<? super Query> observer) {
            upstream.subscribe(observer);
        }
    }

    public interface Transaction {
        /** Marks the transaction to be committed by end(). */
        void markSuccessful();

        /** Same as markSuccessful(). */
        default void setSuccessful() { markSuccessful(); }

        /** Commits (if marked successful) or rolls back, then notifies the tables written in it. */
        void end();
    }

    private final class SqliteTransaction extends LinkedHashSet<String> implements Transaction {
        final SqliteTransaction parent;
        boolean successful;

        SqliteTransaction(SqliteTransaction parent) {
            this.parent = parent;
        }

        @Override
        public void markSuccessful() {
            successful = true;
            getWritableDatabase().setTransactionSuccessful();
        }

        @Override
        public void end() {
            if (transactions.get() != this) {
                throw new IllegalStateException("Not in this transaction.");
            }
            transactions.set(parent);
            getWritableDatabase().endTransaction();
            if (successful) {
                sendTableTrigger(this);
            }
        }
    }
}

/*
 * Checks the database the application object hands out: its tables exist, and queries made with
 * createQuery run again after writes. Row counts come back to the test thread through a blocking
 * queue. A timed poll that returns null shows that no run happened within the wait.
 */
package storage

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.telvodor.android.TelvodorApplication
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * The app's database opens with every table of DatabaseHelper; a query observing a table runs again, with the
     * new rows, when a write to that table ends, and not before; other tables don't wake it.
     */
    @Test
    fun opensEveryTableAndWritesWakeObservers() {
        val db = TelvodorApplication.getDatabase()
        // count(*) gives one row for any table that exists, so the assertion passes for each one;
        // a missing table makes the query itself throw.
        for (table in CursorQuery.TABLE_NAMES) db.query("SELECT count(*) FROM $table").use { assertTrue(table, it.moveToFirst()) }
        val counts = LinkedBlockingQueue<Int>()
        val subscription = db.createQuery("groups", "SELECT * FROM groups").subscribe { query -> query.run().use { counts.put(it.count) } }
        // The query runs once as soon as it is subscribed, before any write, and sees the empty
        // table.
        assertEquals(0, counts.poll(5, TimeUnit.SECONDS))

        val transaction = db.newTransaction()
        try {
            db.insert("groups", ContentValues().apply { put("_id", 7); put("Name", "Readers") }, SQLiteDatabase.CONFLICT_REPLACE)
            assertNull(counts.poll(200, TimeUnit.MILLISECONDS))
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
        assertEquals(1, counts.poll(5, TimeUnit.SECONDS))

        db.insert("url_metadata", ContentValues().apply { put("Url", "https://a.example") }, SQLiteDatabase.CONFLICT_REPLACE)
        assertNull(counts.poll(300, TimeUnit.MILLISECONDS))
        db.execute("DELETE FROM groups")
        // The DELETE goes through execute, which names no table, yet the groups query is still
        // expected to run again and see no rows.
        assertEquals(0, counts.poll(5, TimeUnit.SECONDS))
        subscription.dispose()
    }
}

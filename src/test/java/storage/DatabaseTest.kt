package storage

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import listeners.TableSetListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import schedulers.DatabaseSchedulers

// A plain Application while TelvodorApplication (and so DatabaseHelper) is out of the build; the helper below
// creates two of DatabaseHelper's tables the same way.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DatabaseTest {
    class Helper : net.sqlcipher.database.SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "test.db", null, 1) {
        override fun onCreate(database: net.sqlcipher.database.SQLiteDatabase) {
            database.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY,Name TEXT,Description TEXT,MemberCount INTEGER,PrivacyLevel INTEGER,Members TEXT,IsMember INTEGER,IsPendingMember INTEGER);")
            database.execSQL("CREATE TABLE url_metadata(Url TEXT PRIMARY KEY,Title TEXT,ImageUrl TEXT);")
        }

        override fun onUpgrade(database: net.sqlcipher.database.SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /** A query observing a table runs again, with the new rows, when a write to that table ends; other tables don't wake it. */
    @Test
    fun writeToObservedTableEmitsAgain() {
        val triggers = TableSetListener<Set<String>>()
        val db = Database(RuntimeEnvironment.getApplication(), Helper(), "key".toCharArray(), 1, triggers, triggers,
                DatabaseSchedulers.scheduler, listOf("groups", "url_metadata"))
        db.open()
        val counts = LinkedBlockingQueue<Int>()
        val subscription = db.createQuery("groups", "SELECT * FROM groups").subscribe { query -> query.run().use { counts.put(it.count) } }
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
        assertEquals(0, counts.poll(5, TimeUnit.SECONDS))
        subscription.dispose()
    }
}

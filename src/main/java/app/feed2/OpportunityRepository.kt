/*
 * Stores the Browse list of opportunities in one transaction. Each opportunity row is upserted,
 * and an ordered_items row records its position in the "Browse" list. A zero offset clears that
 * list first, so later pages append after the first one.
 */
package app.feed2

import android.database.sqlite.SQLiteDatabase
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.Opportunity
import com.telvodor.android.model.OrderedItem

internal object OpportunityRepository {
    fun saveOpportunities(opportunities: List<Opportunity>?, offset: Int) {
        val db = TelvodorApplication.getDatabase()
        val tx = db.newTransaction()

        try {
            // If it's a fresh load we need to delete the old content
            if (offset == 0) {
                // Only the Browse ordering rows are removed; the opportunity rows stay.
                db.delete("ordered_items", "ListName=?", "Browse")
            }

            if (opportunities == null) {
                // A null list with offset 0 still commits the delete, which leaves the Browse list
                // empty.
                tx.setSuccessful()
                return
            }

            var position = 0

            for (opportunity: Opportunity in opportunities) {
                // An insert is tried first, and on conflict (-1) the existing row with the same
                // _id is updated.
                val rowId = db.insert(
                    "opportunity",
                    opportunity.contentValues,
                    SQLiteDatabase.CONFLICT_IGNORE
                )

                if (rowId == -1L) {
                    db.update(
                        "opportunity",
                        opportunity.contentValues,
                        "_id=?",
                        opportunity.opportunityId.toString()
                    )
                }

                // Position continues from the offset. For example, offset 10 with two items gives
                // 10 and 11.
                val orderedItem: OrderedItem = OrderedItem(
                    opportunity.opportunityId, "Opportunity",
                    position + offset, "Browse"
                )
                position = position + 1

                db.insert(
                    "ordered_items",
                    orderedItem.contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }

            tx.setSuccessful()
        } finally {
            tx.end()
        }
    }
}

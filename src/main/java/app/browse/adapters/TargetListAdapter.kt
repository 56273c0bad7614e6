package app.browse.adapters

import android.app.Activity
import android.database.Cursor

/**
 * Target adapter that binds items without loading further pages
 */
class TargetListAdapter(cursor: Cursor, activity: Activity, searchTerms: String, largeCards: Boolean = false) : TargetAdapter(cursor, activity, searchTerms, largeCards) {

    /**
     * This does not call super, so binding never triggers loadFeed and the list stays at the rows
     * already in the cursor.
     */
    override fun bindViewHolder(viewHolder: TargetAdapter.BaseViewHolder, cursor: Cursor) {
        viewHolder.bind(cursor)
    }
}

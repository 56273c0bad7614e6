/*
 * Shows group cards from a cursor and loads more groups as binding nears the end of the list. The
 * constructor holds the activity weakly and, while it is still alive, subscribes to the
 * "canTarget" preference so that canTarget follows the stored value. Each holder receives the
 * canTarget value current when it is created. bindViewHolder may request the next page before
 * GroupCardViewHolder binds the row.
 */
package app.browse.adapters

import android.database.Cursor
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.f2prateek.rx.preferences2.RxSharedPreferences
import app.callbacks.BaseTelvodorActivity as BaseActivity
import com.telvodor.android.R
import java.lang.ref.WeakReference

/**
 * Adapter with R.layout.content_item_group cards
 */
class GroupAdapter(cursor: Cursor, activity: BaseActivity, searchTerms: String, val largeCards: Boolean) :
        SearchFeedAdapter<RecyclerView.ViewHolder>(cursor, searchTerms) {

    /*
    Add-to-target feature toggle
     */
    var canTarget: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.content_item_group, parent, false)
        // With largeCards set, the layout's width is replaced by large_card_width in pixels.
        if (largeCards) {
            val res = parent.context.resources.getDimensionPixelSize(R.dimen.large_card_width)
            view.layoutParams.width = res
        }
        // canTarget is read at creation, so holders made earlier keep the value they got then;
        // canJoin is always true here.
        return GroupCardViewHolder(view, activityRef, canTarget,
                canJoin = true, groupEvents = null)
    }


    override fun bindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor) {
        val hol = holder as GroupCardViewHolder
        // Asks for 10 more "Group" items while binding the last five rows, but only past position
        // 5. With count 20, positions 15 to 19 trigger it. With count 6, the last five rows are
        // positions 1 to 5, and none of them passes the first check.
        if (cursor.position > 5 && cursor.position >= (cursor.count - 5)) {
            loadFeed(10, "Group")
        }
        hol.bind(cursor)
    }

    /**
     * This is set before the init block below runs, because property initialisers and init blocks
     * run in declaration order.
     */
    private val activityRef = WeakReference(activity)

    init {
        // If the activity is already gone, no subscription is made and canTarget stays false.
        activityRef.get()?.let { activity ->
            /*
            Add-to-target feature toggle
             */
            RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(activity))
                    .getBoolean("canTarget", false)
                    .asObservable().subscribe { canTarget = it }
        }

    }
}

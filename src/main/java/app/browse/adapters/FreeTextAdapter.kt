/*
 * Binds each cursor row to a free-text card. onCreateViewHolder inflates the item layout and
 * caches its TextView in FreeTextViewHolder. bindViewHolder then builds a FreeText from the
 * cursor's current row, formats its value with TextFormatter and makes the links in it tappable.
 */
package app.browse.adapters

import android.database.Cursor
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.CursorAdapter
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import app.text.TextFormatter
import com.telvodor.android.model.FreeText

class FreeTextAdapter(cursor: Cursor) : CursorAdapter<RecyclerView.ViewHolder>(cursor) {

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val layoutId = R.layout.content_item_free_text
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        val holder = FreeTextViewHolder(view)
        return holder
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor) {
        // The cast holds because onCreateViewHolder only ever creates FreeTextViewHolder
        // instances.
        val vh = holder as FreeTextViewHolder
        val freeText = FreeText.buildFromCursor(cursor)
        // Formats with the application-wide context rather than the parent's, and the !! throws if
        // that context has not been set yet.
        vh.text.text = TextFormatter.format(TelvodorApplication.context!!, freeText.FreeTextValue)
        // Without LinkMovementMethod, links in the formatted text would be drawn but would not
        // respond to taps.
        vh.text.movementMethod = LinkMovementMethod.getInstance()
    }

    inner class FreeTextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.free_text)
    }
}

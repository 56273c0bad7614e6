/*
 * Shows link rows from a cursor. Each row becomes a LinkText whose value and label fill the two
 * TextViews of a LinkViewHolder, whatever the view type. The label gets a ClickActionListener
 * built from the adapter and the link, plus LinkMovementMethod so links inside its text react to
 * touch.
 */
package app.browse.adapters

import android.app.Activity
import android.database.Cursor
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ClickActionListener
import com.telvodor.android.CursorAdapter
import com.telvodor.android.R
import com.telvodor.android.model.LinkText

class LinkAdapter(cursor: Cursor, val activity: Activity) : CursorAdapter<RecyclerView.ViewHolder>(cursor) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.content_item_link_text, parent, false)
        return LinkViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor) {
        // This cast holds because onCreateViewHolder returns a LinkViewHolder for every view type.
        val viewHolder = holder as LinkViewHolder

        val linkText = LinkText.buildFromCursor(cursor)

        viewHolder.linkText.text = linkText.LinkTextValue

        viewHolder.linkLabel.text = linkText.Label

        viewHolder.linkLabel.setOnClickListener(ClickActionListener(this, linkText))
        viewHolder.linkLabel.movementMethod = LinkMovementMethod.getInstance()

    }

    inner class LinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val linkText = view.findViewById(R.id.link_text) as TextView
        val linkLabel = view.findViewById(R.id.link) as TextView
    }

    companion object {
        val viewType = 0
    }
}

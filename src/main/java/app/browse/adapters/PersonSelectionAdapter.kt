/*
 * A selectable people list: SelectableAdapter handles the search and selected lists, and this
 * class only inflates person_row and wraps it in a PersonViewHolder.
 */
package app.browse.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.R
import com.telvodor.android.model.Selectable
import java.util.ArrayList

class PersonSelectionAdapter(
	searchResults: ArrayList<Selectable>,
	selectedResults: ArrayList<Selectable>
) : SelectableAdapter(searchResults, selectedResults) {
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.person_row, parent, false)
		return PersonViewHolder(view)
	}
}

/*
 * Caches the views of one person row so binding code can set the image, name and selection icon
 * without looking them up again.
 */
package app.browse.adapters

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.R

class PersonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        const val DEFAULT_VIEW_TYPE = 0
    }

    val row: RelativeLayout = view.findViewById(R.id.person_row)
    val image: ImageView = view.findViewById(R.id.person_image)
    /**
     * avatar is the same ImageView as image, exposed as a plain Java field.
     */
    @JvmField val avatar: ImageView = image
    var name: TextView = view.findViewById(R.id.person_name)
    var selectedIcon: ImageView = view.findViewById(R.id.person_selected)
}

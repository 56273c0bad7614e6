package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Represents a basic ViewHolder. This class should be implemented for each ItemView.
 */
abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

/*
 * Holder for one rating card, carrying its view, the skill input and a weak reference to the
 * hosting activity.
 */
package app.callbacks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.model.Input
import java.lang.ref.WeakReference

class SkillRatingViewHolder(val view: View, val input: Input, val activityRef: WeakReference<BaseTelvodorActivity>) : RecyclerView.ViewHolder(view) {
}

/*
 * Lists a pathway's headers, one row each, shown as either a section header or a lesson card.
 * Binding a lesson builds Input objects from its steps, registers each in the adapter's
 * holdersByInputId and in the holder's own inputsById, and seeds the progress text from the
 * header's completed count. Later registerInput calls with refreshed inputs for ids the holder
 * already holds recount the required completed inputs and update the text.
 */
package app.callbacks

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.text.TextFormatter
import app.ui.hide
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.activities.PathwaysActivity
import com.telvodor.android.model.Input
import com.telvodor.android.model.Pathway
import com.telvodor.android.model.PathwayHeader
import com.squareup.phrase.Phrase

class PathwayAdapter(val activity: PathwaysActivity, @JvmField val pathway: Pathway) : AbstractPathwayAdapter(pathway.Id) {

    /**
     * headerCount must not exceed the size of headers, because onBindViewHolder indexes headers by
     * position.
     */
    override fun getItemCount(): Int {
        return pathway.headerCount
    }

    override fun onBindViewHolder(holder: AbstractPathwayHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, which builds only PathwayHeaderHolder, so
        // the cast holds.
        val header = pathway.headers[position]
        (holder as PathwayHeaderHolder).bindHeader(header)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractPathwayHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.pathway_header, parent, false)
        return PathwayHeaderHolder(itemView)
    }

    inner class PathwayHeaderHolder(view: View) : AbstractPathwayHolder(view) {
        /**
         * The card is a CardView, which extends FrameLayout, so the field is typed as FrameLayout.
         */
        val lessonHeaderCard: FrameLayout = view.findViewById<CardView>(R.id.pathway_lesson_header)
        val lessonTitleView = view.findViewById<TextView>(R.id.pathway_lesson_title)
        val lessonDescriptionView = view.findViewById<TextView>(R.id.pathway_lesson_description)

        val sectionHeaderLayout = view.findViewById<LinearLayout>(R.id.pathway_section_header)
        val sectionTitleView = view.findViewById<TextView>(R.id.pathway_section_title)
        val sectionMenuView: View = view.findViewById<FrameLayout>(R.id.pathway_section_menu)
        val sectionDescriptionView = view.findViewById<TextView>(R.id.pathway_section_description)

        /**
         * inputsById holds the inputs of the lesson last bound to this holder; registerInput only
         * updates ids already in it.
         */
        var inputsById = HashMap<Long, Input>()
        var header: PathwayHeader? = null
        var completedInputCount = 0

        override fun registerInput(input: Input) {
            val inputId = input.inputId ?: return
            // Inputs that belong to other lessons are ignored.
            if (inputId !in inputsById) {
                return
            }
            inputsById[inputId] = input
            // Only required inputs whose isCompleted is true count; for three required inputs with
            // isCompleted true, true and null, the count is 2.
            completedInputCount = if (inputsById.isEmpty()) 0 else inputsById.values.count { it.isRequiredInContext && (it.isCompleted ?: false) }
            updateProgressText()
        }

        override val completedCount: Int
            get() = completedInputCount

        /**
         * Holders are recycled between sections and lessons, so each branch sets the visibility of
         * both layouts.
         */
        fun bindHeader(header: PathwayHeader) {
            this.header = header
            if (header.isSection) {
                lessonHeaderCard.visibility = View.GONE
                sectionHeaderLayout.visibility = View.VISIBLE
                // A blank title falls back to the numbered string; for example, number 3 fills the
                // section_number placeholder.
                sectionTitleView.text = if (header.title.isNullOrBlank()) Phrase.from(activity.getString(R.string.section_number_title)).put("section_number", header.number).format() else header.title
                if (header.description.isNullOrEmpty()) {
                    sectionDescriptionView.visibility = View.GONE
                } else {
                    sectionDescriptionView.visibility = View.VISIBLE
                    sectionDescriptionView.text = TextFormatter.format(activity, header.description)
                    sectionDescriptionView.movementMethod = LinkMovementMethod.getInstance()
                }
                // A user is the author only when the current user exists and has a profile key
                // that pathway.isAuthor accepts; otherwise the section menu is hidden.
                val isAuthor = TelvodorApplication.getCurrentUser()?.userProfileKey?.toLong()?.let {
                    pathway.isAuthor(it)
                } ?: false
                if (isAuthor) {
                    sectionMenuView.setOnClickListener(ActionClickListener2(this, this@PathwayAdapter, header))
                } else {
                    sectionMenuView.hide()
                }
            } else {
                lessonHeaderCard.visibility = View.VISIBLE
                sectionHeaderLayout.visibility = View.GONE
                lessonTitleView.text = if (header.title.isNullOrBlank()) Phrase.from(activity.getString(R.string.lesson_number_title)).put("lesson_number", header.number).format() else header.title
                // Progress starts from the header's stored count and is recounted only when a
                // refreshed input is registered later.
                completedInputCount = header.completedCount
                updateProgressText()
                // The map is cleared because this holder may last have shown a different lesson.
                inputsById.clear()
                val steps = header.steps
                if (steps != null) {
                    for (step in steps) {
                        for (item in step.Items) {
                            val input = Input.from(item.Reference, item.Node, step)
                            val inputId = input.inputId ?: return
                            // The call goes to super because this class's override would drop the
                            // input, as its id is not yet in inputsById.
                            super.registerInput(input)
                            inputsById[inputId] = input
                        }
                    }
                }
                lessonHeaderCard.setOnClickListener(ActionClickListener(this))
            }
        }

        /**
         * Nothing is shown until a header is bound; the text pairs the completed count with the
         * header's required count.
         */
        fun updateProgressText() {
            val header = this.header ?: return
            lessonDescriptionView.text = activity.getProgressText(completedInputCount, header.requiredCount)
        }
    }
}

/*
 * A bottom sheet where the user rates one skill, passed as the "skill" argument. The end labels
 * come from the first and last configured rating levels. It shows the current self-rating if one
 * exists, or else an empty progress ring. Slider changes go to SliderChangeListener and confirm
 * goes to ClickActionListener, each given this sheet, and they work with showRatingLevel to redraw
 * the level.
 */
package app.feed

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.callbacks.ActionClickListener
import app.callbacks.ClickActionListener
import app.feed2.getRatingLevelCount
import app.feed2.getRatingLevels
import app.ui.hide
import app.ui.show
import app.ui.showProgressRing
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_skill_rating.*

class SkillRatingSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_skill_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only a BottomSheetDialog has a behavior to change, and here its dragging is switched
        // off.
        this.getDialog().let {
            (it as? BottomSheetDialog)?.behavior?.isDraggable = false
        }

        close_sheet.setOnClickListener(ActionClickListener(this))

        // Without a skill argument, setup stops after the close button is wired, so the slider and
        // the confirm button get no listeners.
        val skill: Input = arguments?.getParcelable("skill") ?: return
        skill_title.text = skill.title

        // Needs at least two levels so that the first and last differ. A null or empty name keeps
        // the layout's label.
        if (getRatingLevelCount() > 1) {
            getRatingLevels()[0].Name?.let {
                if (it.isNotEmpty())
                    beginner_label.text = it
            }
            getRatingLevels()[getRatingLevelCount() - 1].Name?.let {
                if (it.isNotEmpty())
                    expert_label.text = it
            }
        }

        val currentRating = skill.selfRating?.level

        if (currentRating != null) {
            showRatingLevel(currentRating)
            skill_rating_slider.value = currentRating.toFloat()

            activity?.getString(R.string.update_skill_rating)?.let {
                skill_rating_dialog_title.text = it
            }
        } else {
            // With INITIAL_LEVEL 0 the ring fraction is 0, so the ring starts empty.
            showProgressRing(skill_level_dashes, INITIAL_LEVEL.toFloat() / getRatingLevelCount())
        }

        skill_rating_slider.addOnChangeListener(SliderChangeListener(this))
        confirm_button.setOnClickListener(ClickActionListener(skill, this))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.setOnShowListener(BottomSheetShowListener.INSTANCE)
        return dialog
    }

    companion object {
        const val INITIAL_LEVEL = 0
    }

    fun showRatingLevel(level: Int){
        // Levels are 1-based: level 1 reads index 0. The ring fraction is level over count, so
        // level 2 of 4 fills half.
        skill_rating_description.text = getRatingLevels()[level - 1].Description
        showProgressRing(skill_level_dashes, level.toFloat() / getRatingLevelCount())

        skill_level_number.text = level.toString()
        skill_level_number.show()
        skill_add_self_rating.hide()
    }
}

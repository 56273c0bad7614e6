// Stands in for the Kotlin Android Extensions synthetic accessors of layout/fragment_skill_rating.xml (the plugin is gone from Kotlin).
package kotlinx.android.synthetic.main.fragment_skill_rating

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import com.telvodor.android.R

/**
 * Each read looks the view up again through requireView(), so it throws IllegalStateException
 * whenever the fragment has no view, before its view is created or after it is destroyed.
 */
val Fragment.skill_rating_dialog_title: TextView get() = requireView().findViewById(R.id.skill_rating_dialog_title)
val Fragment.close_sheet: ImageView get() = requireView().findViewById(R.id.close_sheet)
val Fragment.skill_title: TextView get() = requireView().findViewById(R.id.skill_title)
/**
 * The found view is cast to the declared type on each read, so an element of another class under
 * this id fails with ClassCastException.
 */
val Fragment.skill_level_dashes: RelativeLayout get() = requireView().findViewById(R.id.skill_level_dashes)
val Fragment.skill_level_number: TextView get() = requireView().findViewById(R.id.skill_level_number)
val Fragment.skill_add_self_rating: ImageView get() = requireView().findViewById(R.id.skill_add_self_rating)
val Fragment.skill_rating_description: TextView get() = requireView().findViewById(R.id.skill_rating_description)
/**
 * Like every accessor here, nothing is cached: two reads make two lookups in the fragment's view
 * tree.
 */
val Fragment.skill_rating_slider: Slider get() = requireView().findViewById(R.id.skill_rating_slider)
val Fragment.beginner_label: TextView get() = requireView().findViewById(R.id.beginner_label)
val Fragment.expert_label: TextView get() = requireView().findViewById(R.id.expert_label)
val Fragment.confirm_button: MaterialButton get() = requireView().findViewById(R.id.confirm_button)

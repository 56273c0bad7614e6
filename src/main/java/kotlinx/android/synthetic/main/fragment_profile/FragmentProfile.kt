// Stands in for the Kotlin Android Extensions synthetic accessors of layout/fragment_profile.xml (the plugin is gone from Kotlin).
package kotlinx.android.synthetic.main.fragment_profile

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.telvodor.android.R

/**
 * Finds each view of the profile fragment by id through requireView() on every read, without
 * caching. A read before onCreateView has returned a view, or after onDestroyView, throws
 * IllegalStateException from requireView(); a missing id or a view of another class throws as
 * well.
 */
val Fragment.profile_settings_button: ImageView get() = requireView().findViewById(R.id.profile_settings_button)
val Fragment.profile_avatar_wrapper: RelativeLayout get() = requireView().findViewById(R.id.profile_avatar_wrapper)
val Fragment.profile_avatar: ImageView get() = requireView().findViewById(R.id.profile_avatar)
val Fragment.profile_name: TextView get() = requireView().findViewById(R.id.profile_name)
val Fragment.active_learner_label: CardView get() = requireView().findViewById(R.id.active_learner_label)
/**
 * Typed as plain View, so only View members such as click listeners and visibility are reachable
 * without a cast; its count text is the separate followers_count.
 */
val Fragment.followers_button: View get() = requireView().findViewById(R.id.followers_button)
val Fragment.followers_count: TextView get() = requireView().findViewById(R.id.followers_count)
val Fragment.following_button: View get() = requireView().findViewById(R.id.following_button)
val Fragment.following_count: TextView get() = requireView().findViewById(R.id.following_count)
val Fragment.skills_button: View get() = requireView().findViewById(R.id.skills_button)
val Fragment.skill_count: TextView get() = requireView().findViewById(R.id.skill_count)
/**
 * The collection, pathways and targets entries are TextViews themselves, unlike the followers,
 * following and skills buttons, whose counts sit in separate views.
 */
val Fragment.collection_button: TextView get() = requireView().findViewById(R.id.collection_button)
val Fragment.pathways_button: TextView get() = requireView().findViewById(R.id.pathways_button)
val Fragment.targets_button: TextView get() = requireView().findViewById(R.id.targets_button)
val Fragment.knowledge_center: View get() = requireView().findViewById(R.id.knowledge_center)
val Fragment.knowledge_center_button: TextView get() = requireView().findViewById(R.id.knowledge_center_button)

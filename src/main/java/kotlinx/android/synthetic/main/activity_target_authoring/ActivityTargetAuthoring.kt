// Stands in for the Kotlin Android Extensions synthetic accessors of layout/activity_target_authoring.xml (the plugin is gone from Kotlin).
package kotlinx.android.synthetic.main.activity_target_authoring

import android.app.Activity
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.telvodor.android.R

/**
 * Finds each view of the target authoring screen by id on every read, with no caching; reads
 * belong after setContentView, and a missing id or a view of another class throws when its
 * property is read instead of yielding null. Its toolbar accessor shares name and receiver with
 * the one in the activity_takeaways package, so a file can import only one of them by that name.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.target_loading: ProgressBar get() = findViewById(R.id.target_loading)
val Activity.target_name: AutoCompleteTextView get() = findViewById(R.id.target_name)
val Activity.target_description: EditText get() = findViewById(R.id.target_description)
val Activity.autopopulate_switch: Switch get() = findViewById(R.id.autopopulate_switch)
val Activity.autopopulate_info_button: ImageView get() = findViewById(R.id.autopopulate_info_button)
val Activity.tags_card: CardView get() = findViewById(R.id.tags_card)
val Activity.tags_count: TextView get() = findViewById(R.id.tags_count)
val Activity.collaborators_card: CardView get() = findViewById(R.id.collaborators_card)
val Activity.collaborators_count: TextView get() = findViewById(R.id.collaborators_count)
val Activity.visibility_card: CardView get() = findViewById(R.id.visibility_card)
val Activity.visibility_spinner: Spinner get() = findViewById(R.id.visibility_spinner)
val Activity.groups_card: CardView get() = findViewById(R.id.groups_card)
val Activity.groups_count: TextView get() = findViewById(R.id.groups_count)
/**
 * The save control is a FrameLayout, not a button; its label and progress bar are separate views
 * read through the two accessors below.
 */
val Activity.save_button: FrameLayout get() = findViewById(R.id.save_button)
val Activity.save_button_text: TextView get() = findViewById(R.id.save_button_text)
val Activity.save_progress_bar: ProgressBar get() = findViewById(R.id.save_progress_bar)

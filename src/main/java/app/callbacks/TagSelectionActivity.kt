/*
 * Base screen for picking tags from a tag cloud. onCreate seeds selectedTags from the TAGS extra,
 * sends search text changes to DispatchingCallback and records each check or uncheck in
 * selectedTags. Subclasses implement onSearchChanged and pass results back through showTags, which
 * redraws the cloud with the current selection followed by the new results. A back press reports
 * result code 0.
 */
package app.callbacks

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jakewharton.rxbinding.widget.RxTextView
import com.telvodor.android.R
import com.telvodor.android.model.Selectable
import com.telvodor.android.views.TagCloud

abstract class TagSelectionActivity<T : Selectable> : AppCompatActivity() {

    @JvmField var selectedTags = arrayListOf<T>()
    var availableTags = arrayListOf<T>()

    fun showTags(tags: List<T>) {
        if (!isFinishing && !isDestroyed) {
            availableTags.clear()
            // Drops tags with no display name; availableTags is replaced on each call, not merged.
            val filtered = tags.filter { it?.displayName != null }
            availableTags.addAll(filtered)
            val all = arrayListOf<T>()
            all.addAll(selectedTags)
            all.addAll(availableTags)
            findViewById<TagCloud<T>>(R.id.tags_tag_cloud).selectTags(all, null)
        }
    }

    override fun onBackPressed() {
        // Result code 0 equals RESULT_CANCELED and is set before the default back handling
        // finishes the activity.
        setResult(0)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_cloud_selection)
        findViewById<EditText>(R.id.search_term).hint = getString(R.string.search_tags)
        findViewById<TextView>(R.id.search_selection_cancel).text = getString(R.string.done)
        findViewById<TextView>(R.id.search_selection_cancel).setOnClickListener(ActionClickListener(this))
        val tagCloud = findViewById<TagCloud<T>>(R.id.tags_tag_cloud)

        if (intent.hasExtra("TAGS")) {
            // A missing list becomes an empty one, so later add and remove calls still work.
            selectedTags = intent.getParcelableArrayListExtra<T>("TAGS") ?: arrayListOf()
            tagCloud.selectTags(selectedTags, null)
        }

        RxTextView.textChanges(findViewById<EditText>(R.id.search_term))
                .subscribe(DispatchingCallback(this, tagCloud), RequestCallbacks.TAG_SEARCH_TERM_FAILED)

        tagCloud.setOnCategoryFollowedClickListener { checked, category ->
            if(checked) {
                // Unchecked casts; remove relies on the tag type's equals to find the entry.
                selectedTags.add(category as T)
            } else {
                selectedTags.remove(category as T)
            }
            null
        }
    }

    abstract fun onSearchChanged(text: String)

    override fun onDestroy() {
        super.onDestroy()
    }
}

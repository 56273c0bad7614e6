/*
 * Runs the screen for creating or editing a target's name, description, tags, collaborators,
 * groups and visibility. A "target" intent extra selects edit mode: the fields are prefilled and
 * the full target is fetched before the counts, cards and spinner are filled. Without the extra,
 * the current user is preselected as the only collaborator and NAME_NOT_PROVIDED is recorded. The
 * validationIssues set gates the save button, and updateGroupsValidation keeps the groups issue in
 * step with the spinner and the groups list. Selection screens report back through
 * onActivityResult by request code, and the lists and fields survive recreation through the KEY_
 * bundle entries.
 */
package com.telvodor.android.activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.callbacks.AutopopulateItemClickListener
import app.callbacks.BaseTelvodorActivity
import app.callbacks.ClickActionListener
import app.callbacks.DispatchingCallback
import app.callbacks.FilterToggleListener2
import app.callbacks.GetTaxonomyCallback
import com.f2prateek.rx.preferences2.RxSharedPreferences
import androidx.preference.PreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.android.schedulers.AndroidSchedulers as Rx1AndroidSchedulers
import app.ui.PathwayVisibilityOptions
import app.ui.hide
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.Constants
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.GroupSelectable
import com.telvodor.android.model.SelectableTitle
import com.telvodor.android.model.Target
import com.telvodor.android.model.User
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.jakewharton.rxbinding3.widget.textChanges
import kotlinx.android.synthetic.main.activity_target_authoring.*
import java.util.concurrent.TimeUnit

class TargetAuthoringActivity : BaseTelvodorActivity() {

    /**
     * Stays null for a new target, and is set from the intent extra or from saved state.
     */
    var targetId: Long? = null
    /**
     * Follows the "authorTargets" preference through the subscription in onCreate.
     */
    @JvmField
    var authorTargetsEnabled = false

    @JvmField
    var isEditing = false
    /**
     * Set only through setSaving, which also swaps the button text for the progress bar.
     */
    var isSaving = false
        private set
    /**
     * True only while the visibility spinner is at position 2.
     */
    var isGroupVisibilitySelected = false
    @JvmField
    val validationIssues = HashSet<ValidationIssue>()

    /**
     * Stays null until a target is loaded or tags are picked, and a null list is saved as a null
     * array.
     */
    @JvmField
    var tags: List<SelectableTitle>? = null
    @JvmField
    var groups: List<GroupSelectable>? = null
    @JvmField
    var collaborators: MutableList<User> = ArrayList()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_target_authoring)
        toolbar.title = getString(R.string.create_target)
        setSupportActionBar(toolbar)
        setupToolbar(toolbar)

        // With no current user, onCreate stops after the toolbar is set up, so no listeners are
        // attached.
        val currentUser = TelvodorApplication.getCurrentUser() ?: return

        val authorTargetsPreference = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this)).getBoolean("authorTargets", false)
        authorTargetsPreference.asObservable().subscribe { enabled: Boolean -> authorTargetsEnabled = enabled }
        // Reading the stored value directly means the field is current before getVisibilityOptions
        // uses it below, and the == true check maps a null Boolean to false.
        authorTargetsEnabled = authorTargetsPreference.get() == true

        val visibilityOptions = PathwayVisibilityOptions.getVisibilityOptions(this, currentUser.isInOrg, authorTargetsEnabled)
        visibility_spinner.adapter = ArrayAdapter(this, R.layout.simple_spinner_dropdown_item, visibilityOptions)

        val target = intent.getParcelableExtra<Target?>("target")
        if (target != null) {
            target_name.setText(target.name)
            target_description.setText(target.description ?: "")
            targetId = target.targetId

            show(target_loading)
            // The name and description from the parcel appear at once, while the rest waits for
            // this request, and a null body or Target skips finishLoadingTarget.
            Api.createApiService().getTarget(target.targetId)
                    .observeOn(Rx1AndroidSchedulers.mainThread())
                    .subscribe({ loadedTarget -> finishLoadingTarget(loadedTarget.body()?.Target ?: return@subscribe, visibilityOptions) }, { onResponseError() })
            // This is set as soon as the request starts, before any response arrives.
            isEditing = true
        } else {
            // A new target starts with this issue, so the save button begins hidden.
            validationIssues.add(ValidationIssue.NAME_NOT_PROVIDED)

            currentUser.isSelected = true
            collaborators.add(currentUser)
            // This count matches the single preselected collaborator just added.
            collaborators_count.showCount(visibilities = 1)

            show(tags_card)
            show(collaborators_card)
            show(visibility_card)
        }

        autopopulate_switch.setOnCheckedChangeListener(FilterToggleListener2(this))

        autopopulate_info_button.setOnClickListener {
            MaterialStyledDialog.Builder(this)
                    .setTitle(R.string.dialog_autopopulate_title)
                    .setDescription(R.string.dialog_autopopulate_text)
                    .setStyle(Style.HEADER_WITH_TITLE)
                    .setPositiveText(R.string.dialog_ok)
                    .show()
        }

        // For a new target the button starts hidden because NAME_NOT_PROVIDED is present, while in
        // edit mode the set starts empty.
        updateSaveButton()

        // The target passed here is null when creating.
        target_name.onItemClickListener = AutopopulateItemClickListener(this,target )

        // Typing "abc" quickly yields one emission about 300 ms after the last key, and an
        // unchanged text is dropped. debounce emits on a background scheduler, so results are
        // moved back to the main thread for the UI.
        target_name.textChanges().debounce(300, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DispatchingCallback(this,target))

        tags_card.setOnClickListener { v ->
            val intent = Intent(this@TargetAuthoringActivity, TargetTagSelectionActivity::class.java)
            // With no tags loaded or picked yet, this puts a null array.
            intent.putExtra(Constants.EXTRA_DATA, tags?.toTypedArray())
            // The result is handled by the requestCodeTagTaxonomy branch of onActivityResult.
            startActivityForResult(intent, requestCodeTagTaxonomy)

            overridePendingTransition(R.anim.slide_in_right, R.anim.stay)
        }
        collaborators_card.setOnClickListener { v ->
            GetTaxonomyCallback.navigateToCollaboratorSelectionActivity(
                    this, requestCodeCollaboratorTaxonomy, collaborators.toTypedArray(), true)
        }
        groups_card.setOnClickListener { v ->
            GetTaxonomyCallback.navigateToGroupSelectionActivity(
                    this, requestCodeGroupTaxonomy, groups?.toTypedArray(), true)
        }


        visibility_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                // Set text color
                val selectedText = v as TextView?
                if (selectedText != null) {
                    selectedText.setTextColor(ContextCompat.getColor(this@TargetAuthoringActivity, R.color.shuttle))

                    // Set font
                    val font = Typeface.createFromAsset(assets, "Inter-Regular.otf")
                    selectedText.typeface = font
                    selectedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)

                    // Positions 2 and above show the groups card, but only position 2 counts as
                    // group visibility. At position 3 the card is shown while the groups issue is
                    // cleared.
                    if (position > 1) {
                        show(groups_card)
                    } else {
                        hide(groups_card)
                    }
                    isGroupVisibilitySelected = position == 2
                    updateGroupsValidation()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // DO NOTHING
            }

        }

        save_button.setOnClickListener(ClickActionListener(this,currentUser))
    }

    /**
     * Uses the same visibility list as the spinner adapter, so the index computed below points at
     * the matching entry.
     */
    private fun finishLoadingTarget(loadedTarget: Target, targetVisibilitiesList: List<String>) {
        hide(target_loading)

        tags = loadedTarget.tags
        tags_count.showCount(visibilities = tags?.size ?: 0)
        groups = loadedTarget.groups
        groups_count.showCount(visibilities = groups?.size ?: 0)

        // Copying into a new ArrayList lets the activity replace or change collaborators without
        // touching loadedTarget's list.
        collaborators = ArrayList(loadedTarget.users)
        collaborators_count.showCount(visibilities = collaborators.size)

        // The tags card is shown when the target has either tags or groups.
        if (loadedTarget.hasTags || loadedTarget.hasGroups()) {
            show(tags_card)
        }

        show(collaborators_card)

        with(loadedTarget) {
            // Changing the selection fires onItemSelected, which re-runs the groups validation
            // against the groups loaded above.
            visibility_spinner.setSelection(PathwayVisibilityOptions.indexOf(targetVisibilitiesList, loadedTarget))
            if (hasGroups()) {
                show(groups_card)
            }
        }

        show(visibility_card)
    }

    /** The plan could not be loaded: the loading view goes away and the fields stay as they are. */
    private fun onResponseError() {
        hide(target_loading)
    }

    fun updateSaveButton() {
        if (validationIssues.size == 0) {
            show(save_button)
        } else {
            hide(save_button)
        }
    }

    /**
     * Records the issue only when position 2 is selected and groups is null or empty, for example
     * position 2 with an empty list, and then refreshes the save button.
     */
    fun updateGroupsValidation() {
        val validationIssue = ValidationIssue.GROUPS_VISIBILITY_WITHOUT_GROUPS_SELECTED
        if (isGroupVisibilitySelected) {
            if (groups == null || groups!!.isEmpty()) {
                validationIssues.add(validationIssue)
            } else {
                validationIssues.remove(validationIssue)
            }
        } else {
            validationIssues.remove(validationIssue)
        }
        updateSaveButton()
    }

    /**
     * A count of zero or less hides the view and leaves its old text. A positive count shows the
     * view with the number as its text.
     */
    fun TextView.showCount(visibilities: Int) {
        if (visibilities > 0) {
            show(this)
            text = visibilities.toString()
        } else {
            hide(this)
        }
    }

    /**
     * A missing name or description sets null text, and a null array leaves the current list
     * unchanged.
     */
    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        target_name.setText(savedInstanceState.getString(KEY_NAME))
        target_description.setText(savedInstanceState.getString(KEY_DESCRIPTION))

        val tagArray = savedInstanceState.getParcelableArray(KEY_TAGS)
        if (tagArray != null) {
            // Elements of other types are dropped, while the count still uses the array's full
            // length.
            tags = tagArray.filterIsInstance<SelectableTitle>()
            tags_count.showCount(visibilities = tagArray.size)
        }

        val collaboratorArray = savedInstanceState.getParcelableArray(KEY_COLLABORATORS)
        if (collaboratorArray != null) {
            collaborators = collaboratorArray.filterIsInstance<User>().toMutableList()
            collaborators_count.showCount(visibilities = collaboratorArray.size)
        }

        // Falls back to position 0 when no value was saved.
        visibility_spinner.setSelection(savedInstanceState.getInt(KEY_VISIBILITY))

        val groupArray = savedInstanceState.getParcelableArray(KEY_GROUPS)
        if (groupArray != null) {
            groups = groupArray.filterIsInstance<GroupSelectable>()
            groups_count.showCount(visibilities = groupArray.size)
        }

        // getLong returns 0 when KEY_ID is absent, so a recreated new target gets 0 here instead
        // of null.
        targetId = savedInstanceState.getLong(KEY_ID)

        super.onRestoreInstanceState(savedInstanceState)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_NAME, target_name.text.toString())
        outState.putString(KEY_DESCRIPTION, target_description.text.toString())
        outState.putParcelableArray(KEY_TAGS, tags?.toTypedArray())
        outState.putParcelableArray(KEY_COLLABORATORS, collaborators.toTypedArray())
        outState.putInt(KEY_VISIBILITY, visibility_spinner.selectedItemPosition)
        outState.putParcelableArray(KEY_GROUPS, groups?.toTypedArray())
        // The id is written only when present.
        targetId?.let { outState.putLong(KEY_ID, it) }
        super.onSaveInstanceState(outState)
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
    }

    /**
     * Each branch replaces its list and count only when the result carries the matching
     * "Selected…" extra.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            requestCodeTagTaxonomy -> if (data != null) {
                val selectedTags = data.getParcelableArrayListExtra<SelectableTitle>("SelectedTags")
                if (selectedTags != null) {
                    tags_count.showCount(visibilities = selectedTags.size)
                    tags = selectedTags
                }
            }
            requestCodeCollaboratorTaxonomy -> if (data != null) {
                val selectedCollaborators = data.getParcelableArrayListExtra<User>("SelectedCollaborators")
                if (selectedCollaborators != null) {
                    collaborators_count.showCount(visibilities = selectedCollaborators.size)
                    collaborators = selectedCollaborators
                }
            }
            // Unlike the other branches, this one re-runs the groups validation even when no data
            // comes back, for example after the picker is cancelled.
            requestCodeGroupTaxonomy -> {
                if (data != null) {
                    val selectedGroups = data.getParcelableArrayListExtra<GroupSelectable>("SelectedGroups")
                    if (selectedGroups != null) {
                        groups_count.showCount(visibilities = selectedGroups.size)
                        groups = selectedGroups
                    }
                }
                updateGroupsValidation()
            }
        }
    }

    /**
     * Toggles only which child views are visible, and the button itself stays clickable.
     */
    fun setSaving(value: Boolean) {
        isSaving = value
        if (isSaving) {
            hide(save_button_text)
            show(save_progress_bar)
        } else {
            show(save_button_text)
            hide(save_progress_bar)

        }
    }

    /**
     * Each value held in validationIssues keeps the save button hidden.
     */
    enum class ValidationIssue {
        NAME_NOT_PROVIDED,
        GROUPS_VISIBILITY_WITHOUT_GROUPS_SELECTED
    }

    companion object {
        private const val KEY_NAME = "NAME"
        private const val KEY_DESCRIPTION = "DESCRIPTION"
        private const val KEY_TAGS = "TAGS"
        private const val KEY_COLLABORATORS = "COLLABORATORS"
        private const val KEY_VISIBILITY = "VISIBILITY"
        private const val KEY_GROUPS = "GROUPS"
        private const val KEY_ID = "ID"

        /**
         * These values tell onActivityResult which selection screen returned.
         */
        private const val requestCodeTagTaxonomy = 1
        private const val requestCodeCollaboratorTaxonomy = 2
        private const val requestCodeGroupTaxonomy = 3

    }
}

/*
 * Runs an Android screen for creating a new pathway or editing an existing one. onCreate fills the
 * form from a "pathway" intent extra or, when there is none, starts empty with the current user as
 * the only collaborator, then wires the name watcher, the four cards, the visibility spinner and
 * the create button. Form errors live in validationErrors; the name watcher and validateGroups add
 * or remove entries and then call updateCreateButton. Results from the card screens arrive in
 * onActivityResult under codes 0 to 3 and update tags, collaborators, groups or start uploadImage,
 * which stores the uploaded image's path in serverImageUri. onSaveInstanceState and
 * onRestoreInstanceState carry the form across activity recreation.
 */
package com.telvodor.android.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.GroupSelectable
import com.telvodor.android.model.Pathway
import com.telvodor.android.model.Skill
import com.telvodor.android.model.User
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import app.callbacks.BaseTelvodorActivity
import app.callbacks.CallbackDispatcher
import app.callbacks.ClickActionListener
import app.callbacks.ImageUploadCallback
import app.callbacks.PathwayClickListener
import app.callbacks.PathwayViewRunnable
import app.callbacks.ResponseCallback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.schedulers.Schedulers
import timber.log.Timber
import app.ui.PathwayVisibilityOptions
import app.ui.VisibilityChoices
import app.ui.hide
import app.ui.show

class PathwayAuthoringActivity : BaseTelvodorActivity() {
    @JvmField
    var selectedGroups: List<GroupSelectable>? = null
    /**
     * True only while the spinner sits at position 2; validateGroups reads it to decide whether an
     * empty group list counts as an error.
     */
    var groupsVisibilitySelected = false
    /**
     * Stays null for a new pathway; it is set from the intent extra or from the saved "ID" entry.
     */
    var pathwayId: Long? = null
    var authorPathwaysEnabled: Boolean = false
    /**
     * Set only through setSavingState, alongside the swap between the create label and the
     * progress bar.
     */
    var saving = false

    enum class ValidationError {
        PATHWAY_NAME_NOT_PROVIDED,
        GROUPS_VISIBILITY_WITHOUT_GROUPS_SELECTED
    }

    var localImageUri: Uri? = null
    var serverImageUri: String? = null
    @JvmField
    var tags: List<Skill>? = null
    @JvmField
    var collaborators: MutableList<User> = mutableListOf()
    /**
     * Holds the form's current errors. The create button is visible only while this set is empty,
     * so each change to it must be followed by updateCreateButton.
     */
    val validationErrors: MutableSet<ValidationError> = HashSet()

    /**
     * The group error applies only when group visibility is chosen and the list is null or empty.
     * In every other case the error is removed, so moving the spinner away from group visibility
     * clears a stale error.
     */
    fun validateGroups() {
        if (groupsVisibilitySelected) {
            if (selectedGroups == null || selectedGroups!!.isEmpty()) {
                validationErrors.add(ValidationError.GROUPS_VISIBILITY_WITHOUT_GROUPS_SELECTED)
            } else {
                validationErrors.remove(ValidationError.GROUPS_VISIBILITY_WITHOUT_GROUPS_SELECTED)
            }
        } else {
            validationErrors.remove(ValidationError.GROUPS_VISIBILITY_WITHOUT_GROUPS_SELECTED)
        }
        updateCreateButton()
    }

    fun updateCreateButton() {
        if (validationErrors.size == 0) show(findViewById<FrameLayout>(R.id.pathway_create))
        else hide(findViewById<FrameLayout>(R.id.pathway_create))
    }

    /**
     * Hides the badge for zero or negative counts rather than showing "0".
     */
    fun showCount(view: TextView, count: Int) {
        if (count > 0) {
            show(view)
            view.text = count.toString()
        } else {
            hide(view)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pathway_authoring)

        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.create_pathway)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        // Without a signed-in user the method returns right after the layout is set, so none of
        // the listeners below are attached.
        val user = TelvodorApplication.getCurrentUser() ?: return

        // Whether pathway authoring is enabled in the stored configuration
        val configManager = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this))
        // The flag defaults to false when the key is absent. It is read once through get() below,
        // so the spinner options are built from the value stored at this moment.
        val configFeature = configManager.getBoolean("authorPathways", false)
        configFeature.asObservable().subscribe(CallbackDispatcher(this))
        // The comparison with true turns the stored value into a plain Boolean.
        authorPathwaysEnabled = configFeature.get() == true

        if (!user.isInOrg) {
            hide(findViewById<CardView>(R.id.pathway_collaborators))
        }
        val visibilityOptions =
            VisibilityChoices.getVisibilityOptions(
                this,
                user.isInOrg,
                authorPathwaysEnabled
            )
        val visibilityAdapter =
            ArrayAdapter(this, R.layout.simple_spinner_dropdown_item, visibilityOptions)
        findViewById<Spinner>(R.id.pathway_visibility_spinner).adapter = visibilityAdapter
        val extras = intent.getParcelableExtra<Pathway>("pathway")
        if (extras != null) {
            val pathway = extras
            pathwayId = pathway.id
            findViewById<EditText>(R.id.pathway_name).setText(pathway.title)
            findViewById<EditText>(R.id.pathway_description).setText(pathway.summary)
            val pathwayImage = pathway.imageUrl
            if (pathwayImage != null) {
                // Keeps only the URL path with a "~" prefix: an image URL whose path is /img/a.png
                // is stored as "~/img/a.png". A URL that fails to parse leaves an empty string,
                // and the image is still loaded from the full URL below.
                serverImageUri = try {
                    "~" + URI(pathwayImage).path
                } catch (e: Exception) {
                    Timber.w(e, "Unable to parse pathway image from url: %s", pathwayImage)
                    ""
                }
                Picasso.get().load(pathwayImage)
                    .into(findViewById<ImageView>(R.id.pathway_image_view), null)
                show(findViewById<ImageView>(R.id.pathway_image_view))
                hide(findViewById<FrameLayout>(R.id.container_with_dotted_border))
            }

            // Stored tag names become Skill objects already marked selected, with the name used
            // for two of the constructor fields.
            pathway.Details.TagNames?.let { tagNames ->
                tags = tagNames.map {
                    Skill(null, it, it, null, null, false, null).apply { isSelected = true }
                }
                val count = findViewById<TextView>(R.id.pathway_tags_count)
                showCount(count, tagNames.size)
            }

            // Existing authors are marked selected before being copied into a new mutable list,
            // which replaces the current collaborators.
            pathway.Details.Authors?.let { collaborators ->
                collaborators.forEach { u: User -> u.isSelected = true }
                this.collaborators = collaborators.toMutableList()
                val count = findViewById<TextView>(R.id.pathway_collaborators_count)
                showCount(count, collaborators.size)
            }
            // Privacy levels 1 and 3 swap places in the spinner order
            val privacyLevel = when (pathway.Details.PrivacyLevel) {
                1 -> 3
                3 -> 1
                else -> pathway.Details.PrivacyLevel
            }
            // A level with no matching entry in this user's options cannot be chosen. The spinner
            // is replaced by read-only text taken from the org option list at the same index. For
            // example, with three options, position 3 shows org option 3 as text.
            if (privacyLevel >= visibilityOptions.size) {
                val text = PathwayVisibilityOptions.getOrgVisibilityOptions(this)[privacyLevel]
                hide(findViewById<Spinner>(R.id.pathway_visibility_spinner))
                hide(findViewById<ImageView>(R.id.pathway_visibility_spinner_select))
                show(findViewById<TextView>(R.id.pathway_visibility_spinner_read_only))
                findViewById<TextView>(R.id.pathway_visibility_spinner_read_only).text = text
            } else {
                findViewById<Spinner>(R.id.pathway_visibility_spinner).setSelection(privacyLevel)
            }
            pathway.Details.Groups?.let { groups ->
                groups.forEach { u: GroupSelectable -> u.isSelected = true }
                selectedGroups = groups
                val count = findViewById<TextView>(R.id.pathway_visible_groups_count)
                showCount(count, groups.size)
            }
        } else {
            // A new pathway starts with an empty name, so the error is recorded and the create
            // button stays hidden until a name is typed.
            validationErrors.add(ValidationError.PATHWAY_NAME_NOT_PROVIDED)
            hide(findViewById<FrameLayout>(R.id.pathway_create))
            // The creator is added as a pre-selected collaborator, so the badge starts at 1.
            user.isSelected = true
            collaborators.add(user)
            val count = findViewById<TextView>(R.id.pathway_collaborators_count)
            showCount(count, 1)
        }
        findViewById<EditText>(R.id.pathway_name).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Any non-empty text, even whitespace, clears the name error. Deleting all characters
            // brings the error back.
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) > 0) {
                    validationErrors.remove(ValidationError.PATHWAY_NAME_NOT_PROVIDED)
                } else {
                    validationErrors.add(ValidationError.PATHWAY_NAME_NOT_PROVIDED)
                }
                updateCreateButton()
            }
        })
        val pathwayImage = findViewById<CardView>(R.id.pathway_image)
        // The numbers passed to these listeners match the request codes handled in
        // onActivityResult: 0 image, 1 tags, 2 collaborators, 3 visible groups.
        pathwayImage.setOnClickListener(PathwayClickListener(this, 0))
        val pathwayTags = findViewById<CardView>(R.id.pathway_tags)
        pathwayTags.setOnClickListener(PathwayClickListener(this, 1))
        val pathwayCollaborators = findViewById<CardView>(R.id.pathway_collaborators)
        pathwayCollaborators.setOnClickListener(
            PathwayClickListener(this, 2)
        )
        val pathwayVisibleGroups = findViewById<CardView>(R.id.pathway_visible_groups)
        pathwayVisibleGroups.setOnClickListener(
            PathwayClickListener(this, 3)
        )
        val pathwayVisibilitySpinner = findViewById<Spinner>(R.id.pathway_visibility_spinner)
        pathwayVisibilitySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                // The selected view can be null, and in that case neither the styling nor the
                // group logic below runs.
                val textView = selectedItemView as TextView?
                if (textView != null) {
                    val context = this@PathwayAuthoringActivity
                    val color = ContextCompat.getColor(context, R.color.shuttle)
                    textView.setTextColor(color)
                    textView.typeface = Typeface.createFromAsset(
                        context.assets,
                        "Inter-Regular.otf"
                    )
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)

                    // Positions 2 and higher show the groups card, but only position 2 requires at
                    // least one selected group.
                    if (position > 1) {
                        show(findViewById<CardView>(R.id.pathway_visible_groups))
                    } else {
                        hide(findViewById<CardView>(R.id.pathway_visible_groups))
                    }

                    groupsVisibilitySelected = (position == 2)
                    validateGroups()
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {}
        }
        // The current user captured here is handed to the create handler.
        findViewById<FrameLayout>(R.id.pathway_create)
            .setOnClickListener(ClickActionListener(this, user))
    }

    /**
     * Only the label and progress bar are swapped; the create button's click listener is not
     * changed here.
     */
    fun setSavingState(isSaving: Boolean) {
        saving = isSaving
        if (isSaving) {
            hide(findViewById<TextView>(R.id.pathway_create_text))
            show(findViewById<ProgressBar>(R.id.save_progress_bar))
        } else {
            show(findViewById<TextView>(R.id.pathway_create_text))
            hide(findViewById<ProgressBar>(R.id.save_progress_bar))

        }
    }

    /**
     * Expects localImageUri to be set already. The local image is shown at once while the scaled
     * copy uploads in the background.
     */
    fun uploadImage() {
        show(findViewById<ProgressBar>(R.id.image_uploading_progress_bar))
        Picasso.get().load(localImageUri)
            .into(findViewById<ImageView>(R.id.pathway_image_view), null)
        show(findViewById<ImageView>(R.id.pathway_image_view))
        hide(findViewById<FrameLayout>(R.id.container_with_dotted_border))
        val imageFile = File(cacheDir, "temp-pathway-image.jpg")
        // The file is also deleted explicitly in each of the three outcome paths below.
        imageFile.deleteOnExit()
        try {
            val imageBitmap = MediaStore.Images.Media.getBitmap(
                contentResolver,
                localImageUri
            )
            val w_p = imageBitmap.width
            val h_p = imageBitmap.height
            val max = Math.max(w_p, h_p)
            // The scale uses integer division. For example, a 1920x1080 image gives max 1920 and
            // scale 3, so it becomes 640x360. A 1000x800 image gives scale 1 and keeps its size.
            val scale = if (max > 640) max / 640 else 1
            val sw = w_p / scale
            val sh = h_p / scale
            val scaledImage = Bitmap.createScaledBitmap(imageBitmap, sw, sh, false)
            FileOutputStream(imageFile).use {
                scaledImage.compress(Bitmap.CompressFormat.PNG, 100, it)
                // On success the server path replaces serverImageUri, and the UI update is posted
                // to the main thread because this may run off it.
                val onSuccess: (String) -> Unit =
                    { serverPath: String ->
                        this@PathwayAuthoringActivity.serverImageUri = serverPath
                        this@PathwayAuthoringActivity.runOnUiThread(
                            PathwayViewRunnable(this@PathwayAuthoringActivity, 1)
                        )
                        imageFile.delete()

                    }
                // Any upload failure clears serverImageUri, so onRestoreInstanceState treats the
                // image as not yet uploaded.
                val onError: () -> Unit =
                    {
                        this@PathwayAuthoringActivity.serverImageUri = null
                        this@PathwayAuthoringActivity.runOnUiThread(
                            PathwayViewRunnable(this@PathwayAuthoringActivity, 0)
                        )
                        imageFile.delete()

                    }

                val filePathPart = MultipartBody.Part
                    .createFormData("file", imageFile.name, RequestBody.create(MediaType.parse("image/*"), imageFile))

                // The request runs on the IO scheduler. Both the success handler and the error
                // handler are passed in, and each failure path ends in onError.
                Api.createApiService()
                    .uploadPathwayPicture(filePathPart)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        ImageUploadCallback(onError, onSuccess),
                        ResponseCallback(onError, 6)
                    )
            }
        } catch (e: Exception) {
            // Reading, scaling or writing the bitmap failed, so the upload never started and the
            // same cleanup as onError is done here.
            Timber.e(e, "Error with pathway file upload")
            serverImageUri = null
            this.runOnUiThread(
                PathwayViewRunnable(
                    this,
                    0
                )
            )
            imageFile.delete()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Each branch replaces the stored list and its badge only when the result carries the
            // list. A missing intent or missing extra leaves the earlier selection in place.
            2 -> {
                if (data != null) {
                    val newCollaborators = data.getParcelableArrayListExtra<User>("SelectedCollaborators")

                    if (newCollaborators != null) {
                        val collaboratorsCount = findViewById<TextView>(R.id.pathway_collaborators_count)
                        showCount(collaboratorsCount, newCollaborators.size)
                        collaborators = newCollaborators
                    }
                }
            }
            1 -> {
                if (data != null) {
                    val newTags = data.getParcelableArrayListExtra<Skill>("SelectedTags")
                    if (newTags != null) {
                        val skillsCount = findViewById<TextView>(R.id.pathway_tags_count)
                        showCount(skillsCount, newTags.size)
                        tags = newTags
                    }
                }
            }
            0 -> {
                if (data != null) {
                    // A picker result without a URI leaves the current image unchanged.
                    val uri = data.data ?: return
                    localImageUri = uri
                    uploadImage()
                }
            }
            3 -> {

                if (data != null) {
                    val newSelectedGroups = data.getParcelableArrayListExtra<GroupSelectable>("SelectedGroups")

                    if (newSelectedGroups != null) {
                        val groupsCount = findViewById<TextView>(R.id.pathway_visible_groups_count)
                        showCount(groupsCount, newSelectedGroups.size)
                        selectedGroups = newSelectedGroups
                    }
                }
                // Runs even when no data came back, so the create button always reflects the
                // current group selection after the groups screen closes.
                validateGroups()
            }
        }
    }

    /**
     * The form is restored before calling super. The saved entries written in onSaveInstanceState
     * are read back under the same keys.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        findViewById<EditText>(R.id.pathway_name).setText(savedInstanceState.getString("NAME"))
        findViewById<EditText>(R.id.pathway_description)
            .setText(savedInstanceState.getString("DESCRIPTION"))
        serverImageUri = savedInstanceState.getString("SERVER_IMAGE_URI")
        localImageUri = savedInstanceState.getParcelable("LOCAL_IMAGE_URI")
        // A local image with no server path means the upload never finished, so it is started
        // again. Otherwise the local copy is only shown.
        if (localImageUri != null) {
            if (serverImageUri.isNullOrEmpty()) uploadImage()
            else {
                Picasso.get().load(localImageUri)
                    .into(findViewById<ImageView>(R.id.pathway_image_view), null)
                show(findViewById<ImageView>(R.id.pathway_image_view))
                hide(findViewById<FrameLayout>(R.id.container_with_dotted_border))
            }
        }
        // Tags, collaborators and groups come back as Parcelable arrays and are cast to their list
        // types. An absent key leaves the field as it was.
        savedInstanceState.getParcelableArray("TAGS")?.let { parcelableArray ->
            @Suppress("UNCHECKED_CAST")
            tags = parcelableArray.toList() as List<Skill>
            val count = findViewById<TextView>(R.id.pathway_tags_count)
            showCount(count, parcelableArray.size)
        }
        savedInstanceState.getParcelableArray("COLLABORATORS")?.let { parcelableArray ->
            @Suppress("UNCHECKED_CAST")
            collaborators = parcelableArray.toMutableList() as MutableList<User>
            val count = findViewById<TextView>(R.id.pathway_collaborators_count)
            showCount(count, parcelableArray.size)
        }
        // The spinner position is restored by index. Its listener then recomputes
        // groupsVisibilitySelected and reruns group validation.
        findViewById<Spinner>(R.id.pathway_visibility_spinner)
            .setSelection(savedInstanceState.getInt("VISIBILITY"))

        savedInstanceState.getParcelableArray("GROUPS")?.let { parcelableArray ->
            @Suppress("UNCHECKED_CAST")
            selectedGroups = parcelableArray.toList() as List<GroupSelectable>
            val count = findViewById<TextView>(R.id.pathway_visible_groups_count)
            showCount(count, parcelableArray.size)
        }
        // getLong yields 0 when the key is missing, so the check below resets the ID to null for a
        // new pathway.
        pathwayId = savedInstanceState.getLong("ID")
        // No stored ID means a new pathway, so the ID stays null.
        if (!savedInstanceState.containsKey("ID")) pathwayId = null
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("NAME", findViewById<EditText>(R.id.pathway_name).text.toString())
        outState
            .putString("DESCRIPTION", findViewById<EditText>(R.id.pathway_description).text.toString())
        outState.putString("SERVER_IMAGE_URI", serverImageUri)
        outState.putParcelable("LOCAL_IMAGE_URI", localImageUri)
        // Null tags are saved as a null array, so restore skips them and the tags stay null.
        val tagsArray = if (tags != null) tags!!.toTypedArray() else null
        outState.putParcelableArray("TAGS", tagsArray)
        outState.putParcelableArray("COLLABORATORS", collaborators.toTypedArray())
        outState.putInt("VISIBILITY", findViewById<Spinner>(R.id.pathway_visibility_spinner).selectedItemPosition)
        outState.putParcelableArray("GROUPS", selectedGroups?.toTypedArray())
        // The ID key is written only for an existing pathway, which the containsKey check in
        // onRestoreInstanceState depends on.
        if (pathwayId != null) {
            outState.putLong("ID", pathwayId!!)
        }
        super.onSaveInstanceState(outState)
    }
}

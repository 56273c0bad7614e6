/*
 * Base screen for creating or editing a simple named item with a description. onCreate inflates
 * the shared layout and sets up the toolbar. It switches to edit mode and fills both fields when a
 * name extra is present. The create button delegates to ActionClickListener, and subclasses supply
 * confirmAction.
 */
package app.callbacks

import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import app.ui.showTypefaceSnackbar
import com.telvodor.android.R

abstract class SimpleListItemEditActivity : BaseTelvodorActivity() {

    var isEditing = false

    abstract fun confirmAction(onConfirmed: () -> Unit, onCanceled: () -> Unit): Boolean

    fun showSaveError() {
        showTypefaceSnackbar(R.string.save_error, 'A', R.color.orange, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_list_item_edit)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        initToolbar(findViewById<Toolbar>(R.id.toolbar))

        // The name extra alone decides edit mode; a missing name or description falls back to an
        // empty string.
        if (intent.hasExtra("name")) {
            isEditing = true
            findViewById<EditText>(R.id.simple_list_item_name).setText(intent?.extras?.getString("name")?:"")
            findViewById<EditText>(R.id.simple_list_item_description).setText(intent?.extras?.getString("description") ?: "")
        }

        findViewById<FrameLayout>(R.id.simple_list_item_create).setOnClickListener(ActionClickListener(this))

    }


}

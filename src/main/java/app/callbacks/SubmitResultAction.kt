package app.callbacks

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.telvodor.android.R
import kotlin.jvm.internal.Lambda

// Sends the edited name and description back to the caller and closes the screen.
class SubmitResultAction(val activity: SimpleListItemEditActivity) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        var intent = Intent().apply {
            // Empty fields are sent as empty strings, never as null.
            putExtra("name", activity.findViewById<EditText>(R.id.simple_list_item_name).text.toString())
            putExtra("description", activity.findViewById<EditText>(R.id.simple_list_item_description).text.toString())
        }

        // The result must be set before finish() so that the caller receives it.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}

// Stands in for the Kotlin Android Extensions synthetic accessors of layout/activity_login.xml (the plugin is gone from Kotlin).
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.telvodor.android.R
import com.telvodor.android.views.TextInput

/**
 * Finds each login view by id anew on every read, without caching, so reads work only after the
 * activity's content view holds these ids.
 */
val Activity.email_field: TextInputEditText get() = findViewById(R.id.email_field)
val Activity.email_field_wrapper: TextInput get() = findViewById(R.id.email_field_wrapper)
/**
 * A missing id throws NullPointerException and a view of another class ClassCastException on read,
 * as the getter's declared type is non-null.
 */
val Activity.password: TextInputEditText get() = findViewById(R.id.password)
val Activity.password_field_wrapper: TextInput get() = findViewById(R.id.password_field_wrapper)
val Activity.continue_button: MaterialButton get() = findViewById(R.id.continue_button)
val Activity.forgot_password: TextView get() = findViewById(R.id.forgot_password)

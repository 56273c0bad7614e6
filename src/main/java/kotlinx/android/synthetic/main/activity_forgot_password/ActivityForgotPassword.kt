// Stands in for the Kotlin Android Extensions synthetic accessors of layout/activity_forgot_password.xml (the plugin is gone from Kotlin).
package kotlinx.android.synthetic.main.activity_forgot_password

import android.app.Activity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.telvodor.android.R
import com.telvodor.android.views.TextInput

val Activity.email_field: TextInputEditText get() = findViewById(R.id.email_field)
val Activity.email_field_wrapper: TextInput get() = findViewById(R.id.email_field_wrapper)
val Activity.continue_button: MaterialButton get() = findViewById(R.id.continue_button)

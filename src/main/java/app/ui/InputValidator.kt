package app.ui

import android.util.Patterns
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.telvodor.android.R

/** Checks a form field and shows the problem on its TextInputLayout. */
object InputValidator {
    fun validate(field: EditText, wrapper: TextInputLayout, required: Boolean): Boolean {
        if (required && field.text.toString().trim().isEmpty()) {
            return showError(wrapper, field.context.getString(R.string.field_required))
        }
        wrapper.error = null
        wrapper.isErrorEnabled = false
        return true
    }

    fun validateEmail(field: EditText, wrapper: TextInputLayout, required: Boolean): Boolean {
        if (!validate(field, wrapper, required)) return false
        val email = field.text.toString().trim()
        if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return showError(wrapper, field.context.getString(R.string.invalid_email))
        }
        return true
    }

    fun validatePassword(field: EditText, wrapper: TextInputLayout, required: Boolean): Boolean =
        validate(field, wrapper, required)

    private fun showError(wrapper: TextInputLayout, message: String): Boolean {
        wrapper.error = message
        wrapper.isErrorEnabled = true
        return false
    }
}

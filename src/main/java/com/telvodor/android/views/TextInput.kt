package com.telvodor.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.telvodor.android.R
import com.google.android.material.textfield.TextInputLayout

class TextInput (context: Context, attrs: AttributeSet?): TextInputLayout(context, attrs) {

    override fun setErrorEnabled(enabled: Boolean) {
        super.setErrorEnabled(enabled)
        if (enabled) {
            // Looked up after super, so the error view can exist when errors are enabled.
            val errorTextView = findViewById<TextView>(R.id.textinput_error)
            errorTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }

    }
}

/*
 * Completes a password reset opened from a link. onCreate takes the email and reset token out of
 * the link's path, and finishes the activity if the path doesn't match or won't decode. The
 * password field's editor actions and text changes, and the continue button, go to callbacks
 * holding this activity. submitNewPassword checks the field, requires at least eight characters
 * with a letter and a digit, and sends the email, password and token to the reset API behind a
 * progress dialog. onLoginSuccess then calls refreshUserSettings, and onRefreshComplete opens the
 * main activity.
 */
package com.telvodor.android.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import app.callbacks.ChangePasswordClickListener
import app.callbacks.ChangePasswordInputCallback
import app.callbacks.CallbackDispatcher4
import app.callbacks.ConnectionAwareActivity
import app.callbacks.ResetPasswordResultCallback
import com.jakewharton.rxbinding.widget.RxTextView
import com.telvodor.android.ApiClients
import com.telvodor.android.R
import com.telvodor.android.views.TextInput
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import java.net.URLDecoder
import keyboard.KeyboardUtils
import rx.android.schedulers.AndroidSchedulers

class ChangePasswordActivity : ConnectionAwareActivity() {
    /**
     * Both values are set together from the link and are cleared together on a decode failure.
     * submitNewPassword unwraps them with !!.
     */
    var resetToken: String? = null
    var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_password)

        // The same callback class handles editor actions with 0 and text changes with 1. The
        // button listener likewise uses 0 here and 1 after showPasswordProblem.
        RxTextView.editorActionEvents(findViewById<View>(R.id.password) as TextInputEditText).subscribe(ChangePasswordInputCallback(this, 0))
        RxTextView.textChanges(findViewById<View>(R.id.password) as TextInputEditText).subscribe(ChangePasswordInputCallback(this, 1))
        findViewById<View>(R.id.continue_button).setOnClickListener(ChangePasswordClickListener(this, 0))

        val intent = intent
        val data = intent.data

        // Expected path: /reset-password/{base64 email}/{token}
        val encodedPath = if (data == null) "" else data.encodedPath ?: ""
        // The path starts with '/', so the split yields an empty first element. For example,
        // "/reset-password/abc/xyz" gives ["", "reset-password", "abc", "xyz"], which is why index
        // 1 is compared and at least four parts are required.
        val parsedPath = TextUtils.split(encodedPath, "/")
        if (parsedPath.size >= 4 && TextUtils.equals("reset-password", parsedPath[1])) {
            try {
                // The email segment is URL-decoded, then Base64-decoded, then read as UTF-8; the
                // token is only URL-decoded. Invalid Base64 throws IllegalArgumentException, which
                // clears both fields and finishes the activity.
                val bytes = Base64.decode(URLDecoder.decode(parsedPath[2]), Base64.DEFAULT)
                email = String(bytes, Charsets.UTF_8)
                resetToken = URLDecoder.decode(parsedPath[3])
            } catch (e: IllegalArgumentException) {
                email = null
                resetToken = null
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onRefreshComplete() {
        // This is the last step of the success path: after the user settings refresh completes,
        // the main screen opens.
        openMainActivity()
    }

    /** After the new password's login is saved, the user settings are loaded, then the main screen opens. */
    fun onLoginSuccess() {
        refreshUserSettings()
    }

    override fun scheduleTokenRefresh() {
        // don't do anything
    }

    fun showPasswordProblem() {
        // Returns early once the activity is finishing or destroyed, since the result can arrive
        // after the user has left.
        if (isFinishing || isDestroyed) {
            return
        }
        (findViewById<View>(R.id.password_field_wrapper) as TextInput).error = getString(R.string.new_password_problem)
        (findViewById<View>(R.id.password_field_wrapper) as TextInput).isErrorEnabled = true
        // The continue button is rebound with mode 1 after the problem is shown.
        findViewById<MaterialButton>(R.id.continue_button).setOnClickListener(ChangePasswordClickListener(this, 1))
    }

    fun submitNewPassword() {
        // The base validation runs first, and the password policy below is checked only when it
        // passes.
        var validationPassed = connectionHelper.validate(findViewById<View>(R.id.password) as TextInputEditText,
                findViewById<View>(R.id.password_field_wrapper) as TextInput,
                true)

        if (validationPassed) {
            val inputPassword = (findViewById<View>(R.id.password) as TextInputEditText).text.toString()

            // Minimum 8 characters, one alphabetic and one numeric
            val hasMinimumLength = inputPassword.length >= 8
            var hasAlpha = false
            var hasNumeric = false
            // The loop stops as soon as both a digit and a letter have been seen; for example,
            // "a1bcdefg" stops at '1'. Length is checked separately, so "abc12" fails on length
            // alone.
            for (c in inputPassword.toCharArray()) {
                if (Character.isDigit(c)) {
                    hasNumeric = true
                    if (hasAlpha) {
                        break
                    }
                }
                if (Character.isLetter(c)) {
                    hasAlpha = true
                    if (hasNumeric) {
                        break
                    }
                }
            }
            // If any rule fails, the policy message is shown and validationPassed is cleared, so
            // no request is sent.
            if (!hasMinimumLength || !hasNumeric || !hasAlpha) {
                (findViewById<View>(R.id.password_field_wrapper) as TextInput).error =
                        (findViewById<View>(R.id.password) as TextInputEditText).context.getString(R.string.password_policy)
                (findViewById<View>(R.id.password_field_wrapper) as TextInput).isErrorEnabled = true
                validationPassed = false
            }
        }

        if (validationPassed) {
            KeyboardUtils.hideKeyboard(this)

            val apiService = ApiClients.getDefaultAuthApi()
            val inputPassword = (findViewById<View>(R.id.password) as TextInputEditText).text.toString()
            // The dialog is indeterminate and cannot be cancelled. Both result callbacks receive
            // it.
            val progressDialog =
                    ProgressDialog.show(this, null, getString(R.string.resetting_password), true, false)
            // The !! unwraps rely on onCreate having set email and resetToken. onCreate finishes
            // the activity whenever it could not set them.
            apiService
                    .resetPassword(email!!, inputPassword, resetToken!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CallbackDispatcher4(
                        inputPassword,
                        this,
                        progressDialog),
                      ResetPasswordResultCallback(progressDialog, this))
        }
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }
}

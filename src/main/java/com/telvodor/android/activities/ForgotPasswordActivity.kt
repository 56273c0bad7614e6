/*
 * Collects an email and asks the auth API to send a password reset. onCreate fills the field from
 * the "email" extra, sends editor actions and text changes to ForgotPasswordEventHandler, and
 * sends continue taps to ForgotPasswordNavigationListener. sendResetRequest posts a
 * ForgotPasswordRequest and hands success and error, on the main thread, to
 * ForgotPasswordSubmitCallback instances tagged 1 and 0, which share the progress dialog.
 */
package com.telvodor.android.activities

import android.app.ProgressDialog
import android.os.Bundle

import com.telvodor.android.ApiClients
import com.telvodor.android.R
import com.telvodor.android.model.network.ForgotPasswordRequest

import app.callbacks.ConnectionAwareActivity
import app.callbacks.ForgotPasswordEventHandler
import app.callbacks.ForgotPasswordNavigationListener
import app.callbacks.ForgotPasswordSubmitCallback

import com.jakewharton.rxbinding.widget.RxTextView

import kotlinx.android.synthetic.main.activity_forgot_password.*

import keyboard.KeyboardUtils
import app.ui.InputValidator

import rx.android.schedulers.AndroidSchedulers

class ForgotPasswordActivity: ConnectionAwareActivity() {
    @JvmField
    public var requestInProgress = false

    /**
     * Left empty, so this screen schedules no token refresh.
     */
    override fun scheduleTokenRefresh() {}

    override fun onRefreshComplete() {
        openMainActivity()
    }

    fun sendResetRequest() {
        // requestInProgress is set only after validation passes, so an invalid email leaves it
        // false and the button enabled.
        if (requestInProgress) return
        if (!InputValidator.validate(email_field, email_field_wrapper, true)) return
        requestInProgress = true
        continue_button.setEnabled(false)
        val email = email_field.text.toString()
        KeyboardUtils.hideKeyboard(this)
        val progress = ProgressDialog.show(this, null, getString(R.string.reset_request), true, false)
        ApiClients.getDefaultAuthApi().forgotPassword(ForgotPasswordRequest(email)).observeOn(AndroidSchedulers.mainThread())
            .subscribe(ForgotPasswordSubmitCallback(this, progress, 1), ForgotPasswordSubmitCallback(this, progress, 0))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        // With no "email" extra, onCreate stops here and attaches no listeners.
        val email: String = intent?.extras?.getString("email") ?: return
        email_field.setText(email)
        email_field.setSelection(email_field.text?.length?: 0)
        RxTextView.editorActionEvents(email_field).subscribe(ForgotPasswordEventHandler(this, 0))
        // Text made only of spaces trims to empty, so continue starts disabled.
        continue_button.isEnabled = email_field.text?.trim()?.isNotEmpty() == true
        RxTextView.textChanges(email_field).subscribe(ForgotPasswordEventHandler(this, 1))
        continue_button.setOnClickListener(ForgotPasswordNavigationListener(this, requestCode))
    }

    companion object {
        const val requestCode = 0
        const val DEFAULT_CODE = requestCode
    }
}

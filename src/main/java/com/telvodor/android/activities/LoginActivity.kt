/*
 * Runs a two-step sign-in screen: an email step that asks the server about the address, then a
 * password step, plus a path that exchanges an authorization code found in the launching or new
 * intent's data. onCreate wires text and editor-action streams and click listeners to the fields,
 * and configureLoginFields lays out whichever step isPasswordStep selects. loginPending and
 * emailCheckInProgress block duplicate requests until resetLoginState clears them, and
 * progressDialog holds the current spinner. finishLogin refreshes user settings; onRefreshComplete
 * may prompt for biometrics before onLoginComplete opens the main screen, while onRefreshError
 * goes through onLoginFailure.
 */
package com.telvodor.android.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import app.callbacks.AsyncResultCallback
import app.callbacks.ConnectionAwareActivity
import app.callbacks.DialogClickListener
import app.callbacks.DispatchingCallback
import app.callbacks.CallbackDispatcher4
import app.callbacks.LoginClickHandler
import app.callbacks.LoginClickListener
import app.callbacks.LoginTask
import app.feed2.AuthSession
import app.feed2.CrashReporter
import app.feed2.FeatureFlags
import app.feed2.Tracker
import app.ui.BackgroundInvoker
import app.ui.BiometricAuthenticator
import app.ui.dismissDialog
import app.ui.hide
import app.ui.show
import com.telvodor.android.ApiClients
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.services.AnalyticsEvent
import com.telvodor.android.util.InvalidAccountException
import androidx.preference.PreferenceManager
import com.jakewharton.rxbinding.widget.RxTextView
import com.squareup.phrase.Phrase
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import keyboard.KeyboardUtils
import app.ui.InputValidator
import actions.ActionRunnable
import kotlinx.android.synthetic.main.activity_login.*
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * The Subscription values returned by the subscribe calls below are never kept, and this stops
 * lint from flagging each one.
 */
@SuppressLint("CheckResult")
class LoginActivity : ConnectionAwareActivity() {

    companion object {
        const val DEFAULT_FLAG2 = 0
    }

    var email: String? = null
    /**
     * Set when an email check starts and cleared only in resetLoginState, so repeated taps start
     * at most one check.
     */
    @JvmField
    var emailCheckInProgress = false
    @JvmField
    var baseUrl: String? = null
    @JvmField
    var progressDialog: ProgressDialog? = null
    /**
     * Selects the step configureLoginFields shows; onRestoreInstanceState sets it back to false,
     * so a restored screen always starts at the email step.
     */
    @JvmField
    var isPasswordStep = false
    /**
     * Starts true, so attemptPasswordLogin does nothing until resetLoginState clears it;
     * onLoginFailure also skips its UI reset while it is set.
     */
    @JvmField
    var loginPending = true
    /** Set when a login succeeds, so LoginTask mode 0 clears the password field. */
    @JvmField
    var clearPasswordPending = false
    @JvmField
    val dialogClickListener: DialogInterface.OnClickListener = DialogClickListener(this)

    override fun onBackPressed() {
        // Sends the whole task to the background instead of finishing, so back never leaves the
        // login screen for a screen behind it.
        moveTaskToBack(true)
    }

    /**
     * The empty body means this screen schedules no token refresh.
     */
    override fun scheduleTokenRefresh() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Runs on every creation; data with no code parameter only logs the view and resets login
        // state.
        handleAuthRedirect(intent.data)

        BackgroundInvoker { AuthSession.registerDevice() }

        // Each handler gets this activity and its own index: 0 and 1 for the email field's actions
        // and text, 2 and 3 for the password field's.
        RxTextView.editorActionEvents(email_field).subscribe(LoginClickHandler(this, 0))
        RxTextView.textChanges(email_field).subscribe(LoginClickHandler(this, 1))

        RxTextView.editorActionEvents(password).subscribe(LoginClickHandler(this, 2))
        RxTextView.textChanges(password).subscribe(LoginClickHandler(this, 3))

        // Whitespace-only input such as "  " trims to empty and leaves the button disabled.
        continue_button.isEnabled = email_field?.text?.trim()?.isNotEmpty() ?: false
        forgot_password.setOnClickListener(LoginClickListener(this, 2))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A redirect delivered to a running instance goes through the same code exchange as one
        // received at creation.
        handleAuthRedirect(intent.data)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Reads the trimmed address that onSaveInstanceState stored under the same key.
        savedInstanceState.getString("Username")?.let { email_field?.setText(it) }
        isPasswordStep = false
        // With isPasswordStep now false, configureLoginFields keeps this unmasked transformation
        // and hides the password wrapper.
        password?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        configureLoginFields()
        super.onRestoreInstanceState(savedInstanceState)
    }

    fun updateLoginFields() = configureLoginFields()

    fun configureLoginFields() {
        password.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_DONE
        if (isPasswordStep) {
            // In the password step the email field's action moves on to the password; in the email
            // step it is DONE instead.
            email_field.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_NEXT
            password.requestFocus()
            // The password step always shows the password masked, also after a restored screen.
            password.transformationMethod = PasswordTransformationMethod.getInstance()
            show(password_field_wrapper)
            show(forgot_password)
            continue_button.setOnClickListener(LoginClickListener(this, 0))
            continue_button.isEnabled = password?.text?.trim()?.isNotEmpty() ?: false
        } else {
            email_field.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_DONE
            hide(password_field_wrapper)
            hide(forgot_password)
            continue_button.setOnClickListener(LoginClickListener(this, 1))
            continue_button.isEnabled = email_field?.text?.trim()?.isNotEmpty() ?: false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // progressDialog may be null here; dismissDialog is called on the nullable reference.
        progressDialog.dismissDialog()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        email_field?.text?.trim()?.let { outState.putString("Username", it.toString()) }
        super.onSaveInstanceState(outState)
    }

    override fun onRefreshError(throwable: Throwable?) {
        // A failed settings refresh is handled as a failed login, and then the connection error is
        // shown.
        onLoginFailure()
        showConnectionError()
    }

    fun onLoginFailure() {
        CrashReporter.recordException(InvalidAccountException())
        TelvodorApplication.logout(this, false)
        TelvodorApplication.isLoggingOut = false
        // While a sync or a login is in progress, the dialog stays up and the field reset is
        // skipped.
        if (!isSyncing && !loginPending) {
            progressDialog.dismissDialog()

            // The synthetic view lookup can return null, so the UI task is posted only while the
            // email wrapper exists.
            if (email_field_wrapper != null) {
                runOnUiThread(LoginTask(this, 2))
            }
        }
    }

    fun resetLoginState(dialog: ProgressDialog?) {
        loginPending = false
        emailCheckInProgress = false
        runOnUiThread(ActionRunnable(dialog, this))
    }

    override fun onRefreshComplete() {
        // Throws if the application context has not been set.
        val biometricAuthPermitted = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.context!!).getBoolean("biometricAuthPermitted", false)
        val biometricEnabled = AuthSession.isBiometricEnabled

        // Prompts only when biometrics are allowed but not yet turned on; success also turns them
        // on, and both callbacks finish the login, so a declined prompt never blocks it.
        if (biometricAuthPermitted && !biometricEnabled) {
            val auth = BiometricAuthenticator(this)
            auth.authenticate({
                AuthSession.setBiometricEnabled(true)
                onLoginComplete()
            }, {
                onLoginComplete()
            }, true)
        } else {
            onLoginComplete()
        }
    }

    /** A successful login loads the user's settings; onRefreshComplete then finishes it. */
    fun finishLogin() {
        clearPasswordPending = true
        refreshUserSettings()
    }

    fun onLoginComplete() {
        // The UI task is posted before user identification and the switch to the main screen.
        runOnUiThread(LoginTask(this, 0))
        FeatureFlags.identifyUser()
        openMainActivity()
    }

    fun checkEmailAndContinue() {
        if (!emailCheckInProgress) {
            val trimmedEmail: String = email_field.text.toString().trim()
            if (trimmedEmail.isNotEmpty() && InputValidator.validateEmail(email_field, email_field_wrapper, true)) {
                emailCheckInProgress = true

                val enteredEmail = email_field.text.toString()
                enteredEmail.contains("@")
                val message = getString(R.string.checking_email)
                val dialog = showProgressDialog(message)
                // The result goes to CallbackDispatcher4 together with the dialog and the address,
                // and errors go to DispatchingCallback, both on the main thread.
                ApiClients.getDefaultAuthApi().checkEmail(enteredEmail, "mobile")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CallbackDispatcher4(this, dialog, enteredEmail), DispatchingCallback(this, dialog))
            }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun buildAuthUri(): Uri {
        // The authorization page will redirect to the returnUrl if the user auth's
        // The access token is parsed from the authorization code returned after receiving the redirect from the auth page.
        val returnUrl = baseUrl ?: "https://learning.example"
        val pageUrl = Phrase.from("{base_url}/account/mobilelogin/?scope=mobile&ee={protected_email}&ReturnUrl=").apply {
            put("base_url", returnUrl)
            put("protected_email", URLEncoder.encode(email, "utf-8"))
        }
        val noAuthTokenReturnUrl = Phrase.from("{base_url}/oauth/access?type=application&platform=Android").apply {
            put("base_url", returnUrl)
        }

        val escapedReturnUrl = URLEncoder.encode(noAuthTokenReturnUrl.format().toString(), "utf-8")
        val credentialsRequest = Phrase.from("/oauth/authorize?response_type=code&client_id={client_id}&scope=mobile&redirect_uri={redirect_uri}").apply {
            put("client_id", "YOUR_CLIENT_ID")
            put("redirect_uri", escapedReturnUrl)
        }

        // The authorize path is encoded again as the ReturnUrl value, so its redirect_uri ends up
        // encoded twice; a "/" in the access URL becomes %2F and then %252F.
        val escapedReturnUrl2 = URLEncoder.encode(credentialsRequest.format().toString(), "utf-8")
        return Uri.parse(pageUrl.format().toString() + escapedReturnUrl2)
    }

    fun handleAuthRedirect(uri: Uri?) {
        TelvodorApplication.isLoggingOut = false
        // uri is null-safe: with no data, or neither parameter present, the code is null.
        val deepLinkCode = uri?.getQueryParameter("code") ?: uri?.getQueryParameter("authorization_code")
        // An empty code matches neither branch, so nothing happens.
        if (deepLinkCode == null) {
            Tracker.trackLocation(AnalyticsEvent.LoginViewed, "Native Login")
            resetLoginState(progressDialog)
        } else if (deepLinkCode.isNotEmpty()) {
            loginPending = true
            hide(email_field_wrapper)
            val message = getString(R.string.logging_in)
            val dialog = showProgressDialog(message)
            progressDialog = dialog
            // Unlike the email check and the password login, this exchange is observed on an IO
            // thread, so AsyncResultCallback runs off the main thread.
            ApiClients.getCurrentAuthApi().exchangeCode("authorization_code", "mobile", deepLinkCode)
                    .observeOn(Schedulers.io())
                    .subscribe(AsyncResultCallback(this, true, dialog), DispatchingCallback(this, dialog))
        }
    }

    fun showProgressDialog(message: CharSequence): ProgressDialog {
        // Indeterminate and not cancelable, so the user cannot dismiss it while a request runs.
        progressDialog = ProgressDialog.show(this, null, message, true, false)
        return progressDialog!!
    }

    fun showBadCredentialsError() {
        // Skips touching views once the activity is finishing or destroyed, for example when a
        // late response arrives.
        if (!isFinishing && !isDestroyed) {
            password_field_wrapper.error = getString(R.string.bad_username_password)
            password_field_wrapper.isErrorEnabled = true
        }
    }

    fun attemptPasswordLogin() {
        // Blocks a second login while one is in flight and, until resetLoginState runs, any login
        // at all.
        if (loginPending) return
        loginPending = true
        if (InputValidator.validateEmail(email_field, email_field_wrapper, true) &&
            InputValidator.validatePassword(password, password_field_wrapper, true)) {
            val enteredEmail = email_field.text.toString()
            // This local shadows the password view with its text.
            val password = this.password.text.toString()
            KeyboardUtils.hideKeyboard(this)

            val message = getString(R.string.logging_in)
            val dialog = showProgressDialog(message)
            ApiClients
                .getAuthApi(baseUrl)
                .loginWithPassword("password", password, "mobile", enteredEmail)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AsyncResultCallback(this, false, dialog), DispatchingCallback(this, dialog))
        } else {
            // Validation failed and no request was sent, so the guard is cleared to let the user
            // retry.
            loginPending = false
        }
    }
}

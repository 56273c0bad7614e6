/*
 * Checks whether weak-class biometrics can be used and, if they can, shows a system biometric
 * prompt whose texts depend on whether biometric login is being set up or confirmed. The outcome
 * reaches the caller only through the two lambdas. The nested callback maps prompt errors to error
 * and success to success. Any state where biometrics cannot be used calls error at once, without
 * showing a prompt.
 */
package app.ui

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.telvodor.android.R
import timber.log.Timber

class BiometricAuthenticator(val activity: FragmentActivity) {

    fun authenticate(success: () -> Unit, error: () -> Unit,
                     isEnableBiometricLogin: Boolean) {
        val biometricManager: BiometricManager = BiometricManager.from(activity)
        var canAuthenticate = false
        // Only BIOMETRIC_SUCCESS enables the prompt. The three logged statuses, and any other
        // status the when does not list, leave canAuthenticate false, so error runs without a
        // prompt.
        when (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                canAuthenticate = true
                Timber.d("App can authenticate using biometrics.")
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> Timber.e("No biometric features available on this device.")
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> Timber.e("Biometric features are currently unavailable.")
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> Timber.e("The user hasn't associated any biometric credentials.")
        }
        if (canAuthenticate) {
            val executor = ContextCompat.getMainExecutor(activity)
            val biometricPrompt = BiometricPrompt(activity, executor, BiometricCallback(error, success))

            // With isEnableBiometricLogin true the prompt uses the setup title, the setup subtitle
            // and a no_thanks button. Otherwise it uses the confirm texts and a
            // use_account_password button.
            val promptInfo: BiometricPrompt.PromptInfo = if (isEnableBiometricLogin) {
                BiometricPrompt.PromptInfo.Builder()
                    .setTitle(activity.getString(R.string.setup_bio_login_title))
                    .setSubtitle(activity.getString(R.string.setup_bio_login_subtitle))
                    .setNegativeButtonText(activity.getString(R.string.no_thanks))
                    .build()
            } else {
                BiometricPrompt.PromptInfo.Builder()
                    .setTitle(activity.getString(R.string.confirm_bio_login_title))
                    .setSubtitle(activity.getString(R.string.confirm_bio_login_subtitle))
                    .setNegativeButtonText(activity.getString(R.string.use_account_password))
                    .build()
            }
            // The prompt is shown on the UI thread, so authenticate may be called from any thread.
            // The callbacks are delivered through the main executor created above.
            activity.runOnUiThread { biometricPrompt.authenticate(promptInfo) }
        } else {
            error.invoke()
        }
    }

    /**
     * In BiometricPrompt, pressing the negative button arrives as an authentication error, so it
     * also invokes error. A rejected attempt that is not an error calls neither lambda, because
     * onAuthenticationFailed is not overridden.
     */
    class BiometricCallback(val error: () -> Unit, val success: () -> Unit) : BiometricPrompt.AuthenticationCallback() {

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            error.invoke()
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            success.invoke()
        }
    }
}

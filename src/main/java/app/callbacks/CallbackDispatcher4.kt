/*
 * Bundles several unrelated callbacks into one class that is both an RxJava 2 Consumer and an
 * RxJava 1 Action1. Each secondary constructor fixes an integer kind and stores its three
 * arguments into first, second and third, not always in parameter order, and the handlers cast
 * them back by position. accept does the section-cursor work and reads its captures in the order
 * the kind 2 constructor stores them. call switches on kind: 0 starts a password login, 1 handles
 * an email-check response, 3 logs a failed input save, 4 handles a pathway download, 5 fills
 * analytics properties, and any other kind rewrites the stored user's profile.
 */
package app.callbacks

import android.app.AlertDialog
import android.app.ProgressDialog
import android.database.Cursor
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.telvodor.android.ApiClients
import com.telvodor.android.CursorAdapter
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.activities.ChangePasswordActivity
import com.telvodor.android.activities.LoginActivity
import com.telvodor.android.activities.TargetsActivity
import com.telvodor.android.model.Input
import com.telvodor.android.model.Pathway
import com.telvodor.android.model.User
import com.telvodor.android.model.network.CheckEmailResponse
import com.telvodor.android.services.AnalyticsEvent
import com.segment.analytics.Properties

import app.browse.adapters.FeedAdapter
import app.browse.adapters.FreeTextAdapter
import app.browse.adapters.GroupAdapter
import app.browse.adapters.LinkAdapter
import app.browse.adapters.PersonCursorAdapter
import app.browse.adapters.TargetAdapter
import app.feed2.AuthSession
import app.feed2.Tracker
import app.feed2.UserRepository
import app.ui.dismissDialog
import app.ui.hide
import app.ui.openInCustomTab
import app.ui.show
import storage.Database
import io.reactivex.functions.Consumer
import retrofit2.Response
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import timber.log.Timber
import java.io.UnsupportedEncodingException
import java.util.Collections
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
/**
 * Several callbacks in one class: [kind] selects the one an instance runs,
 * [first], [second] and [third] hold the values it captured.
 */
class CallbackDispatcher4<T> private constructor(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?
) : Consumer<T>, Action1<T> {

    /**
     * Kind 1: the email goes into first, ahead of the activity and dialog, so call reads it from
     * first and expects the emitted value to be a Response<CheckEmailResponse>.
     */
    constructor(loginActivity: LoginActivity, progressDialog: ProgressDialog, email: String) :
        this(1, email, loginActivity, progressDialog)

    /**
     * Kind 2, for accept: the feed type goes into first, the holder into second and the activity
     * into third, matching the casts there.
     */
    constructor(
        holder: TargetsActivity.SectionAdapter.SectionViewHolder,
        activity: TargetsActivity,
        feedType: String
    ) : this(2, feedType, holder, activity)

    /**
     * Kind 5: call ignores the emitted value and uses only these three captures.
     */
    constructor(properties: Properties, input: Input, success: () -> Unit) : this(5, properties, input, success)

    /**
     * Kind 0: call ignores the emitted value and logs in again with this password and the
     * activity's email.
     */
    constructor(password: String, activity: ChangePasswordActivity, progressDialog: ProgressDialog) :
        this(0, password, activity, progressDialog)

    /**
     // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher4.kt.txt (block 1).
    constructor(step: SyncStep, transportContext: TransportContext, event: TransportEvent) :
        this(7, step, transportContext, event)

    /**
     */
     * Kind 4: handles the pathway download response.
     */
    constructor(pathwayLoaded: (Pathway) -> Unit, pathwayId: Long?, onError: () -> Unit) :
        this(4, pathwayLoaded, pathwayId, onError)
    // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher4.kt.txt (block 2).

    constructor(uri: String, inputId: Long?, onError: (() -> Unit)?) : this(3, uri, inputId, onError)

    /**
     * Kind 6: call handles it in its final branch, and any of the three values may be null.
     */
    constructor(firstName: String?, lastName: String?, bio: String?) : this(6, firstName, lastName, bio)

    /**
     // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher4.kt.txt (block 3).
    constructor(function: Functions.FailableBiConsumer<*, *, *>, arg1: Any?, arg2: Any?) :
        this(12, function, arg1, arg2)

    constructor(function: Functions.FailableBiFunction<*, *, *, *>, arg1: Any?, arg2: Any?) :
        this(13, function, arg1, arg2)

    constructor(function: Functions.FailableBiPredicate<*, *, *>, arg1: Any?, arg2: Any?) :
        this(11, function, arg1, arg2)

    constructor(function: FailableBiConsumer<*, *, *>, arg1: Any?, arg2: Any?) :
        this(16, function, arg1, arg2)

    constructor(function: FailableBiFunction<*, *, *, *>, arg1: Any?, arg2: Any?) :
        this(15, function, arg1, arg2)

    constructor(function: FailableBiPredicate<*, *, *>, arg1: Any?, arg2: Any?) :
        this(14, function, arg1, arg2)

    /**
     * Kind 10, run through [chain]: decides whether to switch to a loaded account.
     */
    constructor(chain: SyncChain, loadAccountTask: RemoteTask<*>, currentAccountTask: RemoteTask<*>) :
        this(10, chain, loadAccountTask, currentAccountTask)

    /**
     */
     * Listener callback for the section cursor
     */
    override fun accept(cursorResult: T) {
        // These casts only succeed on an instance built by the kind 2 constructor; with other
        // captures, such as kind 1's LoginActivity in second, they throw ClassCastException.
        val viewHolder = second as TargetsActivity.SectionAdapter.SectionViewHolder
        val activity = third as TargetsActivity
        val feedType = first as String
        // The emitted value is a query, and the cursor comes from running it here; a null cursor
        // skips all view work, and an empty one is closed in the else branch.
        val cursor: Cursor? = (cursorResult as Database.Query).run()
        if (cursor != null && cursor.moveToFirst() && cursor.count > 0) {
            // Three or more rows show the "more" view; one or two rows hide it.
            if (cursor.count > 2) {
                viewHolder.showMoreView().show()
            } else {
                viewHolder.showMoreView().hide()
            }
            // LinkText sections show no header; every other resource type shows one.
            if ("LinkText" == viewHolder.section.resourceType) {
                viewHolder.headerView().hide()
            } else {
                viewHolder.headerView().show()
            }
            // The description is only ever made visible here, never hidden, so an empty text
            // leaves its current visibility as it is.
            val description = viewHolder.description().text.toString()
            if (description.isNotEmpty()) {
                viewHolder.description().show()
            }
            // Any non-empty section result hides the activity-wide loading bar and shows the
            // border, so the first section to arrive ends the loading state.
            activity.findViewById<ProgressBar>(R.id.target_loading).hide()
            activity.findViewById<View>(R.id.target_border).show()

            // Once a holder has an adapter, later results only swap the cursor into it, so the
            // adapter is built once per holder.
            val binder = viewHolder.viewHolderBinder
            if (binder != null) {
                binder.swapCursor(cursor)
            } else {
                // The adapter type follows the section's resourceType; unknown types, and only
                // those, fall back to FeedAdapter with the captured feed type.
                viewHolder.recycler.adapter = when (viewHolder.section.resourceType) {
                    "Target" -> TargetAdapter(cursor, activity, "", false)
                    "User" -> PersonCursorAdapter(
                        cursor,
                        activity.supportFragmentManager,
                        activity.findViewById<CoordinatorLayout>(R.id.target_layout_root).id,
                        "",
                        true
                    )
                    "Group" -> GroupAdapter(cursor, activity, "", true)
                    "LinkText" -> LinkAdapter(cursor, activity)
                    "FreeformText" -> FreeTextAdapter(cursor)
                    else -> FeedAdapter(cursor, activity, feedType, "", true, true)
                }
                // Storing the adapter as the binder sends the next result down the swapCursor path
                // above; this cast requires every adapter built above to be a CursorAdapter.
                viewHolder.viewHolderBinder =
                    viewHolder.recycler.adapter as CursorAdapter<RecyclerView.ViewHolder>
            }

            // This runs after the new cursor is already in the adapter, so the old one can be
            // dropped from the activity's list and closed; the isClosed check avoids closing it
            // twice.
            viewHolder.cursor?.let { oldCursor ->
                activity.cursors.remove(oldCursor)
                if (!oldCursor.isClosed) {
                    oldCursor.close()
                }
            }
            // The new cursor is tracked both on the holder, so the next result can close it, and
            // in the activity's cursors list.
            viewHolder.cursor = cursor
            activity.cursors.add(cursor)
        } else {
            // A null or empty result is discarded, and the holder keeps its previous cursor and
            // adapter.
            cursor?.close()
        }
    }

    // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher4.kt.txt (block 4).
    override fun call(result: T) {
        // Each branch casts first, second and third in the order its constructor stored them.
        when (kind) {
            0 -> {
                val password = first as String
                val activity = second as ChangePasswordActivity
                val progressDialog = third as ProgressDialog
                // The activity's email falls back to an empty string when null; success and error
                // both go to ResetPasswordResultCallback, told apart by the codes 2 and 1.
                ApiClients.getCurrentAuthApi()
                    .loginWithPassword("password", password, "mobile", activity.email ?: "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        ResetPasswordResultCallback(activity, progressDialog, 2),
                        ResetPasswordResultCallback(activity, progressDialog, 1)
                    )
                return
            }
            1 -> {
                val loginActivity = second as LoginActivity
                val progressDialog = third as ProgressDialog
                val email = first as String
                val checkEmailResponse = result as Response<CheckEmailResponse>
                val loginError = AnalyticsEvent.LoginError
                val loginStep = AnalyticsEvent.LoginStep
                // A finishing or destroyed activity gets no field, dialog or tracking updates at
                // all.
                if (loginActivity.isFinishing() || loginActivity.isDestroyed()) {
                    return
                }
                // The in-progress flag is cleared for every response that gets past the lifecycle
                // check, successful or not.
                loginActivity.emailCheckInProgress = false
                if (!checkEmailResponse.isSuccessful()) {
                    progressDialog.dismissDialog()
                    val code = checkEmailResponse.code()
                    // A 400 reply is treated as "continue with a password": the login form
                    // switches to the password step; any other failing code is only tracked, and
                    // the dialog is dismissed in both cases.
                    if (code == 400) {
                        Tracker.track(loginStep, Pair("Step", "password"))
                        loginActivity.isPasswordStep = true
                        loginActivity.configureLoginFields()
                    } else {
                        Tracker.track(
                            loginError,
                            Pair("Context", "unexpected_response_code_from_server: $code")
                        )
                    }
                    return
                }
                val body: CheckEmailResponse? = checkEmailResponse.body()
                if (body != null) {
                    val orgHost = body.RemoteOrgHost
                    // When the body names another org host, the check is repeated against that
                    // host with a new kind 1 dispatcher, preferring the activity's own dialog;
                    // baseUrl is set first so the SSO branch below can store it.
                    if (orgHost != null) {
                        Tracker.track(loginStep, Pair("Step", "switching_to_eu"))
                        loginActivity.baseUrl = orgHost
                        ApiClients.getAuthApi(orgHost).checkEmail(email, "mobile")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                CallbackDispatcher4(loginActivity, loginActivity.progressDialog ?: progressDialog, email),
                                LoginClickHandler(loginActivity, 4)
                            )
                        return
                    }
                    if (!body.mobileAllowed()) {
                        progressDialog.dismissDialog()
                        Tracker.track(loginError, Pair("Context", "org_restricted_email"))
                        AlertDialog.Builder(loginActivity)
                            .setMessage(R.string.org_not_allow_mobile_app)
                            .setPositiveButton(android.R.string.ok, loginActivity.dialogClickListener)
                            .show()
                    } else {
                        val userId = body.Id
                        val userName = body.Name
                        // Both an Id and a Name lead to the SSO path; if either is empty, the form
                        // falls back to the password step.
                        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
                            loginActivity.email = body.Protected
                            progressDialog.dismissDialog()
                            val baseUrlForPreferences = loginActivity.baseUrl
                            if (baseUrlForPreferences != null) {
                                // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher4.kt.txt (block 5).
                                AuthSession.orgHost = baseUrlForPreferences
                            } else {
                                // With no base URL, the stored host is cleared: putString with
                                // null removes the key, and commit writes it synchronously.
                                val prefs = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.context).edit()
                                prefs.putString("userOrgHost", null)
                                prefs.commit()
                            }
                            // The dialog is already dismissed, so if building the URI fails the
                            // error is only logged and tracked, and no page opens.
                            try {
                                loginActivity.buildAuthUri().openInCustomTab(loginActivity)
                                Tracker.track(loginStep, Pair("Step", "sso"))
                            } catch (e: UnsupportedEncodingException) {
                                Timber.e(e)
                                Tracker.track(loginError, Pair("Context", "could_not_open_url"))
                            }
                        } else {
                            Tracker.track(loginStep, Pair("Step", "password"))
                            progressDialog.dismissDialog()
                            loginActivity.isPasswordStep = true
                            loginActivity.configureLoginFields()
                        }
                    }
                }
                return
            }
            // Kind 3 serves as an error consumer: the emitted value is the Throwable, logged with
            // the uri and input id before the optional onError runs.
            3 -> {
                val uri = first as String
                val inputId = second as Long?
                val onError = third as (() -> Unit)?
                val throwable = result as Throwable
                Timber.e(throwable, "Error saving input to DB $uri/$inputId")
                onError?.invoke()
                return
            }
            4 -> {
                val onSuccess = first as Function1<Pathway, Unit>
                val pathwayId = second as Long?
                val onError = third as Function0<Unit>
                val response = result as Response<Pathway>
                // A successful reply with a null body calls neither callback; only a failing
                // status calls onError, after logging the pathway id.
                if (response.isSuccessful()) {
                    val pathway = response.body()
                    if (pathway != null) {
                        onSuccess.invoke(pathway)
                    }
                } else {
                    val errorMessage = "Failed to download pathway $pathwayId"
                    Timber.e(Exception(errorMessage), errorMessage)
                    onError.invoke()
                }
                return
            }

            5 -> {
                val properties = first as Properties
                val input = second as Input
                val success = third as () -> Unit
                // This mutates the captured Properties in place, so whoever holds that object sees
                // the Url before success runs.
                properties["Url"] = input.url
                success()
            }
            else -> {
                // Kind 6 and any kind not matched above end here.
                val firstName = first as String?
                val lastName = second as String?
                val aboutMe = third as String?
                // The photo's answer also rewrites the user row; one at a time, neither loses the other's change.
                synchronized(UserRepository) {
                    val user: User? = UserRepository.getCurrentUser()
                    // With no current user, nothing is changed or saved.
                    if (user != null) {
                        user.FirstName = firstName
                        user.LastName = lastName
                        user.Bio = aboutMe
                        // The full name joins whichever parts exist with a space between them:
                        // "Jo" and "Lee" give "Jo Lee", null and "Lee" give "Lee", "Jo" and null
                        // give "Jo", and two nulls give "".
                        var fullName = firstName ?: ""
                        if (!TextUtils.isEmpty(lastName)) {
                            if (fullName.isNotEmpty()) {
                                fullName += " "
                            }
                            fullName += lastName
                        }
                        user.Name = fullName
                        // The user is saved first and then set as the application's current user,
                        // so the stored and in-memory copies agree.
                        UserRepository.saveUser(user)
                        TelvodorApplication.currentUser = user
                    }
                }
            }
        }
    }
    // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher4.kt.txt (block 6).
}

/*
 * Handles three kinds of asynchronous results. One is a database query that fills the target list
 * on the add-to-target screen. Another is a login HTTP response on the login screen. The last is a
 * finished reporting request that may also refresh the feed. Each constructor stores its context
 * in the shared untyped fields, and the entry point must match: accept assumes the kind 0 layout,
 * while call treats kind 1 as login and every other kind as the reporting path. Login results
 * update LoginActivity flags and AuthSession, then either finish login or show an error and record
 * a LoginError event.
 */
package app.callbacks;

import io.reactivex.functions.Consumer;
import rx.functions.Action1;

import org.greenrobot.eventbus.EventBus;

import android.app.ProgressDialog;
import android.database.Cursor;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvodor.android.CursorAdapter;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.activities.AddToTargetActivity;
import com.telvodor.android.activities.LoginActivity;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.network.ErrorResponse;
import com.telvodor.android.model.network.LoginResponse;
import com.telvodor.android.services.AnalyticsEvent;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;

import app.events.RefreshEvent;
import app.feed2.AuthSession;
import app.feed2.Tracker;
import actions.ActionRunnable;
import app.ui.UiHelper;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import com.segment.analytics.Properties;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * One callback for several async results. The constructor picks kind and what subject, flag and
 * payload hold. accept serves the AddToTargetActivity form, call serves kinds 1 and 2.
 */
public final class AsyncResultCallback<T> implements Consumer<T>, Action1<T> {
    public final int kind;
    public final Object subject;
    public final boolean flag;
    public final Object payload;

    @Override
    public void accept(Object obj) {
        // accept does not check kind, so it works only on an instance built with the first
        // constructor; any other instance fails on this cast.
        AddToTargetActivity this$0 = (AddToTargetActivity) subject;
        Input input = (Input) payload;
        boolean isGroupCarousel = flag;
        storage.Database.Query res = (storage.Database.Query) obj;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(input, "$input");

        // The query runs on the calling thread and yields a new Cursor, which may be null.
        Cursor newCursor = res.run();
        CursorAdapter adapter = null;
        // An existing TargetAdapter is reused, so later results only swap the cursor instead of
        // rebuilding the list.
        RecyclerView.Adapter rvAdapter = ((RecyclerView) this$0.findViewById(R.id.authored_targets_list)).getAdapter();
        if (rvAdapter instanceof AddToTargetActivity.TargetAdapter)
            adapter = (AddToTargetActivity.TargetAdapter)rvAdapter;


        if (adapter != null)
            adapter.swapCursor(newCursor);
        else {
            // On first load the list is built only if the cursor has at least one row, and
            // moveToFirst leaves it on that row. An empty cursor is closed because no adapter
            // takes it over; a null cursor leaves the list without an adapter.
            if (newCursor != null && newCursor.moveToFirst()) {
                ((RecyclerView) this$0.findViewById(R.id.authored_targets_list)).setLayoutManager(new LinearLayoutManager(this$0, RecyclerView.VERTICAL, false));
                ((RecyclerView) this$0.findViewById(R.id.authored_targets_list)).setAdapter(new AddToTargetActivity.TargetAdapter(newCursor, input, this$0, isGroupCarousel));
            } else if (newCursor != null) {
                newCursor.close();
            }
        }
    }

    @Override
    public void call(Object obj) {
        switch (kind) {
            case 1:
                LoginActivity this$0 = (LoginActivity) subject;
                boolean isTermser = flag;
                ProgressDialog loading = (ProgressDialog) payload;
                // obj must be a retrofit Response whose successful body is a LoginResponse.
                Response res = (Response) obj;
                AnalyticsEvent loginError = AnalyticsEvent.LoginError;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(res, "res");
                // A result arriving after the screen is finishing or destroyed is dropped, so no
                // views or dialogs of that activity are touched.
                if (!this$0.isFinishing() && !this$0.isDestroyed()) {
                    if (res.isSuccessful()) {
                        // A successful status with a null body is handled like bad credentials.
                        LoginResponse body = (LoginResponse) res.body();
                        if (body != null) {
                            AuthSession.INSTANCE.saveLoginResponse((LoginResponse) body);
                            // AuthSession's org host is set only when the activity has a baseUrl;
                            // otherwise it is not changed here.
                            if ((String) this$0.baseUrl != null) {
                                AuthSession.setOrgHost((String) this$0.baseUrl);
                            }
                            this$0.loginPending = false;
                            // The flag picks the tracked property: true records "Web Login", false
                            // "Native Login".
                            Tracker.INSTANCE.trackLocation(AnalyticsEvent.Logon, isTermser ? "Web Login" : "Native Login");
                            this$0.finishLogin();
                        } else {
                            this$0.loginPending = false;
                            this$0.emailCheckInProgress = false;
                            this$0.runOnUiThread(new ActionRunnable(loading, this$0));
                            this$0.showBadCredentialsError();
                        }
                    } else {
                        // Both failure paths clear loginPending and emailCheckInProgress and hand
                        // the progress dialog to an ActionRunnable on the UI thread before the
                        // error is shown.
                        this$0.loginPending = false;
                        this$0.emailCheckInProgress = false;
                        this$0.runOnUiThread(new ActionRunnable(loading, this$0));
                        String error = null;
                        try {
                            ResponseBody errorBody = res.errorBody();
                            // string() reads the whole error body and may throw IOException, which
                            // the catch below handles; a missing body becomes an empty string.
                            String errBody = errorBody != null ? errorBody.string() : null;
                            if (errBody == null) {
                                errBody = "";
                            }
                            // A body that is not a JSON object carries no error code, so it is read
                            // as an empty object.
                            if (!errBody.trim().startsWith("{")) {
                                errBody = "{}";
                            }
                            // Because every non-object body was replaced by {}, fromJson gets an
                            // object here and errorResponse is not null.
                            ErrorResponse errorResponse = TelvodorApplication.gson.fromJson(errBody, ErrorResponse.class);
                            // Three outcomes: user_blocked_by_org shows a snackbar anchored on the
                            // password field; user_mobile_blocked, or any error when the flag is
                            // true, runs LoginTask kind 1 on the UI thread; everything else shows
                            // bad credentials. Example: a plain-text body becomes {}, so getError
                            // is null and the flag decides between LoginTask and bad credentials.
                            if (Intrinsics.areEqual(errorResponse.getError(), "user_blocked_by_org")) {
                                TextInputEditText findViewById = (TextInputEditText) this$0.findViewById(R.id.password);
                                UiHelper.showIconSnackbar(R.string.user_blocked, R.drawable.error, R.color.orange, findViewById);
                            } else if (Intrinsics.areEqual(errorResponse.getError(), "user_mobile_blocked") || isTermser) {
                                this$0.runOnUiThread(new LoginTask(this$0, 1));
                            } else {
                                this$0.showBadCredentialsError();
                            }
                            Tracker companion = Tracker.INSTANCE;
                            Pair[] pairArr = new Pair[1];
                            error = errorResponse.getError();
                            // A null error code is tracked with Context "unknown".
                            pairArr[0] = new Pair("Context", error != null ? error : "unknown");
                            companion.trackWithProperties(loginError, pairArr);
                            return;
                        } catch (IOException e) {
                            // A failure while reading the body is tracked as io_exception and
                            // shown as bad credentials.
                            Tracker.INSTANCE.trackWithProperties(loginError, new Pair("Context", "io_exception"));
                            this$0.showBadCredentialsError();
                        }
                    }
                }
                return;
            default:
                // Kind 2, and any kind other than 1, lands here. The body is not read: reaching
                // this callback is what posts the refresh and sends the event.
                boolean refreshFeed = flag;
                String eventName = (String) subject;
                Properties properties = (Properties) payload;
                ResponseBody lb = (ResponseBody) obj;
                Intrinsics.checkNotNullParameter(eventName, "$eventName");
                Intrinsics.checkNotNullParameter(properties, "$properties");

                if (refreshFeed) {
                    RefreshEvent event = new RefreshEvent();
                    EventBus.getDefault().post(event);
                }

                // eventName and properties are sent exactly as given to the constructor.
                Tracker.INSTANCE.sendEvent(eventName, properties);
                return;
        }
    }
    // Library code merged here by the decompiler stands in library-code/app/callbacks/AsyncResultCallback.java.txt (block 1).

    public AsyncResultCallback(AddToTargetActivity activity, Input input, boolean isGroupCarousel) {
        this.kind = 0;
        this.subject = activity;
        this.payload = input;
        this.flag = isGroupCarousel;
    }

    /**
     * data becomes the flag that call reads as web login versus native login.
     */
    public AsyncResultCallback(LoginActivity activity, boolean data, ProgressDialog progressDialog) {
        this.kind = 1;
        this.subject = activity;
        this.flag = data;
        this.payload = progressDialog;
    }

    // Library code merged here by the decompiler stands in library-code/app/callbacks/AsyncResultCallback.java.txt (block 2).
    public AsyncResultCallback(boolean refreshFeed, String eventName, Properties properties) {
        this.kind = 2;
        this.flag = refreshFeed;
        this.subject = eventName;
        this.payload = properties;
    }
}

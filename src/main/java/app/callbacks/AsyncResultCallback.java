package app.callbacks;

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
import java.util.Map;
import java.util.Objects;

import app.events.RefreshEvent;
import app.feed2.AuthSession;
import app.feed2.Tracker;
import actions.ActionRunnable;
import app.ui.UiHelper;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * One callback for several async results. The constructor picks kind and what subject, flag and
 * payload hold. accept serves the AddToTargetActivity form, d serves kinds 1 and 2, and u serves
 * the account store form.
 */
public final class AsyncResultCallback implements eb.b_2, ye.b_2, m6.f_2 {
    public final int kind;
    public final Object subject;
    public final boolean flag;
    public final Object payload;

    @Override
    public void accept(Object obj) {
        AddToTargetActivity this$0 = (AddToTargetActivity) subject;
        Input input = (Input) payload;
        boolean isGroupCarousel = flag;
        sa.d_2.d_3 res = (sa.d_2.d_3) obj;
        int i = AddToTargetActivity.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(input, "$input");

        // If a TargetAdapter is already installed, it receives the new cursor even when that
        // cursor is empty or null.
        Cursor newCursor = res.a();
        CursorAdapter adapter = null;
        RecyclerView.Adapter rvAdapter = ((RecyclerView) this$0.findViewById(R.id.authored_targets_list)).getAdapter();
        if (rvAdapter instanceof AddToTargetActivity.TargetAdapter)
            adapter = (AddToTargetActivity.TargetAdapter)rvAdapter;


        if (adapter != null)
            adapter.swapCursor(newCursor);
        else {
            // On first load the list is built only if the cursor has at least one row. moveToFirst
            // also leaves the cursor at row 0.
            if (newCursor != null && newCursor.moveToFirst()) {
                ((RecyclerView) this$0.findViewById(R.id.authored_targets_list)).setLayoutManager(new LinearLayoutManager(1, false));
                ((RecyclerView) this$0.findViewById(R.id.authored_targets_list)).setAdapter(new AddToTargetActivity.TargetAdapter(newCursor, input, this$0, isGroupCarousel));
            }
        }
    }

    @Override
    public void d(Object obj) {
        switch (kind) {
            case 1:
                LoginActivity this$0 = (LoginActivity) subject;
                boolean isTermser = flag;
                ProgressDialog loading = (ProgressDialog) payload;
                ge.p_2 res = (ge.p_2) obj;
                int i = LoginActivity.DEFAULT_VALUE;
                AnalyticsEvent loginError = AnalyticsEvent.LoginError;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(res, "res");
                // Results that arrive after the activity is finishing or destroyed are dropped.
                if (!this$0.isFinishing() && !this$0.isDestroyed()) {
                    if (res.a()) {
                        LoginResponse body = (LoginResponse) res.b;
                        // A successful response with a null body is handled like bad credentials.
                        if (body != null) {
                            AuthSession.INSTANCE.saveLoginResponse((LoginResponse) body);
                            // The org host is saved only when a base URL was set.
                            if ((String) this$0.baseUrl != null) {
                                AuthSession.setOrgHost((String) this$0.baseUrl);
                            }
                            this$0.loginPending = false;
                            Tracker.INSTANCE.trackLocation(AnalyticsEvent.Logon, isTermser ? "Web Login" : "Native Login");
                            this$0.finishLogin();
                        } else {
                            this$0.loginPending = false;
                            this$0.emailCheckInProgress = false;
                            this$0.runOnUiThread(new ActionRunnable(loading, this$0));
                            this$0.showBadCredentialsError();
                        }
                    } else {
                        this$0.loginPending = false;
                        this$0.emailCheckInProgress = false;
                        this$0.runOnUiThread(new ActionRunnable(loading, this$0));
                        String error = null;
                        try {
                            oc.j0_2 errorBody = res.c;
                            // A missing error body is parsed as an empty string.
                            String errBody = errorBody != null ? errorBody.string() : null;
                            if (errBody == null) {
                                errBody = "";
                            }
                            ErrorResponse errorResponse = TelvodorApplication.gson.fromJson(errBody, ErrorResponse.class);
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
                            // The tracked context falls back to "unknown" when the response
                            // carries no error code.
                            pairArr[0] = new Pair("Context", error != null ? error : "unknown");
                            companion.trackWithProperties(loginError, pairArr);
                            return;
                        } catch (IOException e) {
                            Tracker.INSTANCE.trackWithProperties(loginError, new Pair("Context", "io_exception"));
                            this$0.showBadCredentialsError();
                        }
                    }
                }
                return;
            default:
                // Kind 2, and any kind other than 1, lands here.
                boolean refreshFeed = flag;
                String eventName = (String) subject;
                com.segment.analytics.a_2 properties = (com.segment.analytics.a_2) payload;
                oc.j0_2 lb = (oc.j0_2) obj;
                Intrinsics.checkNotNullParameter(eventName, "$eventName");
                Intrinsics.checkNotNullParameter(properties, "$properties");

                // When requested, the refresh event is posted before the analytics event is sent.
                if (refreshFeed) {
                    RefreshEvent event = new RefreshEvent();
                    td.b_2.b().f(event);
                }

                Tracker.INSTANCE.sendEvent(eventName, properties);
                return;
        }
    }

    @Override
    public m6.g_2 u(Object res) {
        u9.c_2 this$0 = (u9.c_2) subject;
        boolean completed = flag;
        u9.d_2 account = (u9.d_2) payload;
        Void v = (Void) res;
        Map<String, u9.c_2> map = u9.c_2.d;
        Objects.requireNonNull(this$0);
        // Only a completed result is stored on the store, under its lock. The account is returned
        // either way.
        if (completed) {
            synchronized (this$0) {
                this$0.c = m6.j_2.e(account);
            }
        }
        return m6.j_2.e(account);
    }

    public AsyncResultCallback(AddToTargetActivity activity, Input input, boolean isGroupCarousel) {
        this.kind = 0;
        this.subject = activity;
        this.payload = input;
        this.flag = isGroupCarousel;
    }

    public AsyncResultCallback(LoginActivity activity, boolean data, ProgressDialog progressDialog) {
        this.kind = 1;
        this.subject = activity;
        this.flag = data;
        this.payload = progressDialog;
    }

    public AsyncResultCallback(u9.c_2 accountStore, boolean completed, u9.d_2 account) {
        this.kind = 3;
        this.subject = accountStore;
        this.flag = completed;
        this.payload = account;
    }

    /**
     * Kind 2 carries the event name in subject and the properties in payload.
     */
    public AsyncResultCallback(boolean refreshFeed, String eventName, com.segment.analytics.a_2 properties) {
        this.kind = 2;
        this.flag = refreshFeed;
        this.subject = eventName;
        this.payload = properties;
    }
}

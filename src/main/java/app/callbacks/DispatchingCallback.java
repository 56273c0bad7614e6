/*
 * Bundles the response and error handlers of many screens into one callback class, whose integer
 * kind selects which body runs and how its two captured values are cast. Instances are handed to
 * subscriptions of either RxJava library. accept handles database query results for kinds 0 and 9
 * and forwards every other kind to call. The call bodies refresh search result lists, react to
 * typed text, report connection and push-subscription failures, and store fetched URL metadata in
 * the local database. Kind 4 builds a kind 3 instance and calls it directly to reuse its error
 * display.
 */
package app.callbacks;

import timber.log.Timber;

import rx.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvodor.android.Api;
import com.telvodor.android.CursorAdapter;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.activities.AddToPathwayActivity;
import com.telvodor.android.activities.CollaboratorSelectionActivity;
import com.telvodor.android.activities.GroupSelectionActivity;
import com.telvodor.android.activities.LoginActivity;
import com.telvodor.android.activities.RecommendPeopleActivity;
import com.telvodor.android.activities.TargetAuthoringActivity;
import com.telvodor.android.activities.TopicsActivity;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Interest;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.network.RecommendeeResponse;
import com.telvodor.android.model.network.SelectableUserCollection;
import com.telvodor.android.model.network.UrlMetadata;
import com.telvodor.android.services.AnalyticsEvent;
import com.telvodor.android.views.TagCloud;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import actions.ActionRunnable;
import app.browse.adapters.FeedAdapter;
import app.browse.adapters.HeaderItemDecoration;
import app.feed2.CrashReporter;
import app.feed2.Tracker;
import app.feed2.UserRepository;
import storage.Database;
import app.dispatch.DispatchRunnable;
import app.feed.ProfilePathwaysFragment;
import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import rx.functions.Action1;
import app.ui.ExtensionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Date;
import kotlin.reflect.KProperty;
import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableBooleanSupplier;
import org.apache.commons.lang3.function.FailableConsumer;
import org.apache.commons.lang3.function.FailableDoubleConsumer;
import org.apache.commons.lang3.function.FailableFunction;
import org.apache.commons.lang3.function.FailableLongConsumer;
import org.apache.commons.lang3.function.FailablePredicate;
import org.apache.commons.lang3.function.FailableSupplier;

/**
 * Implements both the io.reactivex Consumer and the rx Action1 interfaces, so one object can be
 * passed to either library's subscribe.
 */
public final class DispatchingCallback<T> implements Consumer<T>, Action1<T> {
    // Selects which callback body runs; set by the constructor.
    public final int kind;
    /**
     * First captured value, usually the activity or fragment that receives the result; for kinds
     * 10 and 11 it is a string. Each case casts it to its constructor's type, so kind and target
     * must always be set together.
     */
    public final Object target;
    /**
     * Second captured value. Depending on kind, it holds the input, search text, progress dialog,
     * target, tag cloud, API service, feed type, callback or user key.
     */
    public final Object target2;

    /**
     * Kind-to-method map: accept(Object) serves 0 and 9 and hands every other kind to call;
     * call serves 1–8, 10 and 11.
     */
    // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 1).
    public DispatchingCallback(AddToPathwayActivity addToPathwayActivity, Input input) {
        // Kind 0: the input is kept only to build a new PathwayAdapter when the list has none yet.
        this.kind = 0;
        this.target = addToPathwayActivity;
        this.target2 = input;
    }

    public DispatchingCallback(CollaboratorSelectionActivity collaboratorSelectionActivity, String str) {
        this.kind = 1;
        this.target = collaboratorSelectionActivity;
        this.target2 = str;
    }

    public DispatchingCallback(GroupSelectionActivity groupSelectionActivity, String str) {
        this.kind = 2;
        this.target = groupSelectionActivity;
        this.target2 = str;
    }

    /**
     * Kind 4 is the login failure handler. Its dialog goes to a UI-thread runnable, not to the
     * kind 3 handler it reuses.
     */
    public DispatchingCallback(LoginActivity loginActivity, ProgressDialog progressDialog) {
        this.kind = 4;
        this.target = loginActivity;
        this.target2 = progressDialog;
    }

    public DispatchingCallback(RecommendPeopleActivity recommendPeopleActivity, String str) {
        this.kind = 5;
        this.target = recommendPeopleActivity;
        this.target2 = str;
    }

    public DispatchingCallback(TargetAuthoringActivity targetAuthoringActivity, Target target) {
        this.kind = 7;
        this.target = targetAuthoringActivity;
        this.target2 = target;
    }

    /**
     * Kind 8: the same service instance is used for every skill search that text changes trigger.
     */
    public DispatchingCallback(TopicsActivity topicsActivity, Api.ApiService apiService) {
        this.kind = 8;
        this.target = topicsActivity;
        this.target2 = apiService;
    }

    // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 2).
    /**
     * Kind 10. callback may be null; call checks it before invoking.
     */
    public DispatchingCallback(String url, Function1 callback) {
        this.kind = 10;
        this.target = url;
        this.target2 = callback;
    }

    /**
     * Kinds 10 and 11 both start with a String. The compiler picks between them by the static type
     * of the second argument: Function1 gives kind 10, String gives kind 11.
     */
    public DispatchingCallback(String profileId, String upkString) {
        this.kind = 11;
        this.target = profileId;
        this.target2 = upkString;
    }

    /**
     * The kind numbers follow the value checked in the switches, not the order the constructors
     * are declared in.
     */
    public DispatchingCallback(TagSelectionActivity tagSelectionActivity, TagCloud tagCloud) {
        this.kind = 6;
        this.target = tagSelectionActivity;
        this.target2 = tagCloud;
    }

    /**
     * Kind 3 accepts a null dialog. Case 4 relies on this when it reuses this handler without one.
     */
    public DispatchingCallback(ConnectionAwareActivity connectionAwareActivity, ProgressDialog progressDialog) {
        this.kind = 3;
        this.target = connectionAwareActivity;
        this.target2 = progressDialog;
    }

    // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 3).
    public DispatchingCallback(ProfilePathwaysFragment profilePathwaysFragment, String str) {
        // Kind 9: feedType is passed to FeedAdapter when the profile list is first built and is
        // ignored on later results.
        this.kind = 9;
        this.target = profilePathwaysFragment;
        this.target2 = str;
    }

    // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 4).
    @Override
    public void accept(Object obj) {
        // Kinds 0 and 9 receive a cursor query result. Every other kind is handled by call.
        switch (this.kind) {
            case 0: {
                AddToPathwayActivity activity = (AddToPathwayActivity) this.target;
                Input input = (Input) this.target2;
                // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 5).
                Database.Query result = (Database.Query) obj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(input, "$input");
                // The query runs on whichever thread delivers this value and produces the cursor
                // the list will show.
                Cursor cursor = result.run();
                RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.simple_list)).getAdapter();
                CursorAdapter pathwayAdapter;
                // Only an adapter of the activity's own PathwayAdapter type is reused. Any other
                // adapter, or none, sends the cursor down the creation path below.
                if (adapter instanceof AddToPathwayActivity.PathwayAdapter) {
                    pathwayAdapter = (AddToPathwayActivity.PathwayAdapter) adapter;
                } else {
                    pathwayAdapter = null;
                }
                // Example: the first result with three rows finds no adapter, moves to row 0 and
                // installs a vertical list with a new PathwayAdapter. Every later result only
                // swaps its cursor into that adapter.
                if (pathwayAdapter != null) {
                    pathwayAdapter.swapCursor(cursor);
                } else if (cursor != null && cursor.moveToFirst()) {
                    ((RecyclerView) activity.findViewById(R.id.simple_list)).setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                    ((RecyclerView) activity.findViewById(R.id.simple_list)).setAdapter(new AddToPathwayActivity.PathwayAdapter(cursor, input, activity));
                } else if (cursor != null) {
                    // An empty first result leaves no adapter to take the cursor, so it is closed
                    // here.
                    cursor.close();
                }
                return;
            }
            case 9: {
                ProfilePathwaysFragment fragment = (ProfilePathwaysFragment) this.target;
                String feedType = (String) this.target2;
                // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 6).
                Database.Query result = (Database.Query) obj;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(feedType, "$feedType");
                Activity activity = fragment.getActivity();
                // When the host activity is missing, finishing or destroyed, the query is not run
                // and nothing about the views or the stored cursor changes.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    Cursor cursor = result.run();
                    View view = fragment.getView();
                    // The lookup goes through the fragment's root view. Any CursorAdapter already
                    // installed is reused, whatever its subclass.
                    RecyclerView.Adapter adapter = ((RecyclerView) (view == null ? null : view.findViewById(R.id.profile_pathways))).getAdapter();
                    CursorAdapter cursorAdapter;
                    if (adapter instanceof CursorAdapter) {
                        cursorAdapter = (CursorAdapter) adapter;
                    } else {
                        cursorAdapter = null;
                    }
                    if (cursorAdapter != null) {
                        cursorAdapter.swapCursor(cursor);
                    } else if (cursor != null && cursor.moveToFirst()) {
                        FragmentActivity fragmentActivity = fragment.getActivity();
                        BaseTelvodorActivity baseTelvodorActivity;
                        if (fragmentActivity instanceof BaseTelvodorActivity) {
                            baseTelvodorActivity = (BaseTelvodorActivity) fragmentActivity;
                        } else {
                            baseTelvodorActivity = null;
                        }
                        // Without a BaseTelvodorActivity host, no adapter can be built. The method
                        // returns before the cursor is stored in the fragment.
                        if (baseTelvodorActivity == null) {
                            return;
                        }
                        FeedAdapter feedAdapter = new FeedAdapter(cursor, baseTelvodorActivity, feedType, "", false, true);
                        FeedAdapter feedAdapter2 = feedAdapter;
                        FeedAdapter feedAdapter3 = feedAdapter;
                        // Two columns. The span lookup is given the same adapter that is installed
                        // below.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(baseTelvodorActivity, 2);
                        gridLayoutManager.setSpanSizeLookup(new SectionSpanSizeLookup(feedAdapter));
                        View view1 = fragment.getView();
                        ((RecyclerView) (view1 == null ? null : view1.findViewById(R.id.profile_pathways))).addItemDecoration(new HeaderItemDecoration());
                        View view2 = fragment.getView();
                        ((RecyclerView) (view2 == null ? null : view2.findViewById(R.id.profile_pathways))).setLayoutManager(gridLayoutManager);
                        View view3 = fragment.getView();
                        ((RecyclerView) (view3 == null ? null : view3.findViewById(R.id.profile_pathways))).setAdapter(feedAdapter);
                        View view4 = fragment.getView();
                        ((RecyclerView) (view4 == null ? null : view4.findViewById(R.id.profile_pathways))).setVisibility(0);
                        View view5 = fragment.getView();
                        ((TextView) (view5 == null ? null : view5.findViewById(R.id.empty_profile_pathways))).setVisibility(8);
                    } else {
                        // A null or empty cursor hides the list and shows the empty-state text; 8
                        // is GONE and 0 is VISIBLE.
                        View view1 = fragment.getView();
                        ((RecyclerView) (view1 == null ? null : view1.findViewById(R.id.profile_pathways))).setVisibility(8);
                        View view2 = fragment.getView();
                        ((TextView) (view2 == null ? null : view2.findViewById(R.id.empty_profile_pathways))).setVisibility(0);
                    }
                    // The fragment holds the cursor from the last result. It is closed once
                    // replaced, so only the newest stays open, including an empty one kept from
                    // the branch above.
                    Cursor previousCursor = fragment.cursor;
                    if (previousCursor != null && !previousCursor.isClosed()) {
                        previousCursor.close();
                    }
                    fragment.cursor = cursor;
                }
                return;
            }
            default:
                call(obj);
                return;
        }
    }

    @Override
    // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 7).
    public void call(Object obj) {
        // Kinds 0 and 9 have no case here and would fall into default, which casts the value to
        // Throwable. Those two kinds must go through accept.
        switch (this.kind) {
            case 1: {
                // Results are applied together with the search text that started this request.
                // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 8).
                SearchSelectionActivity activity = (CollaboratorSelectionActivity) this.target;
                String searchText = (String) this.target2;
                SelectableUserCollection collection = (SelectableUserCollection) obj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(searchText, "$searchText");
                // updateResults takes one list per result section. Here the single collection's
                // items form a one-element list, while kind 5 supplies two sections.
                activity.updateResults(searchText, Collections.singletonList(collection.getItems()));
                return;
            }
            case 2: {
                // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 9).
                SearchSelectionActivity activity = (GroupSelectionActivity) this.target;
                String searchText = (String) this.target2;
                List list = (List) obj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(searchText, "$searchText");
                // The received list is passed unchanged as the only section.
                activity.updateResults(searchText, (List) Collections.singletonList(list));
                return;
            }
            case 3: {
                ConnectionAwareActivity activity = (ConnectionAwareActivity) this.target;
                ProgressDialog progressDialog = (ProgressDialog) this.target2;
                Throwable error = (Throwable) obj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The error is logged before the lifecycle check, so it is recorded even after the
                // screen has closed.
                Timber.e(error, "Failed to reach Coursewise");
                // Dismissing the dialog and showing the connection error only happen while the
                // activity is alive. A late failure after leaving the screen changes nothing
                // visible.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (progressDialog != null) {
                        ExtensionsKt.dismissDialog(progressDialog);
                    }
                    activity.showConnectionError();
                }
                return;
            }
            case 4: {
                LoginActivity activity = (LoginActivity) this.target;
                ProgressDialog progressDialog = (ProgressDialog) this.target2;
                Throwable error = (Throwable) obj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The login error event carries the context value response_failure, which tells
                // this path apart from other login errors.
                Tracker.INSTANCE.trackWithProperties(AnalyticsEvent.LoginError, new Pair<>("Context", "response_failure"));
                // Both in-progress flags are cleared before any UI work, so they are reset even if
                // the activity is closing.
                activity.loginPending = false;
                activity.emailCheckInProgress = false;
                // The dialog is handed only to this runnable, posted with runOnUiThread. The
                // connection handling below then runs with no dialog.
                activity.runOnUiThread(new ActionRunnable(progressDialog, activity));
                // Reuses the kind 3 body: it logs the error and, if the activity is still alive,
                // shows the connection error.
                new DispatchingCallback((ConnectionAwareActivity) activity, (ProgressDialog) null).call(error);
                return;
            }
            case 5: {
                // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 10).
                SearchSelectionActivity activity = (RecommendPeopleActivity) this.target;
                String searchText = (String) this.target2;
                RecommendeeResponse response = (RecommendeeResponse) obj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(searchText, "$searchText");
                Intrinsics.checkNotNullParameter(response, "recommendeeResponse");
                // Members and groups become two sections, in that order.
                activity.updateResults(searchText, Arrays.asList(response.getMembers(), response.getGroups()));
                return;
            }
            case 6: {
                // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 11).
                TagSelectionActivity activity = (TagSelectionActivity) this.target;
                TagCloud tagCloud = (TagCloud) this.target2;
                CharSequence sequence = (CharSequence) obj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // TextUtils.isEmpty treats null and an empty string alike. Cleared text posts the
                // tag cloud runnable, and any other text, even a single space, is passed to
                // onSearchChanged.
                if (!TextUtils.isEmpty(sequence)) {
                    activity.onSearchChanged(sequence.toString());
                } else {
                    activity.runOnUiThread(new ActionRunnable(tagCloud, activity));
                }
                return;
            }
            case 7: {
                TargetAuthoringActivity activity = (TargetAuthoringActivity) this.target;
                Target target = (Target) this.target2;
                CharSequence suggestion = (CharSequence) obj;
                // This issue marks a missing title. It is added or removed on every text change.
                TargetAuthoringActivity.ValidationIssue issue = TargetAuthoringActivity.ValidationIssue.NAME_NOT_PROVIDED;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The suggestion card is hidden on every change and only reappears in the editing
                // path below.
                ExtensionsKt.hide((CardView) activity.findViewById(R.id.autopopulate_card));
                String title = suggestion.toString();
                // isBlank also treats whitespace-only text such as "  " as a missing title.
                if (!StringsKt.isBlank(title)) {
                    // While isEditing is set, the change skips the title search. With a null
                    // target the card is shown again, and the flag is cleared so the next change
                    // searches. Example: typing "Intro" while editing with no target shows the
                    // card; typing "Intro2" then calls searchTargetTitles.
                    if (activity.isEditing) {
                        if (target == null) {
                            ExtensionsKt.show((CardView) activity.findViewById(R.id.autopopulate_card));
                        }
                        activity.isEditing = false;
                    } else {
                        // Results are observed on the main thread. TargetAuthoringCallback
                        // receives them, and a shared handler receives errors.
                        Api.createApiService().searchTargetTitles(title).observeOn(AndroidSchedulers.mainThread()).subscribe(new TargetAuthoringCallback(activity, 1), CallbackDispatcher2.CALLBACK_3);
                    }
                    activity.validationIssues.remove(issue);
                } else {
                    activity.validationIssues.add(issue);
                }
                // This runs after every change, so the save button reflects the issue set just
                // updated.
                activity.updateSaveButton();
                return;
            }
            case 8: {
                TopicsActivity activity = (TopicsActivity) this.target;
                Api.ApiService apiService = (Api.ApiService) this.target2;
                CharSequence charSequence = (CharSequence) obj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // This runnable is posted on every text change, before either branch.
                activity.runOnUiThread(new DispatchRunnable(activity));
                if (TextUtils.isEmpty(charSequence)) {
                    // An empty query shows the stored interests list again instead of calling the
                    // API.
                    ArrayList<Interest> list = activity.interests;
                    activity.runOnUiThread(new app.dispatch2.DispatchRunnable(activity, list, null));
                } else {
                    // Non-empty text triggers a skill search. Results arrive on the main thread,
                    // and failures go to a shared tag-search handler.
                    apiService.searchSkills(charSequence.toString()).observeOn(AndroidSchedulers.mainThread()).subscribe(new TopicsResultCallback(activity, 1), RequestCallbacks.TAG_SEARCH_FAILED);
                }
                return;
            }
            case 10: {
                String url = (String) this.target;
                Function1 callback = (Function1) this.target2;
                UrlMetadata urlMetadata = (UrlMetadata) obj;
                Intrinsics.checkNotNullParameter(url, "$url");
                // The url from construction overwrites the metadata's url, so both the stored row
                // and the callback carry the requested url.
                urlMetadata.setUrl(url);
                Database db = TelvodorApplication.getDatabase();
                Database.Transaction newTransaction = db.newTransaction();
                Intrinsics.checkNotNullExpressionValue(newTransaction, "db.newTransaction()");
                Database.Transaction transaction;
                // The transaction is ended on both paths. When the insert throws, it ends without
                // markSuccessful and the error is rethrown, so the callback below is never reached.
                try {
                    db.insert("url_metadata", urlMetadata.getContentValues(), 5);
                    transaction = newTransaction;
                    transaction.markSuccessful();
                } catch (Throwable e) {
                    newTransaction.end();
                    throw e;
                }
                // On success the transaction is ended after markSuccessful. The callback then
                // receives the same object that was stored.
                transaction.end();
                if (callback != null) {
                    callback.invoke(urlMetadata);
                }
                return;
            }
            default: {
                String profileId = (String) this.target;
                String upkString = (String) this.target2;
                Throwable throwable = (Throwable) obj;
                // Every kind not handled above ends up here. The value must be a Throwable and
                // upkString must be non-null, or the checks throw.
                Intrinsics.checkNotNullParameter(upkString, "$upkString");
                Intrinsics.checkNotNullParameter(throwable, "throwable");
                // The profile id is cached here even though the subscription update failed.
                UserRepository.cachedProfileId = profileId;
                String message = Intrinsics.stringPlus("Failed to update push notification subscription for user ", upkString);
                CrashReporter crashReporter = CrashReporter.INSTANCE;
                Intrinsics.checkNotNullParameter(message, "message");
                // The throwable itself is recorded.
                FirebaseCrashlytics.getInstance().recordException(throwable);
                return;
            }
        }
    }
    // Library code merged here by the decompiler stands in library-code/app/callbacks/DispatchingCallback.java.txt (block 12).
}

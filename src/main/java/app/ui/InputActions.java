/*
 * Applies user actions on an Input (completion, following, focus, queueing, pathway enrollment and
 * dismissal) to the local "input" table and to the in-memory object, and for dismissal, queueing
 * and enrollment also sends an analytics event and an API request subscribed on the io scheduler.
 * Three of the flag writes (following, queued, enrolled) share one pattern: a templated UPDATE
 * keyed by inputId and inputType, run inside a transaction that is marked successful only after
 * execute returns and is ended in finally. Local rows and object flags change before the request
 * is sent, so the UI shows the new state without waiting for the server.
 */
package app.ui;

import android.content.ContentValues;
import android.view.View;

import app.callbacks.CallbackDispatcher;
import app.callbacks.CallbackDispatcher2;
import app.callbacks.CallbackDispatcher3;
import app.callbacks.RequestCallbacks;
import app.callbacks.RequestResultCallback;
import storage.Database;
import app.dispatch.EventBusHelper;
import org.greenrobot.eventbus.EventBus;
import app.feed2.InputQueueCallback;
import app.feed2.InputRepository;
import app.feed2.RefreshNotifier;
import app.feed2.Tracker;
import rx.Observable;
import rx.Observer;
import rx.functions.Actions;
import rx.observers.Observers;
import com.squareup.phrase.Phrase;
import rx.schedulers.Schedulers;

import com.telvodor.android.Api;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.PathwayEnrollment;
import com.segment.analytics.Properties;

public class InputActions {

    /**
     * Tracker used by the two dismiss methods; toggleQueued and toggleEnrollment call
     * Tracker.INSTANCE directly.
     */
    public static Tracker analytics = Tracker.INSTANCE;

    /**
     * Comparing against Boolean.TRUE treats a null flag as not completed, so null flips to true;
     * the repository gets the new value before the object is updated.
     */
    public static void toggleCompleted(Input input, String location) {
        final boolean completed = input.isCompleted() == Boolean.TRUE;
        InputRepository.INSTANCE.markInputCompleted(input, !completed, location);
        input.setCompleted(!completed);
    }

    /**
     * Unboxing isFollowing throws NullPointerException on null before any database work, so
     * nothing is written in that case.
     */
    public static void setFollowing(Input inputView, Boolean isFollowing) {

        long inputId = inputView.getInputId();

        String inputType = inputView.getInputType();
        boolean isFollowingBool = isFollowing;

        // persist the flag in the local input table
        Database database = TelvodorApplication.getDatabase();
        Database.Transaction transaction = database.newTransaction();
        try {
            // Phrase fills each {key} by name; doubling single quotes keeps the type inside its
            // SQL string literal, e.g. a'b is written as 'a''b'.
            Phrase query = Phrase.from("UPDATE {input_table} SET {flag}={flag_value} WHERE {input_id}={input_id_value} AND {input_type}='{input_type_value}'");
            query.put("input_table", "input");
            query.put("flag", "isFollowing");
            query.put("flag_value", isFollowingBool ? 1 : 0);
            query.put("input_id", "inputId");
            query.put("input_id_value", String.valueOf(inputId));
            query.put("input_type", "inputType");
            query.put("input_type_value", inputType.replace("'", "''"));
            database.execute(query.format().toString());
            // Reached only if execute returned; if it throws, end() in finally closes the
            // transaction without success and the exception skips setFollowing below.
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        inputView.setFollowing(isFollowing);
    }

    /**
     * Stores the input's focus flag in the local input table, then on the object, and moves the
     * focus-skill count (AuthStatus.current) by one.
     */
    public static void setFocused(Input input, boolean isFocused) {
        ContentValues values = new ContentValues();
        values.put(Input.IS_FOCUSED, isFocused ? 1 : 0);
        TelvodorApplication.getDatabase().update("input", values, "inputId=? AND inputType=?",
                String.valueOf(input.getInputId()), String.valueOf(input.getInputType()));
        // The object still holds the old flag here, so this check must run before setFocused:
        // false to true adds 1, true to false subtracts 1, and an unchanged flag leaves the count
        // alone.
        if (input.isFocused() != isFocused) {
            app.feed2.AuthStatus.current += isFocused ? 1 : -1;
        }
        input.setFocused(isFocused);
    }

    /**
     * The event and the local delete both run before the server request, and every local row with
     * that userSuggestionId is removed, not only the one matching this input.
     */
    public static void dismissTodayItem(Input inputView) {
        String userSuggestionId = String.valueOf(inputView.getUserSuggestionId());
        final Properties props = new Properties();
        props.put("UserSuggestionId", userSuggestionId);
        analytics.sendEvent("Today Item Dismissed", props);

        TelvodorApplication.getDatabase().delete("input", "userSuggestionId=?", userSuggestionId);
        Api.createApiService().deleteTodayItem(String.valueOf(inputView.getUserSuggestionId()))
                .subscribeOn(Schedulers.io())
                .subscribe(CallbackDispatcher2.CALLBACK_24,
                        CallbackDispatcher3.fallbackHandler
                );
    }

    /**
     * Same flow as dismissTodayItem, but the event name depends on isAssignedLearning, which
     * throws NullPointerException on unboxing if null, before anything is deleted.
     */
    public static void dismissRecommendation(Input inputView, Boolean isAssignedLearning) {
        String userSuggestionId = String.valueOf(inputView.getUserSuggestionId());
        final Properties props = new Properties();
        props.put("RecommendationId", userSuggestionId);

        if (isAssignedLearning) {
            analytics.sendEvent("Assigned Item Dismissed", props);
        } else {
            analytics.sendEvent("Recommendation Item Dismissed", props);
        }

        TelvodorApplication.getDatabase().delete("input", "userSuggestionId=?", String.valueOf(inputView.getUserSuggestionId()));
        Api.createApiService().deleteRecommendation(String.valueOf(inputView.getUserSuggestionId()))
                .subscribeOn(Schedulers.io())
                .subscribe(RequestCallbacks.RESPONSE_IGNORED,
                        RequestResultCallback.IGNORED_ERROR
                );
    }

    /**
     * Returns the new queued state, or false when refused. An input that is completed but not
     * queued cannot be queued: an orange error snackbar is shown and nothing else changes. A
     * queued input can still be removed even if it is completed.
     */
    public static boolean toggleQueued(Input input, View viewContainer, String location) {
        final boolean queued = input.isQueued() == Boolean.TRUE;
        final boolean completed = input.isCompleted() == Boolean.TRUE;

        if (!queued && completed) {
            UiHelper.showIconSnackbar(R.string.already_completed, R.drawable.error, R.color.orange,
                    viewContainer);
            return false;
        }

        boolean nextState = !queued;
        Long inputId = input.getInputId();
        // Without an id nothing is written or sent; an event is posted on the default EventBus
        // instead, yet the object flag and the snackbar below still change.
        if (inputId != null) {
            long inputIdValue = inputId;

            final Properties props = new Properties();
            props.put("Location", location);
            props.putCategory(input.getInputType());

            Database database = TelvodorApplication.getDatabase();

            input.setQueued(nextState);

            String inputType = input.getInputType();
            // A null type is stored as an empty string so the quote escaping below does not throw.
            if (inputType == null) {
                inputType = "";
            }

            // persist the flag in the local input table
            Database queueDatabase = TelvodorApplication.getDatabase();
            Database.Transaction transaction = queueDatabase.newTransaction();
            try {
                Phrase query = Phrase.from("UPDATE {input_table} SET {flag}={flag_value} WHERE {input_id}={input_id_value} AND {input_type}='{input_type_value}'");
                query.put("input_table", "input");
                query.put("flag", "isQueued");
                query.put("flag_value", nextState ? 1 : 0);
                query.put("input_id", "inputId");
                query.put("input_id_value", String.valueOf(inputIdValue));
                query.put("input_type", "inputType");
                query.put("input_type_value", inputType.replace("'", "''"));
                queueDatabase.execute(query.format().toString());
                transaction.markSuccessful();
            } finally {
                transaction.end();
            }

            Api.ApiService apiService = Api.createApiService();

            // nextState false means the item was queued and is being removed.
            if (!nextState) {
                Tracker.INSTANCE.sendEvent("Queue Item Removed", props);

                // Removal prefers the server-side queue item id and falls back to the input id
                // when it is unknown.
                Long id = input.getQueueItemId();
                if (id == null) {
                    id = input.getInputId();
                    assert id != null;
                }
                apiService.removeFromQueue(id)
                        .subscribeOn(Schedulers.io())
                        .doOnNext(new RefreshNotifier(true))
                        .subscribe(CallbackDispatcher2.CALLBACK_12, new InputQueueCallback(input, 0));
            } else {
                Tracker.INSTANCE.sendEvent("Queue Item Added", props);

                Observable queueCall = apiService.addToQueue(input)
                        .subscribeOn(Schedulers.io());
                // doOnEach hands each emitted item to saveQueueItem, which holds the database,
                // before RefreshNotifier and the final consumer see it; error and completion are
                // ignored there through Actions.empty.
                CallbackDispatcher saveQueueItem = new CallbackDispatcher(database);
                Observer observer = Observers.create(saveQueueItem, Actions.empty(), Actions.empty());
                // attach the database callback to the call before subscribing
                queueCall.doOnEach(observer)
                        .doOnNext(new RefreshNotifier(true))
                        .subscribe(CallbackDispatcher3.inputConsumer, new InputQueueCallback(input, 1));
            }
        } else {
            EventBusHelper.postEvent(EventBus.getDefault());
        }

        input.setQueued(nextState);

        // The message is picked from the old state: an input that was not queued shows
        // saved_for_later, one that was queued shows item_unsaved.
        if (!queued) {
            UiHelper.showIconSnackbar(R.string.saved_for_later, R.drawable.ribbon_white, R.color.blue,
                    viewContainer);
        } else {
            UiHelper.showIconSnackbar(R.string.item_unsaved, R.drawable.ribbon_white, R.color.blue,
                    viewContainer);
        }
        
        return nextState;
    }

    /**
     * Flips enrollment, treating a null flag as not enrolled; the input id is unboxed into a long,
     * so a null id throws before any database work.
     */
    public static void toggleEnrollment(Input input) {
        boolean enrolled = input.isEnrolled() == Boolean.TRUE;
        boolean assignedOrRequired = input.isAssignedLearning() || input.isRequiredLearning();

        long inputId = input.getInputId();
        String inputType = input.getInputType();

        // persist the flag in the local input table
        Database database = TelvodorApplication.getDatabase();
        Database.Transaction transaction = database.newTransaction();
        try {
            Phrase query = Phrase.from("UPDATE {input_table} SET {flag}={flag_value} WHERE {input_id}={input_id_value} AND {input_type}='{input_type_value}'");
            query.put("input_table", "input");
            query.put("flag", "isEnrolled");
            query.put("flag_value", !enrolled ? 1 : 0);
            query.put("input_id", "inputId");
            query.put("input_id_value", String.valueOf(inputId));
            query.put("input_type", "inputType");
            query.put("input_type_value", inputType.replace("'", "''"));
            database.execute(query.format().toString());
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        input.setEnrolled(!enrolled);

        // The input id doubles as the pathway id for both the API call and the analytics
        // properties.
        long pathwayId = input.getInputId();
        String pathwayName = input.getTitle();
        Api.ApiService apiService = Api.createApiService();
        final Properties props = new Properties();
        props.put("PathwayId", pathwayId);
        props.put("PathwayName", pathwayName);


        // Enrolling sends a PathwayEnrollment with true and passes whether the item is assigned or
        // required to RefreshNotifier; withdrawing calls removeUserPathway. In both branches the
        // event is sent once the request is subscribed, without waiting for its result.
        if (!enrolled) {
            apiService.enrollPathway(new PathwayEnrollment(pathwayId, !enrolled))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new RefreshNotifier(assignedOrRequired),
                            RequestCallbacks.ENROLL_PATHWAY_FAILED
                    );
            Tracker.INSTANCE.sendEvent("Pathway Enrolled", props);
        } else {
            apiService.removeUserPathway(pathwayId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(RequestResultCallback.IGNORED_RESPONSE, CallbackDispatcher2.CALLBACK_15);
            Tracker.INSTANCE.sendEvent("Pathway Withdrawn", props);
        }
    }
}

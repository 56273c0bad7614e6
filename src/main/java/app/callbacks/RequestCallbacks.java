/*
 * Supplies stateless callbacks for RxJava 1 and 2 subscriptions and Play Services tasks, with one
 * shared static instance per variant number. accept and call switch on the variant, and most cases
 * either log the received Throwable with a fixed message or drop the value. Variant 6 instead
 * starts a follow-up skills request, and that request's failure goes to another instance of this
 * class. apply, extract and onFailure ignore the variant.
 */
package app.callbacks;

import android.content.Context;
import android.database.Cursor;

import com.telvodor.android.Api;
import com.google.android.gms.tasks.OnFailureListener;

import io.reactivex.functions.Consumer;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Shared callbacks; each instance handles the case selected by its variant.
 */
public final class RequestCallbacks<T> implements Consumer<T>, Action1<T>, OnFailureListener {
    /**
     * Each constant's number is its switch key in accept or call. The type argument is what the
     * subscribed stream must emit, because those methods cast the value.
     */
    public static final RequestCallbacks<Throwable> READ_TARGETS_FAILED = new RequestCallbacks<>(0);
    public static final RequestCallbacks<Throwable> RECOMMENDATIONS_FAILED = new RequestCallbacks<>(1);
    public static final RequestCallbacks<Throwable> TAG_SEARCH_TERM_FAILED = new RequestCallbacks<>(2);
    public static final RequestCallbacks<Throwable> TAG_SEARCH_FAILED = new RequestCallbacks<>(3);
    public static final RequestCallbacks CATEGORIES_LOAD_FAILED = new RequestCallbacks(4);
    public static final RequestCallbacks<Throwable> FOLLOW_TAG_FAILED = new RequestCallbacks<>(5);
    public static final RequestCallbacks<Object> TAG_FOLLOWED = new RequestCallbacks<>(6);
    public static final RequestCallbacks INPUT_IGNORED = new RequestCallbacks(7);
    public static final RequestCallbacks<Throwable> TAG_CLOUD_RENDER_FAILED = new RequestCallbacks<>(8);
    public static final RequestCallbacks<Object> ANALYTICS_RESPONSE_IGNORED = new RequestCallbacks<>(9);
    public static final RequestCallbacks<Object> TRACKING_RESPONSE_IGNORED = new RequestCallbacks<>(10);
    public static final RequestCallbacks ERROR_MESSAGE_LOGGED = new RequestCallbacks(11);
    public static final RequestCallbacks RESPONSE_IGNORED = new RequestCallbacks(12);
    public static final RequestCallbacks<Object> RESPONSE_DISCARDED = new RequestCallbacks<>(13);
    public static final RequestCallbacks<Throwable> PUSH_PREFERENCE_FAILED = new RequestCallbacks<>(14);
    public static final RequestCallbacks<Throwable> ENROLL_PATHWAY_FAILED = new RequestCallbacks<>(15);
    public static final RequestCallbacks UPDATE_PATHWAY_MEDIA_FAILED = new RequestCallbacks(16);
    public static final RequestCallbacks<Throwable> AUTHORED_PATHWAYS_FAILED = new RequestCallbacks<>(17);
    public static final RequestCallbacks<Throwable> SAVE_TARGETS_FAILED = new RequestCallbacks<>(18);
    public static final RequestCallbacks<Throwable> FOCUS_SKILLS_FAILED = new RequestCallbacks<>(19);
    public static final RequestCallbacks LIKE_RESPONSE_IGNORED = new RequestCallbacks(20);
    public static final RequestCallbacks TARGET_RESOURCES_FAILED = new RequestCallbacks(21);
    public static final RequestCallbacks<Throwable> LOAD_COUNTS_FAILED = new RequestCallbacks<>(22);
    public static final RequestCallbacks ERROR_IGNORED = new RequestCallbacks(23);
    public static final RequestCallbacks SERVICE_RESPONSE_IGNORED = new RequestCallbacks(24);
    public static final RequestCallbacks<Throwable> TOKEN_REFRESH_FAILED = new RequestCallbacks<>(25);
    /**
     * FIRST_LONG_QUERY skips 27.
     */
    public static final RequestCallbacks DEVICE_FORM_FACTOR = new RequestCallbacks(26);
    public static final RequestCallbacks FIRST_LONG_QUERY = new RequestCallbacks(28);
    public static final RequestCallbacks FAILURE_IGNORED = new RequestCallbacks(29);
    /**
     * Fixed per instance; it decides which switch case runs.
     */
    public final int variant;

    public RequestCallbacks(int value) {
        this.variant = value;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        // Only variant 0 has its own case here; every other variant logs the localized message,
        // which needs obj to be a Throwable.
        switch (this.variant) {
            case 0:
                // Library code merged here by the decompiler stands in library-code/app/callbacks/RequestCallbacks.java.txt (block 1).
                Timber.w("Unable to read targets from local database");
                return;
            default:
                Timber.w(((Throwable) obj).getLocalizedMessage());
                return;
        }
    }

    public Object apply(Object obj) {
        Cursor cursor = (Cursor) obj;
        // Advances the cursor one row and returns its first column as a Long, or null when no row
        // remains; each call moves the cursor.
        return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // Variants 0, 8 and 11, and any value above 24, have no case of their own and fall to the
        // default tag-cloud message, which casts obj to Throwable.
        switch (this.variant) {
            case 1:
                Timber.e((Throwable) obj, "Failed to get recommendations");
                return;
            case 2:
                Timber.e((Throwable) obj, "Unable to get search term to lookup tags");
                return;
            case 3:
                Timber.e((Throwable) obj, "Unable to search tags");
                return;
            case 4:
                Timber.w((Throwable) obj, "failed to load the categories to follow_button...");
                return;
            case 5:
                Timber.e((Throwable) obj, "Failed to follow tag");
                return;
            case 6:
                // After a tag is followed, skills are fetched again and both subscribed and
                // observed on io. focusSkillsSaver receives the result, and failures go to
                // FOCUS_SKILLS_FAILED, which logs through case 19.
                Api.createApiService().getSkills().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(CallbackDispatcher3.focusSkillsSaver, FOCUS_SKILLS_FAILED);
                return;
            // These variants return without casting, so they accept any emitted type.
            case 7:
            case 9:
            case 10:
            case 12:
            case 13:
            case 20:
            case 23:
            case 24:
                return;
            case 14:
                Timber.e((Throwable) obj, "Error getting push preference");
                return;
            case 15:
                Timber.e((Throwable) obj, "Error enrolling in pathway");
                return;
            case 16:
                Timber.e((Throwable) obj, "Failed to update pathway media");
                return;
            case 17:
                Timber.e((Throwable) obj, "Error fetching authored pathways");
                return;
            case 18:
                // Unlike the other cases, this one logs without the Throwable, so no stack trace
                // is recorded.
                Timber.e("Error saving targets");
                return;
            case 19:
                Timber.e((Throwable) obj, "Error downloading focus skills");
                return;
            case 21:
                Timber.e((Throwable) obj, "Failed to refresh target resources");
                return;
            case 22:
                Timber.w((Throwable) obj, "Error loading counts");
                return;
            default:
                Timber.e((Throwable) obj, "Failure to render tag cloud");
                return;
        }
    }

    // Library code merged here by the decompiler stands in library-code/app/callbacks/RequestCallbacks.java.txt (block 2).

    public String extract(Object obj) {
        Context context = (Context) obj;
        // Checks the features in a fixed order and returns the first match, so a device reporting
        // both television and watch is labelled tv. With none of the four it returns the
        // empty-string fallback.
        return context.getPackageManager().hasSystemFeature("android.hardware.type.television") ? "tv" : context.getPackageManager().hasSystemFeature("android.hardware.type.watch") ? "watch" : context.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? "auto" : context.getPackageManager().hasSystemFeature("android.hardware.type.embedded") ? "embedded" : "";
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        // Ignores the variant and the exception alike and logs only a fixed message.
        Timber.e("Firebase token refresh failed");
    }
}

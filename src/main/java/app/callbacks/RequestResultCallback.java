/*
 * Shared callback objects for Rx subscriptions, where an integer type picks a branch in one of
 * three entry points. accept and call serve as RxJava Consumer and Action1 handlers and mostly log
 * errors with a fixed message. apply maps a Cursor to either a row flag or a first-column long.
 * Two success types act on the result: type 22 stores targets and type 25 stores a new profile
 * picture URL on the current user. Instances hold nothing but the type, so every subscriber reuses
 * the same object.
 */
package app.callbacks;

import android.database.Cursor;
import android.text.TextUtils;

import com.telvodor.android.model.Input;
import com.telvodor.android.model.User;

import app.feed2.TargetRepository;
import app.feed2.UserRepository;
import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.functions.Action1;
import timber.log.Timber;

import java.io.IOException;
import java.util.List;

// Each instance handles one kind of callback, chosen by its type.
public final class RequestResultCallback<T> implements Consumer<T>, Action1<T> {

    /**
     * Shared stateless instances. accept logs the same way for every type. apply serves cursor
     * types 26 and 28. call serves the rest, and types 10 and 29 reach its default.
     */
    public static final RequestResultCallback<Throwable> ADD_SKILLS_ERROR = new RequestResultCallback<>(0);
    public static final RequestResultCallback<Throwable> MEMBERS_ERROR = new RequestResultCallback<>(1);
    public static final RequestResultCallback<Throwable> GROUPS_ERROR = new RequestResultCallback<>(2);
    public static final RequestResultCallback SHARE_INPUT_RESULT = new RequestResultCallback(3);
    public static final RequestResultCallback ROLE_SEARCH_ERROR = new RequestResultCallback(4);
    public static final RequestResultCallback<Throwable> INTERESTS_ERROR = new RequestResultCallback<>(5);
    public static final RequestResultCallback<Throwable> UNFOLLOW_TAG_ERROR = new RequestResultCallback<>(6);
    public static final RequestResultCallback<Object> SKILL_UPDATE_RESULT = new RequestResultCallback<>(7);
    public static final RequestResultCallback<Throwable> SKILL_UPDATE_ERROR = new RequestResultCallback<>(8);
    public static final RequestResultCallback ADD_CONTENT_INPUT_RESULT = new RequestResultCallback(9);
    /**
     * Type 10 has no case in call. It falls to the default, which casts the value to Throwable and
     * drops it without logging.
     */
    public static final RequestResultCallback IGNORED_ERROR = new RequestResultCallback(10);
    public static final RequestResultCallback<Throwable> TRACK_ERROR = new RequestResultCallback<>(11);
    public static final RequestResultCallback<Throwable> IDENTIFY_ERROR = new RequestResultCallback<>(12);
    public static final RequestResultCallback REFRESH_GROUPS_ERROR = new RequestResultCallback(13);
    /**
     * This is not a new instance. It aliases REFRESH_GROUPS_ERROR, so both fields log "Failed to
     * refresh user groups" from the type 13 case.
     */
    public static final RequestResultCallback<Throwable> USER_GROUPS_ERROR = REFRESH_GROUPS_ERROR;
    public static final RequestResultCallback LEAVE_GROUP_ERROR = new RequestResultCallback(14);
    public static final RequestResultCallback<Throwable> UNCOMPLETE_INPUT_ERROR = new RequestResultCallback<>(15);
    /**
     * Type 16 only casts the value to ResponseBody in call and keeps nothing. Both push toggle
     * listeners use it as their success handler.
     */
    public static final RequestResultCallback PUSH_PREFERENCE_SUCCESS = new RequestResultCallback(16);
    public static final RequestResultCallback<Object> IGNORED_RESPONSE = new RequestResultCallback<>(17);
    public static final RequestResultCallback DISCARDED_RESPONSE = new RequestResultCallback(18);
    public static final RequestResultCallback<Throwable> SAVE_INPUTS_ERROR = new RequestResultCallback<>(19);
    public static final RequestResultCallback<Throwable> SAVE_OPPORTUNITIES_ERROR = new RequestResultCallback<>(20);
    public static final RequestResultCallback TAKEAWAY_RESPONSE = new RequestResultCallback(21);
    public static final RequestResultCallback<Object> AUTHORED_TARGETS_RESULT = new RequestResultCallback<>(22);
    public static final RequestResultCallback<Throwable> TARGET_MEDIA_ERROR = new RequestResultCallback<>(23);
    public static final RequestResultCallback<Object> SKIPPED_RESPONSE = new RequestResultCallback<>(24);
    public static final RequestResultCallback PROFILE_PHOTO_RESULT = new RequestResultCallback(25);
    /**
     * Works through apply's default branch: it advances the cursor one row and returns, as a
     * Boolean, whether a row was there.
     */
    public static final RequestResultCallback HAS_NEXT_ROW = new RequestResultCallback(26);
    /**
     * Type 28 reads column 0 of the next row as a long, or yields 0 when the cursor has no more
     * rows.
     */
    public static final RequestResultCallback FIRST_LONG_OR_ZERO = new RequestResultCallback(28);
    public static final RequestResultCallback<Throwable> PROFILE_TARGETS_ERROR = new RequestResultCallback<>(29);
    /**
     * The only state. Each method switches on it, and a type a method has no case for goes to that
     * method's default.
     */
    public final int type;

    public RequestResultCallback(int type) {
        this.type = type;
    }

    @Override
    public void accept(Object o) {
        // Both branches log the message alone, without the stack trace. The value must be a
        // Throwable, or the cast throws ClassCastException.
        switch(this.type) {
            case 0: {
                Throwable error = (Throwable)o;
                Timber.e(error.getLocalizedMessage());
                break;
            }

            default: {
                Throwable error = (Throwable)o;
                Timber.e(error.getLocalizedMessage());
            }
        }

    }

    public Object apply(Object o) {
        switch(this.type) {
            case 28: {
                Cursor cursor = (Cursor)o;
                // For example, a cursor whose next row holds 42 in column 0 returns 42L, and a
                // cursor with no remaining rows returns 0L.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
            }

            default: {
                // moveToNext moves the cursor, so two calls on one cursor check two different
                // rows.
                return ((Cursor)o).moveToNext();
            }
        }
    }

    @Override
    public void call(Object o) {
        Input input;
        switch(this.type) {
            case 1: {
                Throwable error = (Throwable)o;
                Timber.e(error, "Failed to get members");
                break;
            }

            case 2: {
                Throwable error = (Throwable)o;
                Timber.e(error, "Failed to get groups");
                break;
            }

            // Types 3 and 9 only cast the value to Input. The cast is their only effect.
            case 3: {
                input = (Input)o;
                break;
            }

            case 4: {
                Throwable error = (Throwable)o;
                Timber.e(error, "Unable to search roles for autocomplete");
                break;
            }

            case 5: {
                Throwable error = (Throwable)o;
                Timber.e(error, "Failed to get interests");
                break;
            }

            case 6: {
                Throwable error = (Throwable)o;
                Timber.e(error, "Failed to unfollow tag");
                break;
            }

            // Types 7, 16, 17, 18, 21 and 24 only cast to ResponseBody and do nothing else with
            // it.
            case 7: {
                ResponseBody body = (ResponseBody)o;
                break;
            }

            case 8: {
                Throwable error = (Throwable)o;
                Timber.e(error, "Failed to update skill");
                break;
            }

            case 9: {
                input = (Input)o;
                break;
            }

            // Types 11 and 12 log at warn level. Every other logging type in call uses error
            // level.
            case 11: {
                Throwable error = (Throwable)o;
                Timber.w(error, "Error calling Lernio track");
                break;
            }

            case 12: {
                Throwable error = (Throwable)o;
                Timber.w(error, "Error calling Lernio identify");
                break;
            }

            case 13: {
                Throwable error = (Throwable)o;
                Timber.e(error, "Failed to refresh user groups");
                break;
            }

            case 14: {
                Throwable error = (Throwable)o;
                Timber.e(error, "Failed to leave group");
                break;
            }

            case 15: {
                Throwable error = (Throwable)o;
                // Types 15, 19 and 20 log a fixed message only. The throwable is cast but not
                // passed to Timber, so its stack trace does not appear.
                Timber.e("Error uncompleting input");
                break;
            }

            case 16: {
                ResponseBody body = (ResponseBody)o;
                break;
            }

            case 17: {
                ResponseBody body = (ResponseBody)o;
                break;
            }

            case 18: {
                ResponseBody body = (ResponseBody)o;
                break;
            }

            case 19: {
                Throwable error = (Throwable)o;
                Timber.e("Error saving inputs");
                break;
            }

            case 20: {
                Throwable error = (Throwable)o;
                Timber.e("Error saving opportunities");
                break;
            }

            case 21: {
                ResponseBody body = (ResponseBody)o;
                break;
            }

            case 22: {
                Response response = (Response)o;
                // Responses outside the 2xx range are dropped without logging. Only a successful
                // body reaches the repository, labelled with the string "Authored-Target".
                if (response.isSuccessful()) {
                    TargetRepository repository = TargetRepository.INSTANCE;
                    // The raw cast assumes the body is a List, and its element types are not
                    // checked here.
                    List targets = (List)response.body();
                    repository.saveTargets(targets, "Authored-Target");
                }
                break;
            }

            case 23: {
                Throwable error = (Throwable)o;
                Timber.e(error, "Failed to update target media");
                break;
            }

            case 24: {
                ResponseBody body = (ResponseBody)o;
                break;
            }

            case 25: {
                ResponseBody body = (ResponseBody)o;

                try {
                    // string() reads the whole body. An IOException from it is caught below and
                    // logged, leaving the user unchanged.
                    String content = body.string();
                    // The new photo URL comes back wrapped in double quotes
                    if (!TextUtils.isEmpty(content) && content.length() > 2 && content.charAt(0) == '"' && content.charAt(content.length() - 1) == '"') {
                        // Strips one quote from each end. A 6-character body of "abcd" with its
                        // quotes gives abcd, while a body of just two quote marks fails length > 2
                        // and is skipped.
                        String pictureUrl = content.substring(1, content.length() - 1);
                        UserRepository repository = UserRepository.INSTANCE;
                        // The profile save's answer also rewrites the user row; one at a time, neither
                        // loses the other's change.
                        synchronized (repository) {
                            User user = repository.getCurrentUser();
                            // With no current user, the URL is discarded and nothing is saved.
                            if (user != null) {
                                user.setPicture(pictureUrl);
                                repository.saveUser(user);
                            }
                        }
                    }
                } catch (IOException e) {
                    Timber.e(e, "Error getting new profile photo url");
                }
                break;
            }

            // Covers types 0, 10, 26, 28, 29 and any unlisted type. The value is cast to Throwable
            // and ignored, so a non-Throwable here throws ClassCastException.
            default: {
                Throwable error = (Throwable)o;
            }
        }

    }
}

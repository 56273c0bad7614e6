package app.callbacks;

import android.database.Cursor;
import android.text.TextUtils;

import com.telvodor.android.model.Input;
import com.telvodor.android.model.User;

import app.feed2.TargetRepository;
import app.feed2.UserRepository;
import app.functional.ResultConsumer;
import app.http.HttpResponseBody;
import app.logging.Logger;
import app.network.ApiResponse;
import app.persistence.EventStore;
import app.reactive.ErrorCallback;

import java.io.IOException;
import java.util.List;

// Each instance handles one kind of callback, chosen by its type.
public final class RequestResultCallback implements ErrorCallback, ResultConsumer, EventStore.QueryCallback {

    /**
     * Shared stateless instances. accept logs the same way for every type. apply serves cursor
     * types 26 and 28. accept2 serves the rest, and types 10 and 29 reach its default.
     */
    public static final RequestResultCallback ADD_SKILLS_ERROR = new RequestResultCallback(0);
    public static final RequestResultCallback MEMBERS_ERROR = new RequestResultCallback(1);
    public static final RequestResultCallback GROUPS_ERROR = new RequestResultCallback(2);
    public static final RequestResultCallback SHARE_INPUT_RESULT = new RequestResultCallback(3);
    public static final RequestResultCallback ROLE_SEARCH_ERROR = new RequestResultCallback(4);
    public static final RequestResultCallback INTERESTS_ERROR = new RequestResultCallback(5);
    public static final RequestResultCallback UNFOLLOW_TAG_ERROR = new RequestResultCallback(6);
    public static final RequestResultCallback SKILL_UPDATE_RESULT = new RequestResultCallback(7);
    public static final RequestResultCallback SKILL_UPDATE_ERROR = new RequestResultCallback(8);
    public static final RequestResultCallback ADD_CONTENT_INPUT_RESULT = new RequestResultCallback(9);
    public static final RequestResultCallback IGNORED_ERROR = new RequestResultCallback(10);
    public static final RequestResultCallback TRACK_ERROR = new RequestResultCallback(11);
    public static final RequestResultCallback IDENTIFY_ERROR = new RequestResultCallback(12);
    public static final RequestResultCallback REFRESH_GROUPS_ERROR = new RequestResultCallback(13);
    public static final RequestResultCallback LEAVE_GROUP_ERROR = new RequestResultCallback(14);
    public static final RequestResultCallback UNCOMPLETE_INPUT_ERROR = new RequestResultCallback(15);
    public static final RequestResultCallback PUSH_PREFERENCE_SUCCESS = new RequestResultCallback(16);
    public static final RequestResultCallback IGNORED_RESPONSE = new RequestResultCallback(17);
    public static final RequestResultCallback DISCARDED_RESPONSE = new RequestResultCallback(18);
    public static final RequestResultCallback SAVE_INPUTS_ERROR = new RequestResultCallback(19);
    public static final RequestResultCallback SAVE_OPPORTUNITIES_ERROR = new RequestResultCallback(20);
    public static final RequestResultCallback TAKEAWAY_RESPONSE = new RequestResultCallback(21);
    public static final RequestResultCallback AUTHORED_TARGETS_RESULT = new RequestResultCallback(22);
    public static final RequestResultCallback TARGET_MEDIA_ERROR = new RequestResultCallback(23);
    public static final RequestResultCallback SKIPPED_RESPONSE = new RequestResultCallback(24);
    public static final RequestResultCallback PROFILE_PHOTO_RESULT = new RequestResultCallback(25);
    public static final RequestResultCallback HAS_NEXT_ROW = new RequestResultCallback(26);
    public static final RequestResultCallback FIRST_LONG_OR_ZERO = new RequestResultCallback(28);
    public static final RequestResultCallback PROFILE_TARGETS_ERROR = new RequestResultCallback(29);
    public final int type;

    public RequestResultCallback(int type) {
        this.type = type;
    }

    /**
     * Every type takes the same path: only the error's localized message is logged, not the
     * throwable itself.
     */
    @Override
    public void accept(Object o) {
        switch(this.type) {
            case 0: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logMessage(error.getLocalizedMessage());
                break;
            }

            default: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logMessage(error.getLocalizedMessage());
            }
        }

    }

    /**
     * Type 28 returns the first column of the next row as a Long, or 0 when no row is left. An
     * empty result and a stored 0 therefore look the same. Every other type returns whether a next
     * row exists. Both advance the cursor by one row.
     */
    @Override
    public Object apply(Object o) {
        switch(this.type) {
            case 28: {
                Cursor cursor = (Cursor)o;
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
            }

            default: {
                return ((Cursor)o).moveToNext();
            }
        }
    }

    /**
     * The argument is either a success value or a Throwable, depending on type. Passing the other
     * kind throws ClassCastException.
     */
    @Override
    public void accept2(Object o) {
        Input input;
        switch(this.type) {
            case 1: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logError(error, "Failed to get members");
                break;
            }

            case 2: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logError(error, "Failed to get groups");
                break;
            }

            // Success values for types 3, 7, 9, 16, 17, 18, 21 and 24 are only cast and then
            // dropped. The cast still fails on an unexpected type.
            case 3: {
                input = (Input)o;
                break;
            }

            case 4: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logError(error, "Unable to search roles for autocomplete");
                break;
            }

            case 5: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logError(error, "Failed to get interests");
                break;
            }

            case 6: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logError(error, "Failed to unfollow tag");
                break;
            }

            case 7: {
                HttpResponseBody body = (HttpResponseBody)o;
                break;
            }

            case 8: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logError(error, "Failed to update skill");
                break;
            }

            case 9: {
                input = (Input)o;
                break;
            }

            case 11: {
                Throwable error = (Throwable)o;
                // Types 11 and 12 log at warning level; the other error types log as errors.
                Logger.INSTANCE.logWarning(error, "Error calling Lernio track");
                break;
            }

            case 12: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logWarning(error, "Error calling Lernio identify");
                break;
            }

            case 13: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logError(error, "Failed to refresh user groups");
                break;
            }

            case 14: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logError(error, "Failed to leave group");
                break;
            }

            case 15: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logErrorMessage("Error uncompleting input");
                break;
            }

            case 16: {
                HttpResponseBody body = (HttpResponseBody)o;
                break;
            }

            case 17: {
                HttpResponseBody body = (HttpResponseBody)o;
                break;
            }

            case 18: {
                HttpResponseBody body = (HttpResponseBody)o;
                break;
            }

            case 19: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logErrorMessage("Error saving inputs");
                break;
            }

            case 20: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logErrorMessage("Error saving opportunities");
                break;
            }

            case 21: {
                HttpResponseBody body = (HttpResponseBody)o;
                break;
            }

            case 22: {
                ApiResponse response = (ApiResponse)o;
                // Only successful responses are saved. A failure leaves the stored targets
                // unchanged and logs nothing.
                if (response.isSuccessful()) {
                    TargetRepository repository = TargetRepository.INSTANCE;
                    List targets = (List)response.body;
                    TargetRepository.saveTargets$default(repository, targets, "Authored-Target", 0, false, 12);
                }
                break;
            }

            case 23: {
                Throwable error = (Throwable)o;
                Logger.INSTANCE.logError(error, "Failed to update target media");
                break;
            }

            case 24: {
                HttpResponseBody body = (HttpResponseBody)o;
                break;
            }

            case 25: {
                HttpResponseBody body = (HttpResponseBody)o;

                try {
                    // Reading the body may throw IOException. That is logged below rather than
                    // propagated, and the user stays unchanged.
                    String content = body.string();
                    // The new photo URL comes back wrapped in double quotes
                    if (!TextUtils.isEmpty(content) && content.length() > 2 && content.charAt(0) == '"' && content.charAt(content.length() - 1) == '"') {
                        // For a body of "abc" in quotes this yields abc. The length must exceed 2,
                        // so a bare pair of quotes or a single quote character is ignored.
                        String pictureUrl = content.substring(1, content.length() - 1);
                        UserRepository repository = UserRepository.INSTANCE;
                        User user = repository.getCurrentUser();
                        // Without a cached user the new URL is discarded.
                        if (user != null) {
                            user.setPicture(pictureUrl);
                            repository.saveUser(user);
                        }
                    }
                } catch (IOException e) {
                    Logger.INSTANCE.logError(e, "Error getting new profile photo url");
                }
                break;
            }

            // The remaining types, including 10 and 29, receive a Throwable and ignore it.
            default: {
                Throwable error = (Throwable)o;
            }
        }

    }
}

/*
 * Supplies stateless callback objects, each tagged with a kind, that other code passes to RxJava 1
 * subscriptions, RxJava 2 consumers and Firebase task listeners. The static CALLBACK_n fields are
 * the shared instances; no instance keeps state beyond its kind. In this document, CALLBACK_16
 * receives the errors from adding a pathway item and CALLBACK_14 the errors from saving the push
 * preference. In call, every kind except 0 only logs a fixed message or does nothing. Kind 0
 * starts a skill search instead. onComplete hands the Firebase installation token to the messaging
 * service, and apply can merge cursor blobs into one byte array.
 */
package app.callbacks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;

import com.telvodor.android.Api;
import com.telvodor.android.services.FCMMessagingService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.installations.InstallationTokenResult;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;

import io.reactivex.functions.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

import java.util.ArrayList;
import android.util.JsonReader;

/**
 * Shared callback instances. Only call switches on kind. The other methods act the same
 * for every instance.
 */
public final class CallbackDispatcher2<T> implements Action1<T>, Consumer<T>, OnCompleteListener<InstallationTokenResult> {
    /**
     * Raw-typed instances such as CALLBACK_14 and CALLBACK_16 still cast their value to Throwable
     * in call, so they only work as error handlers. CALLBACK_0 is the exception: it expects a
     * text-change event.
     */
    public static final CallbackDispatcher2 CALLBACK_0 = new CallbackDispatcher2(0);
    public static final CallbackDispatcher2 CALLBACK_1 = new CallbackDispatcher2(1);
    public static final CallbackDispatcher2 CALLBACK_2 = new CallbackDispatcher2(2);
    /**
     * The Throwable-typed instances are kinds 3, 11, 13, 15, 17, 18, 20, 21 and 22.
     */
    public static final CallbackDispatcher2<Throwable> CALLBACK_3 = new CallbackDispatcher2<>(3);
    public static final CallbackDispatcher2 CALLBACK_4 = new CallbackDispatcher2(4);
    public static final CallbackDispatcher2 CALLBACK_5 = new CallbackDispatcher2(5);
    public static final CallbackDispatcher2 CALLBACK_6 = new CallbackDispatcher2(6);
    public static final CallbackDispatcher2 CALLBACK_7 = new CallbackDispatcher2(7);
    public static final CallbackDispatcher2 CALLBACK_8 = new CallbackDispatcher2(8);
    public static final CallbackDispatcher2 CALLBACK_9 = new CallbackDispatcher2(9);
    public static final CallbackDispatcher2 CALLBACK_10 = new CallbackDispatcher2(10);
    public static final CallbackDispatcher2<Throwable> CALLBACK_11 = new CallbackDispatcher2<>(11);
    public static final CallbackDispatcher2 CALLBACK_12 = new CallbackDispatcher2(12);
    public static final CallbackDispatcher2<Throwable> CALLBACK_13 = new CallbackDispatcher2<>(13);
    public static final CallbackDispatcher2 CALLBACK_14 = new CallbackDispatcher2(14);
    public static final CallbackDispatcher2<Throwable> CALLBACK_15 = new CallbackDispatcher2<>(15);
    public static final CallbackDispatcher2 CALLBACK_16 = new CallbackDispatcher2(16);
    public static final CallbackDispatcher2<Throwable> CALLBACK_17 = new CallbackDispatcher2<>(17);
    public static final CallbackDispatcher2<Throwable> CALLBACK_18 = new CallbackDispatcher2<>(18);
    public static final CallbackDispatcher2 CALLBACK_19 = new CallbackDispatcher2(19);
    public static final CallbackDispatcher2<Throwable> CALLBACK_20 = new CallbackDispatcher2<>(20);
    public static final CallbackDispatcher2<Throwable> CALLBACK_21 = new CallbackDispatcher2<>(21);
    public static final CallbackDispatcher2<Throwable> CALLBACK_22 = new CallbackDispatcher2<>(22);
    public static final CallbackDispatcher2 CALLBACK_23 = new CallbackDispatcher2(23);
    public static final CallbackDispatcher2 CALLBACK_24 = new CallbackDispatcher2(24);
    public static final CallbackDispatcher2 CALLBACK_25 = new CallbackDispatcher2(25);
    public static final CallbackDispatcher2 CALLBACK_26 = new CallbackDispatcher2(26);
    public static final CallbackDispatcher2 CALLBACK_27 = new CallbackDispatcher2(27);
    public static final CallbackDispatcher2 CALLBACK_28 = new CallbackDispatcher2(28);
    public static final CallbackDispatcher2 CALLBACK_29 = new CallbackDispatcher2(29);

    /**
     * Fixed at construction. It selects the branch in call and apply.
     */
    public final int kind;

    public CallbackDispatcher2(int kind) {
        this.kind = kind;
    }

    /**
     * Ignores kind. Every instance used as a Consumer logs the value as a failure to render the
     * profile collection, and a value that is not a Throwable fails the cast.
     */
    @Override
    public void accept(Object object) {
        Throwable throwable = (Throwable) object;
        Timber.e(throwable, "Failure to render profile collection");
    }

    /**
     * The default branch reads the cursor from its current position to the end and leaves it open.
     * Closing the cursor is up to the caller.
     */
    public Object apply(Object object) {
        switch (this.kind) {
            // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher2.java.txt (block 1).
            // Concatenates column 0 of every row in cursor order. Rows of 3 and 5 bytes give an
            // 8-byte array, and an empty cursor gives a zero-length array. Column 0 must not be
            // null in any row.
            default: {
                Cursor cursor = (Cursor) object;
                // Joins the blobs of all rows into a single array.
                ArrayList<byte[]> chunks = new ArrayList<>();
                int totalLength = 0;
                // The first pass gathers the blobs and sums their lengths, so the result is
                // allocated exactly once.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    chunks.add(blob);
                    totalLength += blob.length;
                }
                byte[] bytes = new byte[totalLength];
                int offset = 0;
                for (int index = 0; index < chunks.size(); index++) {
                    byte[] chunk = chunks.get(index);
                    // The second pass copies each chunk at the running offset. For example, chunks
                    // of 3 and 5 bytes are copied at offsets 0 and 3.
                    System.arraycopy(chunk, 0, bytes, offset, chunk.length);
                    offset += chunk.length;
                }
                return bytes;
            }
        }
    }

    /**
     * Does the same text extraction as call kind 0 and returns the editable's current content as a
     * String.
     */
    public Object d_5(Object object) {
        TextViewAfterTextChangeEvent textViewAfterTextChangeEvent = (TextViewAfterTextChangeEvent) object;
        return textViewAfterTextChangeEvent.editable().toString();
    }

    /**
     * Ignores kind and passes the Firebase installation token to
     * FCMMessagingService.Companion.handleToken.
     */
    @Override
    public void onComplete(Task<InstallationTokenResult> task) {
        try {
            // Never runs; lets the checked exception be caught below.
            if (false) {
                throw (FirebaseInstallationsException) null;
            }
            FCMMessagingService.Companion companion = FCMMessagingService.Companion;
            // getResult throws when the task failed, and a null token makes the check below throw.
            // Both end in a catch and are only logged, so no token is handled.
            String token = task.getResult().getToken();
            Intrinsics.checkNotNullExpressionValue(token, "it.result.token");
            companion.handleToken(token);
        } catch (FirebaseInstallationsException e) {
            // Installation errors are logged at warning level, and any other exception at error
            // level.
            Timber.w(e);
            // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher2.java.txt (block 2).
        } catch (Exception e2) {
            Timber.e(e2);
        }
    }

    /**
     * Returns the context's target SDK version as a decimal string, for example "33" for 33, or an
     * empty string when getApplicationInfo returns null. A value that is not a Context fails the
     * cast.
     */
    public final String h(Object object) {
        ApplicationInfo applicationInfo = ((Context) object).getApplicationInfo();
        return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
    }

    /**
     * Kinds 2, 9, 12 and 19, and every kind without a case (7, 8, 10 and 24 to 29), do nothing.
     * Every other kind except 0 logs a fixed message, at error level except for kind 22's warning.
     */
    @Override
    // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher2.java.txt (block 3).
    public final void call(Object object) {
        switch (this.kind) {
            // On each text change, searches skills for the current text. Results and errors go
            // through ResponseCallback kinds 14 and 15, whose callback has nothing more to do.
            case 0: {
                TextViewAfterTextChangeEvent textViewAfterTextChangeEvent = (TextViewAfterTextChangeEvent) object;
                String query = textViewAfterTextChangeEvent.editable().toString();
                Function0<Unit> searchCallback = () -> Unit.INSTANCE;
                Intrinsics.checkNotNullParameter(query, "term");
                Api.ApiService apiService = Api.createApiService();
                // Each text change sends its own request with the full current text.
                apiService.searchSkills(query)
                        .observeOn(Schedulers.io())
                        .subscribe(
                                new ResponseCallback(searchCallback, 14),
                                new ResponseCallback(searchCallback, 15)
                        );
                break;
            }

            case 1: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Failed to get profile");
                break;
            }

            case 2: {
                // Nothing to do with the shared input.
                break;
            }

            case 3: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Unable to search target tags");
                break;
            }

            case 4: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Failed to delete tag");
                break;
            }

            case 5: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Failed to clear rating");
                break;
            }

            case 6: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Failed to unfollow tag");
                break;
            }

            case 9: {
                // The response is ignored.
                break;
            }

            case 11: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Failed to change group status");
                break;
            }

            case 12: {
                // The response is ignored.
                break;
            }

            case 13: {
                // Logs only the message. The received value is not passed to Timber, so the cause
                // is lost.
                Timber.e("Error completing input");
                break;
            }

            case 14: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Error saving push preference");
                break;
            }

            case 15: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Error withdrawing from pathway");
                break;
            }

            case 16: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Failed to update pathway items");
                break;
            }

            case 17: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Error saving pathways");
                break;
            }

            case 18: {
                // Like kind 13, this logs the message without the received value.
                Timber.e("Error saving groups");
                break;
            }

            case 19: {
                // The response is ignored.
                break;
            }

            case 20: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Failed to refresh authored targets");
                break;
            }

            case 21: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Failed to update target resources");
                break;
            }

            case 22: {
                Throwable throwable = (Throwable) object;
                Timber.w(throwable, "Error invalidating session token on logout");
                break;
            }

            case 23: {
                Throwable throwable = (Throwable) object;
                Timber.e(throwable, "Failed to update profile photo");
                break;
            }

            default: {
                // The response is ignored.
                break;
            }
        }
    }
}

/*
 * Provides one callback class that works as an RxJava 2 Consumer, an RxJava 1 Action1 and a Play
 * services OnFailureListener, with an int mode fixed at construction choosing what it does. Most
 * modes log a Timber warning or error for a failed load, save or request, and several simply drop
 * the value they receive. Mode 16, through call, splits a list of skills into focused and other
 * skills and rewrites the Skills feed rows in the local database inside one transaction, then
 * stores the focused count in AuthStatus.current. onFailure and h ignore the mode.
 */
package app.callbacks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;
import android.util.JsonReader;
import com.google.android.gms.tasks.OnFailureListener;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Skill;
import com.telvodor.android.model.UserInput;

import java.util.ArrayList;
import java.util.List;
import java.nio.charset.Charset;

import io.reactivex.functions.Consumer;
import org.apache.commons.lang3.function.FailableBiPredicate;
import rx.functions.Action1;
import timber.log.Timber;

import app.feed2.AuthStatus;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Shared callback implementations; {@link #mode} selects which behaviour an instance has.
 */
public final class CallbackDispatcher3<T> implements Consumer<T>, Action1<T>, OnFailureListener {
    /**
     * Shared instances. The number passed in is the mode, and each interface method switches on
     * it, so an instance only does its job through the method that handles its mode. For example,
     * mode 16 only acts through call.
     */
    public static final CallbackDispatcher3<Throwable> pathwaysReadErrorHandler = new CallbackDispatcher3<>(0);
    public static final CallbackDispatcher3<Throwable> viewUpdateErrorHandler = new CallbackDispatcher3<>(1);
    public static final CallbackDispatcher3<Throwable> skillsErrorHandler = new CallbackDispatcher3<>(2);
    public static final CallbackDispatcher3 targetRefsErrorHandler = new CallbackDispatcher3(3);
    public static final CallbackDispatcher3<Throwable> tagRegisterErrorHandler = new CallbackDispatcher3<>(4);
    public static final CallbackDispatcher3 emptyResultHandler = new CallbackDispatcher3(5);
    public static final CallbackDispatcher3<Throwable> byteEncoder = new CallbackDispatcher3<>(6);
    public static final CallbackDispatcher3<Throwable> screenErrorHandler = new CallbackDispatcher3<>(7);
    public static final CallbackDispatcher3 userLoadErrorHandler = new CallbackDispatcher3(8);
    public static final CallbackDispatcher3 groupMembershipErrorHandler = new CallbackDispatcher3(9);
    public static final CallbackDispatcher3 inputConsumer = new CallbackDispatcher3(10);
    public static final CallbackDispatcher3<Throwable> throwableLogger = new CallbackDispatcher3<>(11);
    public static final CallbackDispatcher3<Throwable> pathwaySaveErrorHandler = new CallbackDispatcher3<>(12);
    public static final CallbackDispatcher3 userResultIgnorer = new CallbackDispatcher3(13);
    public static final CallbackDispatcher3 pathwayResultIgnorer = new CallbackDispatcher3(14);
    public static final CallbackDispatcher3<Throwable> userSaveErrorHandler = new CallbackDispatcher3<>(15);
    public static final CallbackDispatcher3<Object> focusSkillsSaver = new CallbackDispatcher3<>(16);
    public static final CallbackDispatcher3 userRefreshHandler = new CallbackDispatcher3(17);
    public static final CallbackDispatcher3<Throwable> targetRefreshErrorHandler = new CallbackDispatcher3<>(18);
    public static final CallbackDispatcher3<Throwable> targetFollowErrorHandler = new CallbackDispatcher3<>(19);
    public static final CallbackDispatcher3 targetResultIgnorer = new CallbackDispatcher3(20);
    public static final CallbackDispatcher3 userUpdateErrorHandler = new CallbackDispatcher3(21);
    public static final CallbackDispatcher3 fallbackHandler = new CallbackDispatcher3(22);
    public static final CallbackDispatcher3 transportContextQuery = new CallbackDispatcher3(23);
    public static final CallbackDispatcher3 transportContextMapper = new CallbackDispatcher3(24);
    public static final CallbackDispatcher3 eventBytesEncoder = new CallbackDispatcher3(25);
    public static final CallbackDispatcher3 eventJsonReader = new CallbackDispatcher3(26);
    public static final CallbackDispatcher3 memoryRegionJsonReader = new CallbackDispatcher3(27);
    public static final CallbackDispatcher3 minSdkVersionReader = new CallbackDispatcher3(28);
    public static final CallbackDispatcher3 testPredicate = new CallbackDispatcher3(29);
    /**
     * Set once in the constructor and read by every switch below. No method changes it, so each
     * shared static instance keeps one behaviour for its whole life.
     */
    public final int mode;

    public CallbackDispatcher3(int mode) {
        this.mode = mode;
    }

    /**
     * Consumer entry point. Modes 0 and 3 ignore value and log a fixed message. Mode 1 attaches
     * value as the throwable, and mode 2 logs only its localized message. Every other mode casts
     * value to Throwable and logs it under the user-load message.
     */
    @Override
    public void accept(Object value) {
        switch (this.mode) {
            case 0:
                Timber.w("Unable to read pathways from local database");
                return;
            case 1:
                Timber.w((Throwable) value, "There was an error updating the view from the database");
                return;
            case 2:
                Timber.w(((Throwable) value).getLocalizedMessage());
                return;
            case 3:
                Timber.w("Unable to read target references from local database");
                return;
            default:
                Timber.w((Throwable) value, "Failed to load user");
                return;
        }
    }

    /**
     * Action1 entry point. Modes 4, 9, 11, 12, 18, 19 and 21 log value as a throwable through
     * Timber.e, and mode 7 logs it through Timber.w. Mode 15 logs a message without the throwable.
     * Modes 5, 10, 13, 14 and 17, mode 20 and any unlisted mode drop value, apart from mode 16
     * below.
     */
    @Override
    // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher3.java.txt (block 1).
    public void call(Object value) {
        switch (this.mode) {
            case 4:
                Timber.e((Throwable) value, "Failed to register tag");
                return;
            case 5:
                return;
            case 7:
                // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher3.java.txt (block 2).
                Timber.w((Throwable) value, "Error calling Telvodor screen");
                return;
            case 9:
                Timber.e((Throwable) value, "Failed to request group membership");
                return;
            case 10:
                return;
            case 11:
                // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher3.java.txt (block 3).
                Timber.e((Throwable) value);
                return;
            case 12:
                Timber.e((Throwable) value, "Error saving user pathways");
                return;
            case 13:
                return;
            case 14:
                return;
            case 15:
                Timber.e("Error saving users");
                return;
            case 16: {
                // Value must be a List of Skill. The cast is unchecked, so a wrong element type
                // only fails when the loops read it.
                List<Skill> skills = (List<Skill>) value;
                // Two passes split the list into focused and unfocused skills, and each pass keeps
                // the input order. A skill therefore lands in exactly one of the two lists.
                ArrayList<Skill> focusedSkills = new ArrayList<>();
                for (Skill skill : skills) {
                    if (skill.getIsFocused()) {
                        focusedSkills.add(skill);
                    }
                }
                ArrayList<Skill> otherSkills = new ArrayList<>();
                for (Skill skill : skills) {
                    if (!skill.getIsFocused()) {
                        otherSkills.add(skill);
                    }
                }
                // Next ordering slot in the feed. It starts at 1 because the focus header takes
                // slot 0, and it drops to 0 when there is no focused skill. Example: with 2
                // focused and 3 other skills, the focus header gets 0, the focused skills 1 and 2,
                // the additional header 3 and the others 4 to 6. With no focused skills, the
                // additional header gets 0 and the others 1 to 3.
                int ordering = 1;
                storage.Database db = TelvodorApplication.getDatabase();
                storage.Database.Transaction transaction = db.newTransaction();
                // Rebuild the skills feed: focused skills under their header, then the rest under theirs.
                // A missing input id stops the rebuild without committing it.
                save:
                try {
                    // Every existing Skills row of user_input is removed before the rebuild.
                    // Skills that are no longer in the list therefore leave no feed rows behind.
                    db.delete("user_input", "FeedType=?", "Skills");
                    if (focusedSkills.size() > 0) {
                        // Each feed entry is written as two rows: a user_input row that points at
                        // the input id with its ordering and feed type, and the input row itself.
                        Input header = Input.Companion.headerFrom(R.string.focus_skills);
                        UserInput userInput = new UserInput();
                        Long inputId = header.getInputId();
                        if (inputId == null) {
                            break save;
                        }
                        userInput.setInputId(inputId);
                        userInput.setOrdering(0);
                        userInput.setFeedType("Skills");
                        db.insert("user_input", userInput.getContentValues(), 5);
                        db.insert("input", header.getContentValues(), 5);
                    } else {
                        // With no focused skills there is no focus header, so the additional
                        // header takes slot 0 and the focused loop below adds nothing.
                        ordering = 0;
                    }
                    // Focused skills follow their header at 1, 2 and so on, in list order.
                    // ordering is advanced after each insert.
                    for (Skill skill : focusedSkills) {
                        Input input = Input.Companion.from(skill);
                        UserInput userInput = new UserInput();
                        Long inputId = input.getInputId();
                        if (inputId == null) {
                            break save;
                        }
                        userInput.setInputId(inputId);
                        userInput.setOrdering(ordering);
                        userInput.setFeedType("Skills");
                        db.insert("user_input", userInput.getContentValues(), 5);
                        db.insert("input", input.getContentValues(), 5);
                        ordering++;
                    }
                    // The additional header is written only when unfocused skills exist. It takes
                    // the slot right after the last focused skill.
                    if (otherSkills.size() > 0) {
                        Input header = Input.Companion.headerFrom(R.string.additional_skills);
                        UserInput userInput = new UserInput();
                        Long inputId = header.getInputId();
                        if (inputId == null) {
                            break save;
                        }
                        userInput.setInputId(inputId);
                        userInput.setOrdering(ordering);
                        userInput.setFeedType("Skills");
                        db.insert("user_input", userInput.getContentValues(), 5);
                        db.insert("input", header.getContentValues(), 5);
                        ordering++;
                    }
                    for (Skill skill : otherSkills) {
                        Input input = Input.Companion.from(skill);
                        UserInput userInput = new UserInput();
                        Long inputId = input.getInputId();
                        if (inputId == null) {
                            break save;
                        }
                        userInput.setInputId(inputId);
                        userInput.setOrdering(ordering);
                        userInput.setFeedType("Skills");
                        db.insert("user_input", userInput.getContentValues(), 5);
                        db.insert("input", input.getContentValues(), 5);
                        ordering++;
                    }
                    // Reached only when every insert ran and no input id was null. Any break save
                    // or exception skips it.
                    transaction.markSuccessful();
                } catch (Exception e) {
                    Timber.e(e, "Failed to save focus skills");
                } finally {
                    // end runs on every path, including break save and the catch, so the
                    // transaction is never left open.
                    transaction.end();
                }
                // Set after the finally block. The focused count is published even when the save
                // threw or stopped on a missing input id.
                AuthStatus.current = focusedSkills.size();
                return;
            }
            case 17:
                return;
            case 18:
                // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher3.java.txt (block 4).
                Timber.e((Throwable) value, "Failed to refresh user targets");
                return;
            case 19:
                Timber.e((Throwable) value, "Failed to follow target");
                return;
            case 20:
                return;
            case 21:
                Timber.e((Throwable) value, "Failed to update user");
                return;
            default:
                return;
        }
    }

    /**
     * Returns the context's minSdkVersion as decimal text, for example "21", or an empty string
     * when getApplicationInfo returns null. The argument must be a Context, or the cast throws
     * ClassCastException. The mode is not consulted.
     */
    public String h(Object context) {
        ApplicationInfo applicationInfo = ((Context) context).getApplicationInfo();
        return applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
    }

    /**
     * Logs the exception through Timber.e whatever the mode is.
     */
    @Override
    // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher3.java.txt (block 5).
    public void onFailure(Exception exception) {
        Timber.e(exception);
    }
}

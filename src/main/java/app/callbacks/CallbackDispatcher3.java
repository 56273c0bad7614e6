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
    public final int mode;

    public CallbackDispatcher3(int mode) {
        this.mode = mode;
    }

    @Override
    public void accept(Object value) {
        // Modes 0 to 3 have their own messages. Every other mode falls to "Failed to load user"
        // and casts the value to Throwable.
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

    @Override
    /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
    public Object apply(Object value) {
        // Any mode other than 23 and 24 casts the value to g8.a0_2 and returns its text from
        // k8.a_2.b as UTF-8 bytes.
        switch (this.mode) {
            case 23: {
                SQLiteDatabase database = (SQLiteDatabase) value;
                // The join gives one row per event, and DISTINCT collapses these so each transport
                // context with events appears once. The cursor is handed to d5.k_2.v together with
                // the mode-24 instance.
                return (List) d5.k_2.v(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        new String[0]), transportContextMapper);
            }
            case 24: {
                Cursor cursor = (Cursor) value;
                ArrayList list = new ArrayList<>();
                // Columns are read by position in the SELECT order of mode 23: 1 backend_name, 2
                // priority, 3 extras. Column 0 (_id) is never read.
                while (cursor.moveToNext()) {
                    y4.i_2.a_2 builder = y4.i_2.a();
                    builder.b(cursor.getString(1));
                    builder.c(g5.a_2.b(cursor.getInt(2)));
                    String extras = cursor.getString(3);
                    // A null extras column stays null instead of being Base64-decoded with default
                    // flags.
                    byte[] extrasBytes = extras == null ? null : Base64.decode(extras, 0);
                    // This cast relies on y4.i_2.a() returning a y4.b_2.b_3. Any other type throws
                    // ClassCastException.
                    y4.b_2.b_3 contextBuilder = (y4.b_2.b_3) builder;
                    contextBuilder.b = extrasBytes;
                    list.add(contextBuilder.a());
                }
                return list;
            }
            default:
                return k8.a_2.b.h((g8.a0_2) value).getBytes(Charset.forName("UTF-8"));
        }
    }

    @Override
    */
    public void call(Object value) {
        // Modes 5, 10, 13, 14, 17, 20 and any mode not listed here ignore the value.
        switch (this.mode) {
            case 4:
                Timber.e((Throwable) value, "Failed to register tag");
                return;
            case 5:
                return;
            case 7:
                /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
                lf.a_2.a.p((Throwable) value, "Error calling Telvodor screen");
                return;
            case 9:
                lf.a_2.a.e((Throwable) value, "Failed to request group membership");
                */
                Timber.w((Throwable) value, "Error calling Telvodor screen");
                return;
            case 9:
                Timber.e((Throwable) value, "Failed to request group membership");
                return;
            case 10:
                return;
            case 11:
                /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
                lf.a_2.a.d((Throwable) value);
                return;
            case 12:
                lf.a_2.a.e((Throwable) value, "Error saving user pathways");
                */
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
                // Unlike the other error modes, mode 15 logs a fixed message without the
                // throwable.
                Timber.e("Error saving users");
                return;
            case 16: {
                // Mode 16 expects a List<Skill>. It splits the list into focused and other skills,
                // and each part keeps the original list order.
                List<Skill> skills = (List<Skill>) value;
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
                // The focus header takes ordering 0 and focused skills start at 1. With no focused
                // skills there is no header and the count starts at 0. For example, 2 focused and
                // 3 other skills give header 0, focused 1-2, additional header 3 and others 4-6.
                int ordering = 1;
                storage.Database db = TelvodorApplication.getDatabase();
                storage.Database.Transaction transaction = db.newTransaction();
                // Rebuild the skills feed: focused skills under their header, then the rest under theirs.
                // A missing input id stops the rebuild without committing it.
                save:
                try {
                    // Existing Skills rows are deleted before any insert, so the feed is replaced,
                    // not merged.
                    db.delete("user_input", "FeedType=?", "Skills");
                    if (focusedSkills.size() > 0) {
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
                        ordering = 0;
                    }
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
                    transaction.markSuccessful();
                } catch (Exception e) {
                    // Failures are logged and not rethrown. The finally block still ends the
                    // transaction.
                    Timber.e(e, "Failed to save focus skills");
                } finally {
                    transaction.end();
                }
                // Set from the split lists, so the count is updated even when the save failed or
                // stopped early.
                AuthStatus.current = focusedSkills.size();
                return;
            }
            case 17:
                return;
            case 18:
                /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
                lf.a_2.a.e((Throwable) value, "Failed to refresh user targets");
                return;
            case 19:
                lf.a_2.a.e((Throwable) value, "Failed to follow target");
                */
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

    public String h(Object context) {
        ApplicationInfo applicationInfo = ((Context) context).getApplicationInfo();
        // A null ApplicationInfo gives an empty string. This method does not depend on the mode.
        return applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
    }

    @Override
    /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
    public void n(Exception exception) {
        // Every mode logs the exception here.
        lf.a_2.a.o(exception);
    }

    @Override
    public Object q(JsonReader reader) throws IOException {
        switch (this.mode) {
            case 26:
                return h8.b_2.b(reader);
            default: {
                // Mode 27 and any other mode except 26 read one JSON object as a memory region.
                reader.beginObject();
                Long baseAddress = null;
                Long size = null;
                String name = null;
                String uuid = null;
                while (reader.hasNext()) {
                    switch (JsonReaders.nextName(reader)) {
                        case "name":
                            name = reader.nextString();
                            Objects.requireNonNull(name, "Null name");
                            continue;
                        case "size":
                            size = reader.nextLong();
                            continue;
                        case "uuid": {
                            // 2 is Base64.NO_WRAP. uuid is optional and stays null when absent.
                            byte[] uuidBytes = Base64.decode(reader.nextString(), 2);
                            uuid = new String(uuidBytes, g8.a0_2.a);
                            continue;
                        }
                        case "baseAddress":
                            baseAddress = reader.nextLong();
                            continue;
                        default:
                            // Unknown keys are skipped, so extra fields do not break parsing.
                            reader.skipValue();
                            continue;
                    }
                }
                reader.endObject();
                // baseAddress, size and name are required, and all missing ones are reported
                // together, e.g. "Missing required properties: size name".
                String missing;
                if (baseAddress == null) {
                    missing = " baseAddress";
                } else {
                    missing = "";
                }
                if (size == null) {
                    missing = missing + " size";
                }
                if (name == null) {
                    missing = missing + " name";
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + missing);
                }
                return new g8.n_2(baseAddress, size, name, uuid, null);
            }
        }
    }

    @Override
    public boolean test(Object first, Object second) {
        // The same delegation applies in every mode.
        return FailableBiPredicate.w(first, second);
    }
    */
    public void onFailure(Exception exception) {
        // Every mode logs the exception here.
        Timber.e(exception);
    }
}

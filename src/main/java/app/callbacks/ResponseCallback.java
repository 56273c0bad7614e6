/*
 * Completes many network and database jobs through one Action1, with kind choosing the work. Some
 * kinds take a Throwable and only log or record it. Others take a Retrofit Response, a
 * ResponseBody, a model object or a list and write it to the local Database, shared preferences,
 * RatingLevels or AuthSession before running the stored callback. Database writes run inside a
 * transaction that is ended in finally and marked successful only after its writes finish. Whether
 * the callback runs, and whether it may be null, differs by kind, so check the branch before
 * passing null.
 */
package app.callbacks;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Opportunity;
import com.telvodor.android.model.Skill;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.User;
import com.telvodor.android.model.UserInput;
import com.telvodor.android.model.network.HighLevelCountsResponse;
import com.telvodor.android.model.network.LoginResponse;
import com.telvodor.android.model.network.SkillsResponse;
import com.telvodor.android.model.network.TargetResponse;
import com.telvodor.android.model.network.TargetSection;
import com.telvodor.android.util.TokenRefreshFailedException;
import com.telvodor.android.util.TokenRefreshedException;

import app.feed2.AuthSession;
import app.feed2.CrashReporter;
import app.feed2.RatingLevels;
import app.feed2.TargetRepository;
import android.preference.PreferenceManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.functions.Action1;
import storage.Database;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

/**
 * One Action1 shared by many request results. kind picks the branch in call, and each branch
 * casts obj to its own type, so a mismatched kind fails with ClassCastException.
 */
public final class ResponseCallback<T> implements Action1<T> {
    /**
     * Null is tolerated only by kinds 0, 1, 2, 3, 9, 16, 17, 19 and 20, which check it; every
     * other branch that reaches the callback invokes it unchecked.
     */
    public final Function0<Unit> callback;
    public final int kind;
    @Override
    public final void call(Object obj) {
        int i = this.kind;
        // Declared outside the switch and used only by kind 16.
        TargetResponse targetResponse = null;
        switch (i) {
            case 0: {
                Function0<Unit> callback = this.callback;
                Throwable it = (Throwable) obj;
                if (callback != null) {
                    callback.invoke();
                }
                // Kind 0 runs the callback first and then records the throwable under the key
                // "exception"; it does not log through Timber.
                CrashReporter.recordException(it, "exception");
                return;
            }
            case 1: {
                Function0<Unit> callback = this.callback;
                Response ap = (Response) obj;
                // A failed response or a null body skips the save but still runs the callback.
                if (ap.isSuccessful()) {
                    User user = (User) ap.body();
                    if (user != null) {
                        Database db = TelvodorApplication.getDatabase();
                        Database.Transaction tran = db.newTransaction();
                        try {
                            Timber.i("Saving user with orgId: %s", user.getOrgId());
                            db.insert("user", user.getContentValues(), 4);
                            // The update runs unconditionally after the insert, so the row
                            // matching UserProfileId gets these values whether or not the insert
                            // added it.
                            db.update("user", user.getContentValues(), "UserProfileId=?", user.getUserProfileId());
                            tran.markSuccessful();
                        } finally {
                            tran.end();
                        }
                    }
                }
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            }
            case 2: {
                Function0<Unit> callback = this.callback;
                Opportunity it = (Opportunity) obj;
                Database db = TelvodorApplication.getDatabase();
                Database.Transaction tran = db.newTransaction();
                try {
                    long rowId = db.insert("opportunity", it.getContentValues(), 4);
                    // Unlike kind 1, the update runs only when the insert returns -1, and it
                    // matches the row by _id against the opportunity id.
                    if (rowId == -1) {
                        db.update("opportunity", it.getContentValues(), "_id=?", String.valueOf(it.getOpportunityId()));
                    }
                    tran.markSuccessful();
                } finally {
                    tran.end();
                }
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            }
            case 3: {
                Function0<Unit> callback = this.callback;
                Throwable it = (Throwable) obj;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            }
            case 4: {
                Function0<Unit> callback = this.callback;
                java.util.List it = (java.util.List) obj;
                // Replaces the shared static list; a null or empty list is stored as it is.
                RatingLevels.levels = it;
                callback.invoke();
                return;
            }
            case 5: {
                Function0<Unit> callback = this.callback;
                Throwable it = (Throwable) obj;
                Timber.e(it, "Error getting rating levels");
                callback.invoke();
                return;
            }
            case 6: {
                Function0<Unit> callback = this.callback;
                Throwable it = (Throwable) obj;
                Timber.e(it, "Failed to update pathway picture");
                callback.invoke();
                return;
            }
            case 7: {
                Function0<Unit> callback = this.callback;
                // The body is not read; kinds 9, 10 and 18 also ignore their body and only signal
                // completion.
                ResponseBody it = (ResponseBody) obj;
                callback.invoke();
                return;
            }
            case 8: {
                // Library code merged here by the decompiler stands in library-code/app/callbacks/ResponseCallback.java.txt (block 1).
                Function0<Unit> callback = this.callback;
                Throwable it = (Throwable) obj;
                // The callback runs before the failure is logged; kind 11 does the same with the
                // same message.
                callback.invoke();
                Timber.e(it, "Failed to update pathway items");
                return;
            }
            case 9: {
                Function0<Unit> callback = this.callback;
                ResponseBody body = (ResponseBody) obj;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            }
            case 10: {
                Function0<Unit> callback = this.callback;
                ResponseBody response = (ResponseBody) obj;
                callback.invoke();
                return;
            }
            case 11: {
                // Library code merged here by the decompiler stands in library-code/app/callbacks/ResponseCallback.java.txt (block 2).
                Function0<Unit> callback = this.callback;
                Throwable it = (Throwable) obj;
                callback.invoke();
                Timber.e(it, "Failed to update pathway items");
                return;
            }
            case 12: {
                Function0<Unit> callback = this.callback;
                LoginResponse it = (LoginResponse) obj;
                AuthSession authSession = AuthSession.INSTANCE;
                // A successful refresh is still recorded, as a TokenRefreshedException, before the
                // new login response is saved and the callback runs.
                CrashReporter.recordException(new TokenRefreshedException(), "exception");
                AuthSession session = AuthSession.INSTANCE;
                AuthSession.saveLoginResponse(it);
                callback.invoke();
                return;
            }
            case 13: {
                Function0<Unit> callback = this.callback;
                Throwable it = (Throwable) obj;
                AuthSession authSession = AuthSession.INSTANCE;
                // The failure is wrapped with its cause and recorded. The session is cleared
                // before the callback runs.
                CrashReporter.recordException(new TokenRefreshFailedException(it), "exception");
                AuthSession session = AuthSession.INSTANCE;
                AuthSession.clearSession();
                callback.invoke();
                return;
            }
            case 14: {
                Function0<Unit> callback = this.callback;
                Response r = (Response) obj;
                if (r.isSuccessful()) {
                    SkillsResponse skillsResponse = (SkillsResponse) r.body();
                    if (skillsResponse != null) {
                        Iterable skills = skillsResponse.getItems();
                        if (skills != null) {
                            Database db = TelvodorApplication.getDatabase();
                            Database.Transaction tran = db.newTransaction();
                            try {
                                int nextIndex = 0;
                                // The delete of old SkillSearch rows shares the transaction with
                                // the inserts, so it is committed only together with them.
                                db.delete("user_input", "FeedType=?", "SkillSearch");
                                Iterator iterator = skills.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        tran.markSuccessful();
                                        break;
                                    }
                                    Object element = iterator.next();
                                    int index = nextIndex;
                                    // Ordering follows the response order from 0; for example, the
                                    // third skill gets ordering 2.
                                    nextIndex++;
                                    Input input = Input.Companion.from((Skill) element);
                                    UserInput userInput = new UserInput();
                                    Long inputId = input.getInputId();
                                    // An input without an id ends the loop without committing the transaction
                                    if (inputId == null) {
                                        break;
                                    }
                                    userInput.setInputId(inputId.longValue());
                                    userInput.setOrdering(index);
                                    userInput.setFeedType("SkillSearch");
                                    // Each skill writes a user_input row linking it to the search
                                    // and an input row, both with the same conflict argument.
                                    db.insert("user_input", userInput.getContentValues(), 5);
                                    db.insert("input", input.getContentValues(), 5);
                                }
                            } catch (Exception ex) {
                                // An exception from any write is logged and swallowed; the
                                // transaction ends without markSuccessful, and the callback below
                                // still runs.
                                Timber.e(ex, "Failed to save focus skills");
                            } finally {
                                tran.end();
                            }
                        }
                    }
                } else {
                    Timber.w("Unable to search skills");
                }
                // Runs on every path of kind 14: a failed response, a null body or item list, an
                // early break, a caught exception, or success.
                callback.invoke();
                return;
            }
            case 15: {
                Function0<Unit> callback = this.callback;
                Throwable it = (Throwable) obj;
                Timber.e(it, "Unable to search skills");
                callback.invoke();
                return;
            }
            case 16: {
                Function0<Unit> callback = this.callback;
                Response r = (Response) obj;
                // The callback runs only for a null or non-200 response. A 200 response saves the
                // target without calling it, and returns quietly if the body or target is null.
                if (!(r == null || r.code() != 200)) {
                    if (r != null) {
                        targetResponse = (TargetResponse) r.body();
                    }
                    if (targetResponse != null) {
                        Target target = targetResponse.getTarget();
                        if (target != null) {
                            Iterable sections = targetResponse.getSections();
                            ArrayList visibleSections = new ArrayList<>();
                            for (Object element : sections) {
                                TargetSection section = (TargetSection) element;
                                // A section is kept when its resource count is above 0 and its
                                // type is not Directory. For example, count 3 with type Directory
                                // is dropped, count 0 of any type is dropped, and count 2 with a
                                // null type is kept.
                                if (!(section.getResourceCount() <= 0 || Objects.equals(section.getResourceType(), "Directory"))) {
                                    visibleSections.add(element);
                                }
                            }
                            target.setSectionNodes(visibleSections);
                            // The filtered sections are set on the target first, then the target
                            // is saved alone under the Detailed-Target key.
                            TargetRepository.INSTANCE.saveTargets(Collections.singletonList(target), "Detailed-Target");
                            return;
                        }
                        return;
                    }
                    return;
                } else if (callback != null) {
                    callback.invoke();
                    return;
                } else {
                    return;
                }
            }
            case 17: {
                Function0<Unit> callback = this.callback;
                Throwable it = (Throwable) obj;
                if (callback != null) {
                    // Kinds 17, 19 and 20 run the optional callback before logging.
                    callback.invoke();
                }
                Timber.e(it, "Failed to refresh target details");
                return;
            }
            case 18: {
                Function0<Unit> callback = this.callback;
                ResponseBody body = (ResponseBody) obj;
                callback.invoke();
                return;
            }
            case 19: {
                Function0<Unit> callback = this.callback;
                Throwable it = (Throwable) obj;
                if (callback != null) {
                    callback.invoke();
                }
                Timber.e(it, "Failed to refresh target details");
                return;
            }
            case 20: {
                Function0<Unit> callback = this.callback;
                Throwable e = (Throwable) obj;
                if (callback != null) {
                    callback.invoke();
                }
                Timber.e(e, "Failed to delete target resources");
                return;
            }
            default: {
                Function0<Unit> callback = this.callback;
                Response response = (Response) obj;
                // Any kind not matched above lands here, including 21 and negatives. Only a 200
                // response with a body writes the five counts and runs the callback; every other
                // response returns without running it.
                if (response.isSuccessful() && response.code() == 200) {
                    HighLevelCountsResponse countResponse = (HighLevelCountsResponse) response.body();
                    if (countResponse != null) {
                        // apply() commits asynchronously, so the callback may run before the
                        // counts reach disk; reads from the same preferences see them at once.
                        PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.context).edit().putInt("notificationCount", countResponse.getNotificationCount()).putInt("requiredLearningItemCount", countResponse.getRequiredLearningItemCount()).putInt("recommendedLearningTotal", countResponse.getRecommendedLearningTotal()).putInt("recommendedLearningDueSoon", countResponse.getRecommendedLearningDueSoon()).putInt("recommendedLearningOverdue", countResponse.getRecommendedLearningOverdue()).apply();
                        callback.invoke();
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    /**
     * Every kind stores the callback the same way. Only kind changes behavior in call.
     */
    public ResponseCallback(Function0<Unit> callback, int i) {
        // Every int is accepted; in call, any value outside 0 to 20 reaches the default counts
        // branch.
        this.kind = i;
        switch (i) {
            case 1:
                this.callback = callback;
                return;
            case 2:
                this.callback = callback;
                return;
            case 3:
                this.callback = callback;
                return;
            case 4:
                this.callback = callback;
                return;
            case 5:
                this.callback = callback;
                return;
            case 6:
                this.callback = callback;
                return;
            case 7:
                this.callback = callback;
                return;
            case 8:
                this.callback = callback;
                return;
            case 9:
                this.callback = callback;
                return;
            case 10:
                this.callback = callback;
                return;
            case 11:
                this.callback = callback;
                return;
            case 12:
                this.callback = callback;
                return;
            case 13:
                this.callback = callback;
                return;
            case 14:
                this.callback = callback;
                return;
            case 15:
                this.callback = callback;
                return;
            case 16:
                this.callback = callback;
                return;
            case 17:
                this.callback = callback;
                return;
            case 18:
                this.callback = callback;
                return;
            case 19:
                this.callback = callback;
                return;
            case 20:
                this.callback = callback;
                return;
            case 21:
                this.callback = callback;
                return;
            default:
                this.callback = callback;
                return;
        }
    }
}

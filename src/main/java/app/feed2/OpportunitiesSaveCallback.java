/*
 * Receives a list of opportunity references and reports the first one and the count to a callback.
 * It then replaces the cached Opportunities feed in the database with those items in list order. A
 * null response, a null list or an empty list reports (null, 0) and leaves the database alone. The
 * error variant logs the Throwable and reports the same pair. The callback runs before the
 * database work begins, so the new rows aren't yet stored when it is invoked.
 */
package app.feed2;

import rx.functions.Action1;
import kotlin.collections.CollectionsKt;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Reference;
import com.telvodor.android.model.UserInput;
import com.telvodor.android.model.network.ItemsListResponse;
import storage.Database;
import kotlin.jvm.functions.Function2;
import timber.log.Timber;

import java.util.List;

public final class OpportunitiesSaveCallback<T> implements Action1<T> {

    // 0 handles the loaded opportunities, any other value a failure
    public final int variant;

    public final Function2 onDone;

    public OpportunitiesSaveCallback(Function2 function2, int variant) {
        this.variant = variant;
        this.onDone = function2;
    }

    @Override
    public final void call(T p1) {
        switch (variant) {
            case 0:
                Function2 done = onDone;
                ItemsListResponse obj = (ItemsListResponse) p1;
                List list;
                if (obj == null) {
                    list = null;
                } else {
                    list = obj.getItems();
                }

                List opportunitiesList2 = list;
                if (list == null) {
                    opportunitiesList2 = java.util.Collections.emptyList();
                }

                if (opportunitiesList2.isEmpty()) {
                    // Returning here keeps the existing cached feed when nothing came back.
                    done.invoke(null, 0);
                    return;
                }

                done.invoke(CollectionsKt.first(opportunitiesList2), opportunitiesList2.size());
                Database database = TelvodorApplication.getDatabase();
                Database.Transaction transaction = database.newTransaction();

                try {
                    // The old rows for this feed are deleted first, so the feed ends up holding
                    // only the new list.
                    database.delete("user_input", "FeedType=?", "Opportunities");
                    int ordering = 0;

                    for (Object outerOpportunity2 : opportunitiesList2) {
                        int nextOrdering = ordering + 1;
                        // Throws once ordering wraps past Integer.MAX_VALUE; throwIndexOverflow
                        // itself throws, so the next line isn't reached.
                        if (ordering < 0) {
                            kotlin.collections.CollectionsKt.throwIndexOverflow();
                            throw null;
                        }

                        Reference reference2 = (Reference) outerOpportunity2;
                        Input opportunity2 = Input.Companion.from(reference2);
                        UserInput userInput = new UserInput();
                        Long id = opportunity2.getInputId();
                        if (id == null) {
                            // leave the transaction without committing it
                            return;
                        }

                        userInput.setInputId(id);
                        // Ordering is the 0-based list position, so items [a, b, c] get 0, 1 and
                        // 2.
                        userInput.setOrdering(ordering);
                        userInput.setFeedType("Opportunities");
                        database.insert("user_input", userInput.getContentValues(), 5);
                        // Input rows aren't cleared with the feed; an input whose insert returns
                        // -1 is refreshed by an update keyed on inputId.
                        if (database.insert("input", opportunity2.getContentValues(), 4) == -1L) {
                            database.update("input", opportunity2.getContentValues(), "inputId=?", String.valueOf(opportunity2.getInputId()));
                        }
                        ordering = nextOrdering;
                    }

                    transaction.setSuccessful();
                    return;
                } finally {
                    transaction.end();
                }
            default:
                // A failure reports (null, 0), the same as an empty list.
                Function2 done2 = onDone;
                final Throwable e = (Throwable) p1;
                Timber.w(e, "Error getting opportunities");
                done2.invoke(null, 0);
                break;
        }
    }
}

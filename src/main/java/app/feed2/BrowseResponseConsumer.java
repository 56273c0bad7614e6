/*
 * Persists the body of a successful Retrofit response for one page of a browse feed, with `type`
 * choosing the branch, and then reports the body's has-more flag to the listener. Type 0 works in
 * a database transaction: it clears stored pathway rows, then writes both the main and the
 * featured pathway arrays. Types 1 to 3 and the default hand users, targets, items or groups to
 * their own stores. In every branch a null body means nothing is saved and `onResult` is not
 * called.
 */
package app.feed2;

import retrofit2.Response;
import rx.functions.Action1;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.Group;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.network.GroupSearchResponse;
import com.telvodor.android.model.network.ItemsListResponse;
import com.telvodor.android.model.network.PathwayResponse;
import com.telvodor.android.model.network.PathwaySearchResponse;
import com.telvodor.android.model.network.TargetSearchResponse;
import com.telvodor.android.model.network.UserListResponse;

import java.util.List;

/**
 * Consumer-обработчик API-ответов для браузовой ленты.
 * Получает API-ответ и передаёт данные соответствующим репозиториям.
 */
public final class BrowseResponseConsumer<T> implements Action1<T> {

    // Вид обрабатываемого ответа: 0 — пути, 1 — пользователи, 2 — цели, 3 — элементы, иначе — группы
    public final int type;
    /**
     * Passed unchanged to every save call; in the pathway branch this method also deletes the main
     * "Browse-Pathway" rows, but only when the value is 0.
     */
    public final int feedMode;
    /**
     * Receives the body's has-more flag once the branch has saved its data.
     */
    public final FeedStore.FeedCallback listener;

    /**
     * The constructor takes `type` last, while it is the first field.
     */
    public BrowseResponseConsumer(int feedMode, FeedStore.FeedCallback listener, int type) {
        this.type = type;
        this.feedMode = feedMode;
        this.listener = listener;
    }

    @Override
    public final void call(T o) {
        switch (type) {
            case 0: {
                // Обработка браузовой ленты
                FeedStore.FeedCallback cb = listener;
                Response response = (Response) o;
                // The cast depends on `type` matching the request that produced the response; if
                // they disagree, a ClassCastException is thrown here, before anything is deleted
                // or written.
                PathwaySearchResponse r = (PathwaySearchResponse) response.body();
                if (r != null) {
                    storage.Database network = TelvodorApplication.getDatabase();
                    storage.Database.Transaction t = network.newTransaction();
                    try {
                        // Evaluates to "Browse-Pathway-Featured", so featured rows are stored
                        // under a feed type of their own, apart from the main rows.
                        String pathwayFeatured = "Browse-Pathway" + "-Featured";
                        if (feedMode == 0) {
                            network.delete("user_input", "FeedType=?", "Browse-Pathway");
                        }
                        // Featured rows are deleted for every feedMode, so each response fully
                        // replaces them, while main rows are only cleared when feedMode is 0.
                        network.delete("user_input", "FeedType=?", pathwayFeatured);

                        PathwayResponse[] paths = r.getPaths();
                        // A null array becomes an empty one so the save call still runs; the
                        // deletes above have already run, so a body with no paths leaves that feed
                        // type empty.
                        if (paths == null) paths = new PathwayResponse[0];
                        FeedStore.savePathwayInputs(feedMode, network, paths, "Browse-Pathway");

                        PathwayResponse[] featured = r.getFeatured();
                        if (featured == null) featured = new PathwayResponse[0];
                        FeedStore.savePathwayInputs(feedMode, network, featured, pathwayFeatured);

                        // t.markSuccessful() is reached only if every delete and save above returned without
                        // throwing; t.end() runs in all cases.
                        t.markSuccessful();
                    } finally {
                        t.end();
                    }
                    // The listener is notified only after t.end() has run.
                    cb.onResult(r.getHasMoreItems());
                }
                return;
            }
            case 1: {
                FeedStore.FeedCallback cb = listener;
                Response response = (Response) o;
                UserListResponse r = (UserListResponse) response.body();
                if (r != null) {
                    FeedStore.INSTANCE.saveUsers(r, feedMode);
                    cb.onResult(r.getHasMoreItems());
                }
                return;
            }
            case 2: {
                FeedStore.FeedCallback cb = listener;
                Response response = (Response) o;
                TargetSearchResponse r = (TargetSearchResponse) response.body();
                if (r != null) {
                    List<Target> results = r.getResults();
                    // A null result list skips the save, but the listener is still given the
                    // has-more flag.
                    if (results != null) {
                        TargetRepository.INSTANCE.saveTargets(results, "Browse-Target", feedMode, false);
                    }
                    cb.onResult(r.getHasMoreItems());
                }
                return;
            }
            case 3: {
                FeedStore.FeedCallback cb = listener;
                Response response = (Response) o;
                ItemsListResponse r = (ItemsListResponse) response.body();
                if (r != null) {
                    OpportunityRepository.INSTANCE.saveOpportunities(r.getItems(), feedMode);
                    cb.onResult(r.getHasMoreItems());
                }
                return;
            }
            // Any type other than 0 to 3, for example 4 or -1, is handled as a group search
            // response.
            default: {
                FeedStore.FeedCallback cb = listener;
                Response response = (Response) o;
                GroupSearchResponse r = (GroupSearchResponse) response.body();
                if (r != null) {
                    List<Group> groups = r.getGroups();
                    if (groups != null) {
                        GroupRepository.INSTANCE.saveGroups(groups, "Browse", feedMode, null);
                    }
                    cb.onResult(r.getHasMoreItems());
                }
                return;
            }
        }
    }
}

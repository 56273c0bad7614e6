package app.feed2;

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
public final class BrowseResponseConsumer implements ye.b_2 {

    // Вид обрабатываемого ответа: 0 — пути, 1 — пользователи, 2 — цели, 3 — элементы, иначе — группы
    public final int type;
    public final int feedMode;
    public final FeedFragmentRepository.FeedCallback listener;

    public BrowseResponseConsumer(int feedMode, FeedFragmentRepository.FeedCallback listener, int type) {
        this.type = type;
        this.feedMode = feedMode;
        this.listener = listener;
    }

    @Override
    public final void d(Object o) {
        // In every branch a null response body means nothing is saved and the listener is never
        // called.
        switch (type) {
            case 0: {
                // Обработка браузовой ленты
                FeedFragmentRepository.FeedCallback cb = listener;
                ge.p_2 response = (ge.p_2) o;
                PathwaySearchResponse r = (PathwaySearchResponse) response.b;
                if (r != null) {
                    sa.a_2 network = TelvodorApplication.getDatabase();
                    sa.a_2.f_2 t = network.A();
                    try {
                        // Featured pathways are stored under their own feed type,
                        // "Browse-Pathway-Featured".
                        String pathwayFeatured = "Browse-Pathway" + "-Featured";
                        // Main browse rows are cleared only when feedMode is 0, but featured rows
                        // are cleared every time.
                        if (feedMode == 0) {
                            network.h("user_input", "FeedType=?", "Browse-Pathway");
                        }
                        network.h("user_input", "FeedType=?", pathwayFeatured);

                        PathwayResponse[] paths = r.getPaths();
                        // A null array becomes empty, so the save still runs after the delete
                        // above and leaves no stale rows behind.
                        if (paths == null) paths = new PathwayResponse[0];
                        FeedFragmentRepository.savePathwayInputs(feedMode, network, paths, "Browse-Pathway");

                        PathwayResponse[] featured = r.getFeatured();
                        if (featured == null) featured = new PathwayResponse[0];
                        FeedFragmentRepository.savePathwayInputs(feedMode, network, featured, pathwayFeatured);

                        // t.d() is reached only if every delete and save above returned without
                        // throwing; t.a() runs in all cases.
                        t.d();
                    } finally {
                        t.a();
                    }
                    // The listener is notified only after t.a() has run.
                    cb.onResult(r.getHasMoreItems());
                }
                return;
            }
            case 1: {
                FeedFragmentRepository.FeedCallback cb = listener;
                ge.p_2 response = (ge.p_2) o;
                UserListResponse r = (UserListResponse) response.b;
                if (r != null) {
                    FeedFragmentRepository.INSTANCE.saveUsers(r, feedMode);
                    cb.onResult(r.getHasMoreItems());
                }
                return;
            }
            case 2: {
                FeedFragmentRepository.FeedCallback cb = listener;
                ge.p_2 response = (ge.p_2) o;
                TargetSearchResponse r = (TargetSearchResponse) response.b;
                if (r != null) {
                    List<Target> results = r.getResults();
                    // Null results skip the save, but the listener is still called.
                    if (results != null) {
                        TargetRepository.saveTargets(TargetRepository.INSTANCE, results, "Browse-Target", feedMode, false, 8);
                    }
                    cb.onResult(r.getHasMoreItems());
                }
                return;
            }
            case 3: {
                FeedFragmentRepository.FeedCallback cb = listener;
                ge.p_2 response = (ge.p_2) o;
                ItemsListResponse r = (ItemsListResponse) response.b;
                if (r != null) {
                    ItemRepository.INSTANCE.saveItems(r.getItems(), feedMode);
                    cb.onResult(r.getHasMoreItems());
                }
                return;
            }
            default: {
                FeedFragmentRepository.FeedCallback cb = listener;
                ge.p_2 response = (ge.p_2) o;
                GroupSearchResponse r = (GroupSearchResponse) response.b;
                if (r != null) {
                    List<Group> groups = r.getGroups();
                    // Null groups skip the save, but the listener is still called.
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

/*
 * Turns a search string into one Observable of browse results. call first switches the screen to
 * its searching state on the UI thread. For a signed-in user it then builds seven API requests
 * (pathways, resources, people, targets, groups, directories and opportunities) and zips them
 * through Function7Impl into one FeedPreferences. d hides the keyboard for some editor actions.
 * Each call builds a new API service.
 */
package app.feed;

import timber.log.Timber;
import android.app.Activity;

import app.feed2.FeedStore;
import app.feed2.FlagPair;
import app.feed2.UserRepository;
import com.telvodor.android.Api;
import com.telvodor.android.model.Opportunity;
import com.telvodor.android.model.User;
import com.telvodor.android.model.network.DirectoriesSearchResponse;
import com.telvodor.android.model.network.GroupSearchResponse;
import com.telvodor.android.model.network.ItemsListResponse;
import com.telvodor.android.model.network.PathwaySearchResponse;
import com.telvodor.android.model.network.TargetSearchResponse;
import keyboard.KeyboardUtils;
import retrofit2.Response;
import rx.Observable;
import rx.functions.Func1;
import rx.functions.FuncN;
import app.functional.Function7Impl;
import settings.FeatureToggles;

import java.util.Arrays;
import java.util.List;

public final class SearchQueryFunction implements Func1<String, Observable<FeedStore.FeedPreferences>> {
    public final BrowseFragment fragment;

    /**
     * The int argument is not stored, so every instance behaves the same.
     */
    public SearchQueryFunction(BrowseFragment browseFragment, int i) {
        this.fragment = browseFragment;
    }

    @Override
    public Observable<FeedStore.FeedPreferences> call(String obj) {
        Observable<FeedStore.FeedPreferences> result;
        BrowseFragment browseFragment = this.fragment;
        String str = (String) obj;
        Activity activity = browseFragment.getActivity();
        if (activity != null) {
            // SearchUiRunnable mode 1 shows the spinner, hides the search image and clears the
            // current items before any request starts.
            activity.runOnUiThread(new SearchUiRunnable(browseFragment, 1));
        }
        Api.ApiService createApiService = Api.createApiService();
        User currentUser = UserRepository.INSTANCE.getCurrentUser();
        if (currentUser == null) {
            // With no signed-in user the result completes without emitting, so no results arrive.
            result = Observable.empty();
        } else {
            Integer orgId = currentUser.getOrgId();
            // z is true for a non-empty query. An empty query switches people to recommendations
            // and is the only case in which directories are fetched.
            boolean z = str.length() > 0;
            Timber.d("orgId: " + orgId);
            // z2 is true unless the user is in an org and public content is turned off. Example:
            // an org member with the toggle off gives z2 false, so pathways use the org search and
            // people are limited to orgId. A user outside any org gives z2 true, and people get a
            // null org.
            boolean z2 = !(currentUser.isInOrg() && !FeatureToggles.INSTANCE.getDisplayPublicContent());
            // The org-scoped pathway search also needs a non-null orgId; otherwise it falls back
            // to the term search.
            Observable<Response<PathwaySearchResponse>> pathways = !z2 && orgId != null
                    ? createApiService.searchPathways(orgId.intValue(), str, 30, 0)
                    : createApiService.searchPathwaysByTerm(str, 30, 0);
            Observable resources = createApiService.searchResourcesByTypes("Article,Video,Course,Book,Episode", 10, z2, str);
            Observable people = z ? createApiService.searchUsers(25, 0, z2 ? null : orgId, str)
                    : createApiService.getPeopleRecommendations(30, z2 ? null : orgId);
            Observable<Response<TargetSearchResponse>> targets = createApiService.searchTargets(10, 0, orgId, str);
            // Users outside an org get an empty GroupSearchResponse at once, so this slot still
            // supplies one value to zip without making a request; directories do the same below.
            Observable groups = currentUser.isInOrg() ? createApiService.searchGroups(10, 0, orgId, str)
                    : Observable.just(new GroupSearchResponse());
            Observable directories = !z && currentUser.isInOrg() ? createApiService.getDirectories(orgId)
                    : Observable.just(new DirectoriesSearchResponse());
            Observable<Response<ItemsListResponse<Opportunity>>> opportunities = createApiService.searchOpportunities(10, 0, orgId, str);
            FlagPair flagPair = new FlagPair(z, true);
            // The order matters, because zip hands Function7Impl the seven values in this list
            // order.
            List<Observable<?>> list = Arrays.asList(pathways, resources, people, targets, groups, directories, opportunities);
            FuncN zipper = new Function7Impl(flagPair);
            // zip emits only after each of the seven sources has given a value, and an error from
            // any one source ends the result with that error.
            result = Observable.zip(list, zipper);
        }
        return result;
    }

    /** Handles an editor action of the search box (RxTextView.editorActions gives its action id). */
    public void d(Object obj) {
        BrowseFragment browseFragment = this.fragment;
        Activity activity = browseFragment.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            int code = (Integer) obj;
            // Only IME_NULL (0) and IME_ACTION_DONE (6) hide the keyboard; nothing happens once the
            // activity is gone.
            if (code == 0 || code == 6) {
                KeyboardUtils.hideKeyboard(activity);
            }
        }
    }
}

package app.feed;

import android.app.Activity;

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
import ca.ErrorResponse;
import e.Dialogs;
import unnamed.FeatureToggles;

import java.util.Arrays;
import java.util.List;

/**
 * Turns a search term into one combined stream of seven requests. d() reports errors from it.
 */
public final class SearchQueryFunction implements ye.d_2, ye.b_2 {
    public final BrowseFragment fragment;

    /**
     * i is not stored, so every instance behaves the same.
     */
    public SearchQueryFunction(BrowseFragment browseFragment, int i) {
        this.fragment = browseFragment;
    }

    @Override
    public Object d_5(Object obj) {
        ue.e_2 result;
        BrowseFragment browseFragment = this.fragment;
        String str = (String) obj;
        Activity activity = browseFragment.getActivity();
        if (activity != null) {
            // The search-started UI change is posted to the UI thread, since this function may run
            // on another thread.
            activity.runOnUiThread(new SearchUiRunnable(browseFragment, 1));
        }
        Api.ApiService createApiService = Api.createApiService();
        User currentUser = UserRepository.INSTANCE.getCurrentUser();
        if (currentUser == null) {
            result = ze.a_2.m;
        } else {
            Integer orgId = currentUser.getOrgId();
            // A non-empty term searches users. An empty term loads people recommendations and org
            // directories instead.
            boolean z = str.length() > 0;
            lf.a_2.a.a("orgId: " + orgId);
            // z2 is false only for an org member when the feature toggle is off. In that case
            // pathways and people are scoped to orgId, provided orgId is non-null for pathways.
            boolean z2 = !(currentUser.isInOrg() && !FeatureToggles.INSTANCE.isEnabled());
            ue.e_2<ge.p_2<PathwaySearchResponse>> pathways = !z2 && orgId != null
                    ? createApiService.searchPathways(orgId.intValue(), str, 30, 0)
                    : createApiService.searchPathwaysByTerm(str, 30, 0);
            ue.e_2 resources = createApiService.searchResourcesByTypes("Article,Video,Course,Book,Episode", 10, z2, str);
            ue.e_2 people = z ? createApiService.searchUsers(25, 0, z2 ? null : orgId, str)
                    : createApiService.getPeopleRecommendations(30, z2 ? null : orgId);
            ue.e_2<ge.p_2<TargetSearchResponse>> targets = createApiService.searchTargets(10, 0, orgId, str);
            // Non-members get a single placeholder response, so the zip still has a source in this
            // position.
            ue.e_2 groups = currentUser.isInOrg() ? createApiService.searchGroups(10, 0, orgId, str)
                    : ue.e_2.c(new GroupSearchResponse[]{new GroupSearchResponse(null, false, 3, null)});
            // Users outside an org, or any non-empty term, get a placeholder here too.
            ue.e_2 directories = !z && currentUser.isInOrg() ? createApiService.getDirectories(orgId)
                    : ue.e_2.c(new DirectoriesSearchResponse[]{new DirectoriesSearchResponse(null, null, 3, null)});
            ue.e_2<ge.p_2<ItemsListResponse<Opportunity>>> opportunities = createApiService.searchOpportunities(10, 0, orgId, str);
            FlagPair flagPair = new FlagPair(z, true);
            // The order of this list is the order the zipper receives results, so reordering it
            // would mismatch them.
            List list = Arrays.asList(new ue.e_2[]{pathways, resources, people, targets, groups, directories, opportunities});
            ye.g_2 zipper = new ye.g_2(flagPair);
            result = ue.e_2.l(new ze.c_2<>(list, zipper));
        }
        return result;
    }

    @Override
    public void d(Object obj) {
        BrowseFragment browseFragment = this.fragment;
        ErrorResponse errorResponse = (ErrorResponse) obj;
        Activity activity = browseFragment.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            int code = errorResponse.code;
            // Only codes 0 and 6 show the network dialog. Other errors are ignored, as is any
            // error once the activity is gone.
            if (code == 0 || code == 6) {
                Dialogs.showNetworkError(activity);
            }
        }
    }
}

/*
 * Merges the seven responses that an RxJava FuncN receives as one argument array into a single
 * FeedStore.FeedPreferences of counts, show flags and more-items flags. The FlagPair given at
 * construction decides whether the preferences are marked expanded and whether every response body
 * is also persisted through FeedStore, TargetRepository, OpportunityRepository or the application
 * database. Whatever the flags, the finished preferences are posted on the default EventBus as a
 * SearchEvent and then returned to the Rx pipeline.
 */
package app.functional;

import app.feed2.FeedStore;
import app.feed2.FlagPair;
import app.feed2.OpportunityRepository;
import app.feed2.TargetRepository;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.TargetReference;
import com.telvodor.android.model.User;
import com.telvodor.android.model.UserInput;
import com.telvodor.android.model.network.DirectoriesSearchResponse;
import com.telvodor.android.model.network.GroupSearchResponse;
import com.telvodor.android.model.network.InputSearchResponse;
import com.telvodor.android.model.network.ItemsListResponse;
import com.telvodor.android.model.network.PathwaySearchResponse;
import com.telvodor.android.model.network.PeopleRecommendationResponse;
import com.telvodor.android.model.network.TargetSearchResponse;
import com.telvodor.android.model.network.TargetSectionWithResources;
import com.telvodor.android.model.network.UserListResponse;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import app.events.SearchEvent;

import storage.Database;

import org.greenrobot.eventbus.EventBus;
import rx.functions.FuncN;

/**
 * Combines the seven search responses into feed preferences, optionally stores the results
 * and posts them as a search event.
 */
public final class Function7Impl implements FuncN {

    /**
     * The first flag is copied into prefs.expanded; the second gates the whole persistence block,
     * which runs before the event is posted.
     */
    public final FlagPair state;

    public Function7Impl(FlagPair state) {
        this.state = state;
    }

    /**
     * Any argument count other than seven throws IllegalArgumentException before any cast. The
     * Response casts are unchecked against their type arguments, so a body of an unexpected type
     * only fails where that body is used.
     */
    @Override
    public Object call(Object... args) {
        // Order is fixed: pathways, inputs, user, targets, groups, directories, opportunities.
        // Only groups and directories may be null or a non-Response; the others are
        // dereferenced directly.
        if (args.length != 7) {
            throw new IllegalArgumentException("Func7 expecting 7 arguments.");
        }

        FlagPair state = this.state;

        Response<PathwaySearchResponse> pathways =
                (Response<PathwaySearchResponse>) args[0];
        Response<InputSearchResponse[]> inputs =
                (Response<InputSearchResponse[]>) args[1];
        Response<?> user =
                (Response<?>) args[2];
        Response<TargetSearchResponse> targets =
                (Response<TargetSearchResponse>) args[3];
        Object groups = args[4];
        Object directories = args[5];
        Response<ItemsListResponse> opportunities =
                (Response<ItemsListResponse>) args[6];

        boolean expanded = state.first;
        boolean save = state.second;

        FeedStore.FeedPreferences prefs = new FeedStore.FeedPreferences();
        prefs.expanded = expanded;
        FeedStore feedStore = FeedStore.INSTANCE;
        // The same pathways body is counted twice: the result for true fills viewCount and the
        // result for false fills sortIndex.
        prefs.viewCount = feedStore.countPathways(pathways.body(), true);
        prefs.sortIndex = feedStore.countPathways(pathways.body(), false);
        // The five content types are counted from one input array, one preference field each; the
        // same five strings are queried again below, in the same order, for the more-items flags.
        prefs.ratingCount = feedStore.countForType(inputs.body(), "Article");
        prefs.likeCount = feedStore.countForType(inputs.body(), "Video");
        prefs.shareCount = feedStore.countForType(inputs.body(), "Course");
        prefs.bookmarkCount = feedStore.countForType(inputs.body(), "Book");
        prefs.completionCount = feedStore.countForType(inputs.body(), "Episode");
        TargetSearchResponse resp3 = targets.body();
        // A null body or a null list counts as zero, so failed target or opportunity searches
        // still give a complete preferences object.
        prefs.durationMinutes = (resp3 != null && resp3.getResults() != null) ?
                resp3.getResults().size() : 0;
        ItemsListResponse resp7 = opportunities.body();
        prefs.version = (resp7 != null && resp7.getItems() != null) ?
                resp7.getItems().size() : 0;
        // groups, falling back to an empty response
        GroupSearchResponse resp5 = !(groups instanceof Response) ||
                !((Response) groups).isSuccessful() || ((Response) groups).body() == null ?
                new GroupSearchResponse(null, false) :
                (GroupSearchResponse) ((Response) groups).body();
        // Groups that are null, a failed Response or an empty body all end up as
        // GroupSearchResponse(null, false), whose null list gives a progressPercent of 0; the same
        // resp5 later feeds prefs.visible and, when saving, saveGroups.
        prefs.progressPercent = (resp5.getGroups() != null) ? resp5.getGroups().size() : 0;
        // directories, falling back to an empty response
        DirectoriesSearchResponse resp6 = !(directories instanceof Response) ||
                !((Response) directories).isSuccessful() || ((Response) directories).body() == null ?
                new DirectoriesSearchResponse(null, null) :
                (DirectoriesSearchResponse) ((Response) directories).body();
        // The directory section drives position, subtitle and the Browse-Directory save; the
        // fallback response has no section, so these become 0, an empty string and no save.
        TargetSectionWithResources section = resp6.getSection();
        prefs.position = (section != null) ? section.getResourceCount() : 0;

        // The user slot carries one of two body types: a UserListResponse gives its total count, a
        // PeopleRecommendationResponse gives its array length, and any other or null body gives 0.
        final Object body4 = user.body();
        int commentCount = 0;
        if (body4 instanceof UserListResponse) {
            commentCount = ((UserListResponse) body4).getTotalCount();
        } else if (body4 instanceof PeopleRecommendationResponse) {
            PeopleRecommendationResponse resp = (PeopleRecommendationResponse) body4;
            commentCount = (resp.getUsers() != null) ? resp.getUsers().length : 0;
        }
        prefs.commentCount = commentCount;

        // update
        prefs.showHeader = prefs.viewCount > 0;
        // Each show flag is true only when its count is positive, pairing fields in the order they
        // were filled above; for example three groups set showPrice, while none leave it false.
        prefs.showFooter = prefs.sortIndex > 0;
        prefs.showBadge = prefs.ratingCount > 0;
        prefs.showDescription = prefs.likeCount > 0;
        prefs.showTags = prefs.shareCount > 0;
        prefs.showAuthor = prefs.bookmarkCount > 0;
        prefs.showDate = prefs.completionCount > 0;
        prefs.showRating = prefs.durationMinutes > 0;
        prefs.showPrice = prefs.progressPercent > 0;
        prefs.showLink = prefs.position > 0;
        prefs.showThumbnail = prefs.commentCount > 0;
        prefs.showIcon = prefs.version > 0;

        // Title and subtitle fall back to empty strings rather than null when the directory
        // response has no title, section or description.
        prefs.title = (resp6.getTitle() != null) ? resp6.getTitle() : "";
        prefs.subtitle = (resp6.getSection() != null && resp6.getSection().getDescription() != null) ? resp6.getSection().getDescription() : "";
        // The more-items flags reuse the same bodies: pinned from pathways, five from the input
        // types in the Article-to-Episode order of the counts, starred from targets and visible
        // from the groups response, fallback included.
        prefs.pinned = pathways.body() != null ? pathways.body().getHasMoreItems() : false;
        prefs.hidden = feedStore.hasMoreForType(inputs.body(), "Article");
        prefs.locked = feedStore.hasMoreForType(inputs.body(), "Video");
        prefs.archived = feedStore.hasMoreForType(inputs.body(), "Course");
        prefs.trashed = feedStore.hasMoreForType(inputs.body(), "Book");
        prefs.muted = feedStore.hasMoreForType(inputs.body(), "Episode");
        prefs.starred = targets.body() != null && targets.body().getHasMoreItems();
        prefs.visible = resp5.getHasMoreItems();

        // Only a UserListResponse body can set selected; a people recommendation, like any other
        // body, leaves it false, and highlighted is always false.
        boolean selected;
        final Object lastBody = user.body();
        if (lastBody instanceof UserListResponse) {
            selected = ((UserListResponse) lastBody).getHasMoreItems();
        } else {
            final boolean isPeopleRecommendation = lastBody instanceof PeopleRecommendationResponse;
            selected = false;
        }
        prefs.selected = selected;
        prefs.highlighted = false;

        resp7 = opportunities.body();
        if (resp7 != null) {
            resp7.getHasMoreItems();
        }

        // Persistence happens in the same call and completes before the SearchEvent is posted.
        if (save) {
            // Each save passes 0 as its second argument; groups are saved from resp5, so a failed
            // groups request stores the empty fallback.
            feedStore.savePathways(pathways.body(), 0);
            feedStore.saveInputSearchResults(inputs.body(), 0);
            feedStore.saveTargets(targets.body(), 0);
            feedStore.saveGroups(resp5, 0);
            DirectoriesSearchResponse dr = resp6;
            // Only non-null references are collected, and the Browse-Directory save is skipped
            // entirely when the section or its resource list is missing.
            if (dr.getSection() != null && dr.getSection().getTargetResources() != null) {
                List<Target> l = new ArrayList<>();
                for (TargetReference tr : dr.getSection().getTargetResources()) {
                    Target tt = tr.getReference();
                    if (tt != null) {
                        l.add(tt);
                    }
                }
                TargetRepository.INSTANCE.saveTargets(l, "Browse-Directory");
            }

            // A null opportunities body still calls the repository, passing null items instead of
            // skipping the save.
            OpportunityRepository.INSTANCE.saveOpportunities(opportunities.body() != null ?
                    opportunities.body().getItems() : null, 0);
            if (lastBody instanceof UserListResponse) {
                feedStore.saveUsers(
                        (UserListResponse) lastBody, 0);
            } else if (lastBody instanceof PeopleRecommendationResponse) {
                PeopleRecommendationResponse rr = (PeopleRecommendationResponse) lastBody;
                // Recommended users are written straight to the database inside one transaction,
                // rather than going through a FeedStore save like the list response does.
                Database db = TelvodorApplication.getDatabase();
                Database.Transaction transaction = db.newTransaction();
                try {
                    // Removing the old Browse-User rows first makes the new ordering replace the
                    // previous one instead of adding to it.
                    db.delete("user_input", "FeedType=?", "Browse-User");
                    User[] checkedUsers = rr.getUsers();
                    // without users the transaction ends unmarked, so nothing is kept
                    if (checkedUsers != null && checkedUsers.length != 0) {
                        User[] users = rr.getUsers();
                        int length = users.length;
                        for (int i = 0; i < length; i++) {
                            User recommended = users[i];
                            // Each user is marked followable before its content values are read,
                            // so the insert and the update both carry that flag.
                            recommended.setViewersCanFollow(Boolean.TRUE);
                            UserInput userInput = new UserInput();
                            userInput.setUserProfileKey(recommended.getUserProfileKey());
                            // The loop index becomes the stored ordering, keeping the response's
                            // array order; for example the third user gets ordering 2.
                            userInput.setOrdering(i);
                            userInput.setFeedType("Browse-User");
                            db.insert("user_input", userInput.getContentValues(), 5);
                            db.insert("user", recommended.getContentValues(), 4);
                            // After inserting, the user row is updated by UserProfileId with the
                            // same values, so a row that already existed for that profile also
                            // receives the fresh data.
                            db.update("user", recommended.getContentValues(), "UserProfileId=?", recommended.getUserProfileId());
                        }
                        transaction.markSuccessful();
                    }
                } finally {
                    // Ending in finally closes the transaction even if a delete, insert or update
                    // throws.
                    transaction.end();
                }
            }

        }
        // publish
        EventBus.getDefault().post(new SearchEvent(prefs));
        // The instance posted on the bus is the same one returned, so event subscribers and the Rx
        // pipeline share one mutable object.
        return prefs;
    }
}

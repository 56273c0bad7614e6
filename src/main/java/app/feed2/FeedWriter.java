/*
 * Runs one of several jobs for a single id, picked by an int kind. It logs a failed delete, stores
 * a user's authored pathways, sends a plan-deleted event, or writes a target's section references
 * to the local database. Both storage jobs open one transaction, delete stale rows per feed type
 * and insert fresh rows. They mark the transaction successful only after every item is written,
 * and always end it in finally. The section job keeps a per-feed-type count in a HashMap, which
 * sets each row's ordering and decides when that feed type's old rows are deleted.
 */
package app.feed2;

import timber.log.Timber;
import retrofit2.Response;
import rx.functions.Action1;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.FreeText;
import com.telvodor.android.model.FreeTextFeedLocation;
import com.telvodor.android.model.Group;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.LinkText;
import com.telvodor.android.model.LinkTextFeedLocation;
import com.telvodor.android.model.Rating;
import com.telvodor.android.model.Reference;
import com.telvodor.android.model.Resource;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.User;
import com.telvodor.android.model.UserGroup;
import com.telvodor.android.model.UserInput;
import com.telvodor.android.model.network.PathwayResponse;
import com.telvodor.android.model.network.UserPathwaysResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind picks the handler in call: 0 and 3 log delete errors, 1 stores authored pathways, 2 sends an
 * analytics event, and other kinds store target section references.
 */
public final class FeedWriter<T> implements Action1<T> {

    /**
     * In call this is the pathway id in kind 0's log and the owner in kind 1's feed type. It is
     * also the TargetId property in kind 2, the target in kind 3's log, and otherwise the first
     * argument to getSectionFeedType.
     */
    public final long id;

    public final int kind;
    /**
     * Every branch stores id unchanged. Only kind, which is stored first, changes what call does.
     */
    public FeedWriter(long id, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.id = id;
                break;
            case 2:
                this.id = id;
                break;
            case 3:
                this.id = id;
                break;
            case 4:
                this.id = id;
                break;
            default:
                this.id = id;
                break;
        }
    }



    // Library code merged here by the decompiler stands in library-code/app/feed2/FeedWriter.java.txt (block 1).



    @Override
    public void call(T obj) {
        switch (kind) {
            case 0:
                // Kind 0 only logs. It runs no callback, and it assumes the emitted value is a
                // Throwable.
                Throwable throwable = (Throwable) obj;
               long pathwayId = id;
                Timber.e(throwable, Intrinsics.stringPlus("Error deleting pathway: ", Long.valueOf(pathwayId)));
                return;
            case 1:
                long userId = id;
                // A null body skips the transaction entirely, so the stored AuthoredPathways rows
                // stay as they were.
                UserPathwaysResponse userPathwaysResponse = (UserPathwaysResponse) ((Response) obj).body();
                if (userPathwaysResponse != null) {
                    storage.Database db = TelvodorApplication.getDatabase();
                    storage.Database.Transaction transaction = db.newTransaction();
                    Intrinsics.checkNotNullExpressionValue(transaction, "db.newTransaction()");
                    // For id 7 the feed type is "AuthoredPathways-7". The delete call for it and every
                    // write below share one transaction that is closed in finally.
                    String feedType = Intrinsics.stringPlus("AuthoredPathways-", Long.valueOf(userId));
                    try {
                        // All of this user's authored-pathway rows are cleared before the loop, so
                        // the response replaces the stored list rather than merging with it.
                        db.delete("user_input", "FeedType=?", feedType);
                        PathwayResponse[] pathwayResponseArr = userPathwaysResponse.getAuthoredPathways();
                        int length = pathwayResponseArr.length;
                        // Ordering is the array index i, so an entry skipped for a null input id
                        // leaves a gap. With input ids 5, null and 9, the stored orderings are 0
                        // and 2.
                        for (int i = 0; i < length; i++) {
                            Input createFrom = Input.Companion.from(pathwayResponseArr[i]);
                            UserInput userInput = new UserInput();
                            Long inputId = createFrom.getInputId();
                            if (inputId != null) {
                                userInput.setInputId(inputId);
                                userInput.setOrdering(i);
                                userInput.setFeedType(feedType);
                                // A null or empty summary is left untouched. Otherwise a summary
                                // such as "a", newline, two spaces, "b" is stored as "a b".
                                if (!TextUtils.isEmpty(createFrom.getSummary())) {
                                    String summary = createFrom.getSummary();
                                    // collapse runs of whitespace into single spaces
                                    createFrom.setSummary(summary == null ? null : Pattern.compile("\\s+").matcher(summary).replaceAll(" "));
                                }
                                // Each entry writes both its user_input link row and the input row
                                // itself, inside the same transaction.
                                db.insert("user_input", userInput.getContentValues(), 5);
                                db.insert("input", createFrom.getContentValues(), 5);
                            }
                        }
                        // This runs only if every insert succeeded. An exception skips it, and the
                        // transaction ends in finally without being marked successful.
                        transaction.markSuccessful();
                    }
                    finally {
                        transaction.end();
                    }
                }
                return;
            case 2:
                long targetId = id;
                // Kind 2 ignores the emitted value. It only sends a "Plan Deleted" analytics
                // event, with the id placed in the properties map under TargetId.
                com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
                ((Map) properties).put("TargetId", Long.valueOf(targetId));
                Tracker.INSTANCE.sendEvent("Plan Deleted", properties);

                return;
            case 3:
                // Kind 3 does the same as kind 0, but with a target-deletion message.
                Throwable deleteError = (Throwable) obj;
                long deletedTargetId = this.id;
                Timber.e(deleteError, Intrinsics.stringPlus("Error deleting target: ", Long.valueOf(deletedTargetId)));
                return;
            default:
                long sectionTargetId = id;
                // The default kind expects the emitted value to be a List of Reference objects. A
                // null list fails the check below before a transaction is opened.
                List list = (List) obj;
                Intrinsics.checkNotNullExpressionValue(list, "response");
                // zero is the starting count stored for a feed type the first time that feed type
                // is seen in this pass.
                Integer zero = 0;
                storage.Database db2 = TelvodorApplication.getDatabase();
                storage.Database.Transaction transaction2 = db2.newTransaction();
                Intrinsics.checkNotNullExpressionValue(transaction2, "db.newTransaction()");
                // Maps each section feed type to how many of its references have been stored so
                // far. That count is both the next row's ordering and the position-0 test that
                // triggers that feed type's delete.
                HashMap hashMap = new HashMap();
                // Holds "table|feedType" keys for the location tables already cleared in this
                // pass. Set.add returns false for the second and later references to the same key.
                HashSet<String> clearedLocations = new HashSet<>();
                try {
                    for (Reference reference : (Iterable<Reference>) list) {
                        Resource resource = reference.getReference();
                        // A reference without a resource is skipped and does not advance any
                        // count.
                        if (resource != null) {
                            // For node "root/intro/extra", splitting on '/' gives root, intro and
                            // extra, so the section is "intro".
                            String node = reference.getNode();
                            String section;
                            if (node == null) {
                                section = null;
                            } else {
                                // Library code merged here by the decompiler stands in library-code/app/feed2/FeedWriter.java.txt (block 2).
                                // get(1) needs at least two elements from split. A null node leaves
                                // section null, and the reference is skipped without being
                                // counted.
                                section = (String) kotlin.text.StringsKt.split(node, new char[]{'/'}, false, 0).get(1);
                            }
                            if (section != null) {
                                // Each distinct section gets its own feed type, and so its own
                                // ordering count and its own deletes.
                                String feedType2 = Target.Companion.getSectionFeedType(sectionTargetId, section);
                                // For references in sections A, B, A, the positions are 0, 0 and
                                // 1. A's and B's old rows are deleted only on each section's first
                                // reference.
                                Integer stored = (Integer) hashMap.get(feedType2);
                                int position;
                                if (stored == null) {
                                    hashMap.put(feedType2, zero);
                                    position = 0;
                                } else {
                                    position = stored;
                                }
                                // referenceType must not be null. Calling hashCode on null throws,
                                // and the transaction then ends without being marked successful.
                                String referenceType = reference.getReferenceType();
                                // The labelled blocks route each reference. break saved jumps to
                                // the count update, break embedded jumps to the embedded-target
                                // insert, and leaving the switch reaches the plain-input code.
                                saved: {
                                    embedded: {
                                        // Each case matches on hashCode and then confirms with
                                        // equals. A hash match whose equals fails breaks out of
                                        // the switch, and so does an unknown type, so both end up
                                        // on the plain-input path.
                                        switch (referenceType.hashCode()) {
                                            case -1797038671:
                                                if (!referenceType.equals("Target")) {
                                                    break;
                                                }
                                                break embedded;
                                            case 83834:
                                                if (!referenceType.equals("Tag")) {
                                                    break;
                                                }
                                                Input createFrom = Input.Companion.from(resource);
                                                // The delete call for a feed type runs only at position
                                                // 0, so it happens once per feed type, before that
                                                // feed type's first row in this pass.
                                                if (position == 0) {
                                                    db2.delete("user_input", "FeedType=?", feedType2);
                                                }
                                                UserInput userInput = new UserInput();
                                                Long inputId = createFrom.getInputId();
                                                // Tag, Pathway and plain input references require an
                                                // input id. A null one throws, and the transaction
                                                // ends without markSuccessful().
                                                Intrinsics.checkNotNull(inputId);
                                                userInput.setInputId(inputId);
                                                int ordering2 = position + 0;
                                                userInput.setOrdering(ordering2);
                                                userInput.setFeedType(feedType2);
                                                // A reference parameter becomes the level of a new
                                                // Target-typed rating, but only when the input has
                                                // no rating. An existing rating is never
                                                // overwritten.
                                                if (reference.getParameter() != null && createFrom.getRating() == null) {
                                                    createFrom.setRating(new Rating());
                                                    Rating rating = createFrom.getRating();
                                                    if (rating != null) {
                                                        rating.setLevel(reference.getParameter());
                                                    }
                                                    Rating rating2 = createFrom.getRating();
                                                    if (rating2 != null) {
                                                        rating2.setType("Target");
                                                    }
                                                }
                                                db2.insert("user_input", userInput.getContentValues(), 5);
                                                db2.insert("input", createFrom.getContentValues(), 5);
                                                break saved;
                                            case 2645995:
                                                if (!referenceType.equals("User")) {
                                                    break;
                                                }
                                                User from = User.CREATOR.from(resource);
                                                if (position == 0) {
                                                    db2.delete("user_input", "FeedType=?", feedType2);
                                                }
                                                UserInput userInput2 = new UserInput();
                                                // User references link by profile key rather than by
                                                // input id.
                                                userInput2.setUserProfileKey(from.getUserProfileKey());
                                                int ordering3 = position + 0;
                                                userInput2.setOrdering(ordering3);
                                                userInput2.setFeedType(feedType2);
                                                db2.insert("user_input", userInput2.getContentValues(), 5);
                                                // The update after the insert writes the same values
                                                // to any row with this UserProfileId, so an existing
                                                // user row also gets the new data.
                                                db2.insert("user", from.getContentValues(), 4);
                                                db2.update("user", from.getContentValues(), "UserProfileId=?", from.getUserProfileId());
                                                break saved;
                                            case 69076575:
                                                if (!referenceType.equals("Group")) {
                                                    break;
                                                }
                                                Group createFrom2 = Group.Companion.from(resource);
                                                // The group link row takes the current position as
                                                // its ordering. Its delete clears user_group, not
                                                // user_input.
                                                UserGroup userGroup = new UserGroup(createFrom2.getGroupId(), position + 0, feedType2);
                                                if (position == 0) {
                                                    db2.delete("user_group", "FeedType=?", feedType2);
                                                }
                                                db2.insert("user_group", userGroup.getContentValues(), 5);
                                                db2.insert("groups", createFrom2.getContentValues(), 5);
                                                break saved;
                                            case 873222282:
                                                if (!referenceType.equals("Pathway")) {
                                                    break;
                                                }
                                                Input createFrom3 = Input.Companion.from(resource);
                                                if (position == 0) {
                                                    db2.delete("user_input", "FeedType=?", feedType2);
                                                }
                                                UserInput userInput3 = new UserInput();
                                                Long inputId2 = createFrom3.getInputId();
                                                Intrinsics.checkNotNull(inputId2);
                                                userInput3.setInputId(inputId2);
                                                int ordering4 = position + 0;
                                                userInput3.setOrdering(ordering4);
                                                userInput3.setFeedType(feedType2);
                                                db2.insert("user_input", userInput3.getContentValues(), 5);
                                                db2.insert("input", createFrom3.getContentValues(), 5);
                                                break saved;
                                            case 1041382989:
                                                if (!referenceType.equals("Directory")) {
                                                    break;
                                                }
                                                break embedded;
                                            case 1258831975:
                                                if (!referenceType.equals("LinkText")) {
                                                    break;
                                                }
                                                // Unlike the other types, this delete call runs for every
                                                // feed type's first LinkText reference, not only at position 0.
                                                if (clearedLocations.add("link_text_feed_location|" + feedType2)) {
                                                    db2.delete("link_text_feed_location", "FeedType=?", feedType2);
                                                }
                                                Long linkTextId = resource.getLinkTextId();
                                                // A null id, label or link returns from d entirely.
                                                // The remaining references are not processed and markSuccessful()
                                                // is not reached, though the finally block still
                                                // calls end(). A null value text becomes "".
                                                if (linkTextId == null) {
                                                    return;
                                                }
                                                long longValue = linkTextId.longValue();
                                                String linkTextValue = resource.getLinkTextValue();
                                                if (linkTextValue == null) {
                                                    linkTextValue = "";
                                                }
                                                String label = resource.getLabel();
                                                if (label == null) {
                                                    return;
                                                }
                                                String link = resource.getLink();
                                                if (link == null) {
                                                    return;
                                                }
                                                LinkText linkText = new LinkText(longValue, linkTextValue, label, link);
                                                // The location row ties the link text id to this
                                                // feed type, and the link_text row holds the value,
                                                // label and link.
                                                db2.insert("link_text_feed_location", new LinkTextFeedLocation(resource.getLinkTextId().longValue(), feedType2).getContentValues(), 5);
                                                db2.insert("link_text", linkText.getContentValues(), 5);
                                                break saved;
                                            case 1688208029:
                                                if (!referenceType.equals("FreeformText")) {
                                                    break;
                                                }
                                                // As with LinkText, the delete runs for every feed type's first reference.
                                                if (clearedLocations.add("free_text_feed_location|" + feedType2)) {
                                                    db2.delete("free_text_feed_location", "FeedType=?", feedType2);
                                                }
                                                // As with LinkText, this runs for every reference,
                                                // and a null id returns from d without reaching markSuccessful().
                                                Long freeformTextId = resource.getFreeformTextId();
                                                if (freeformTextId == null) {
                                                    return;
                                                }
                                                long longValue2 = freeformTextId.longValue();
                                                String freeformTextValue = resource.getFreeformTextValue();
                                                if (freeformTextValue == null) {
                                                    freeformTextValue = "";
                                                }
                                                FreeText freeText = new FreeText(longValue2, freeformTextValue);
                                                // The free-text location row ties the id to the feed
                                                // type, and the free_text row stores the value,
                                                // which is empty when it was null.
                                                db2.insert("free_text_feed_location", new FreeTextFeedLocation(resource.getFreeformTextId().longValue(), feedType2).getContentValues(), 5);
                                                db2.insert("free_text", freeText.getContentValues(), 5);
                                                break saved;
                                            default:
                                                break;
                                        }
                                        // any other reference type is stored as a plain input
                                        Input createFrom4 = Input.Companion.from(resource);
                                        // As with Tag and Pathway, user_input for this feed type
                                        // is cleared only when this reference is the feed type's
                                        // first stored one.
                                        if (position == 0) {
                                            db2.delete("user_input", "FeedType=?", feedType2);
                                        }
                                        UserInput userInput4 = new UserInput();
                                        Long inputId3 = createFrom4.getInputId();
                                        Intrinsics.checkNotNull(inputId3);
                                        userInput4.setInputId(inputId3);
                                        int ordering5 = position + 0;
                                        userInput4.setOrdering(ordering5);
                                        userInput4.setFeedType(feedType2);
                                        db2.insert("user_input", userInput4.getContentValues(), 5);
                                        db2.insert("input", createFrom4.getContentValues(), 5);
                                        break saved;
                                    }
                                    // Target and Directory references are stored as embedded targets
                                    if (position == 0) {
                                        db2.delete("embedded_target", "FeedType=?", feedType2);
                                    }
                                    // The embedded target takes the current position as its
                                    // ordering and an empty string for a null name. Description,
                                    // image URL and following flag are passed as given.
                                    long resourceId = resource.getResourceId();
                                    int ordering = position + 0;
                                    String name = resource.getName();
                                    if (name == null) {
                                        name = "";
                                    }
                                    String description = resource.getDescription();
                                    String imageUrl = resource.getImageUrl();
                                    Boolean isFollowing = resource.getIsFollowing();
                                    // Every embedded target gets the same 0 and nulls. Only id,
                                    // ordering, name, description, image, following flag and feed
                                    // type vary.
                                    db2.insert("embedded_target", new Target(resourceId, ordering, name, description, 0, null, imageUrl, isFollowing, null, null, null, null, feedType2).getContentValues(), 5);
                                }
                                // Only references that reached break saved or the embedded insert
                                // get here. A LinkText or FreeformText reference that returned
                                // early never advances the count.
                                Integer num = (Integer) hashMap.get(feedType2);
                                if (num == null) {
                                    num = zero;
                                }
                                // For a feed type whose count is 2, the reference just stored had
                                // position 2, and the map now holds 3.
                                hashMap.put(feedType2, Integer.valueOf(num.intValue() + 1));

                            }
                        }
                    }
                    // Reached only after every reference has been handled without an early return
                    // or an exception.
                    transaction2.markSuccessful();
                    return;
                }
                finally {
                    // Runs on normal completion, on the early returns in the LinkText and
                    // FreeformText cases, and on any exception.
                    transaction2.end();
                }
        }
    }
}

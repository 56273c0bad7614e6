/*
 * Carries one int and one receiver object into either an RxJava Action1 callback or a
 * FailableRunnable. The constructor used sets kind: 0 for a skill rating sheet, 1 for a groups
 * paging callback and 2 for an int consumer. call handles a saved skill rating when kind is 0, and
 * a groups API response otherwise. run ignores kind and hands value to the receiver as a
 * FailableIntConsumer through Failable.accept, which rethrows checked exceptions unchecked.
 */
package app.feed;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.BaseTelvodorActivity;
import app.callbacks.SkillRatingAdapter;
import app.feed2.GroupRepository;
import app.feed2.GroupsResultHandler;
import app.feed2.InputRepository;
import rx.functions.Action1;

import com.telvodor.android.R;
import com.telvodor.android.activities.SkillRatingsActivity;
import com.telvodor.android.activities.SkillsActivity;
import com.telvodor.android.model.network.GroupsResponse;

import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableIntConsumer;
import org.apache.commons.lang3.function.FailableRunnable;

public final class ResultDispatcher implements Action1<Object>, FailableRunnable {
    public final int kind;
    /**
     * Holds the rating, the topic id or the consumer's argument, depending on kind.
     */
    public final int value;
    public final Object receiver;

    @Override
    public void call(Object obj) {
        switch (this.kind) {
            case 0:
                SkillRatingSheet this$0 = (SkillRatingSheet) this.receiver;
                int rating = this.value;
                okhttp3.ResponseBody apiResponse = (okhttp3.ResponseBody) obj;
                int initialLevel = SkillRatingSheet.INITIAL_LEVEL;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                FragmentActivity activity = this$0.getActivity();
                // Inside SkillRatingsActivity the list row is updated in place, and inside
                // SkillsActivity the whole skill list is reloaded instead. Under any other host
                // only the dismiss below happens.
                if (activity instanceof SkillRatingsActivity) {
                    RecyclerView skillRatingsList = (RecyclerView) ((SkillRatingsActivity) activity).findViewById(R.id.skill_ratings_list);
                    if (skillRatingsList != null) {
                        RecyclerView.Adapter adapter = skillRatingsList.getAdapter();
                        SkillRatingAdapter skillRatingAdapter = null;
                        if (adapter instanceof SkillRatingAdapter) {
                            skillRatingAdapter = (SkillRatingAdapter) adapter;
                        }
                        if (skillRatingAdapter != null) {
                            // The adapter entry at index 4 takes the new level, and only that one
                            // position is redrawn. The redraw is skipped when the adapter's
                            // activityRef yields null.
                            skillRatingAdapter.ratings.get(4).setLevel(rating);
                            if (((BaseTelvodorActivity) skillRatingAdapter.activityRef.get()) != null) {
                                skillRatingAdapter.notifyItemRangeChanged(4, 1, null);
                            }
                        }
                    }
                } else if (activity instanceof SkillsActivity) {
                    ((SkillsActivity) activity).loadSkills();
                }
                // The sheet closes in every case, after the host has been updated.
                this$0.dismiss();
                return;
            default:
                int topicId = this.value;
                InputRepository.ListCallback listCallback = (InputRepository.ListCallback) this.receiver;
                retrofit2.Response<?> apiResponse2 = (retrofit2.Response<?>) obj;
                Intrinsics.checkNotNullParameter(listCallback, "$pagingListener");
                // A response with no body is ignored. Otherwise the groups are saved under the key
                // "UserGroups" for this topic, and GroupsResultHandler gets both the paging
                // callback and the full response.
                GroupsResponse groupsResponse = (GroupsResponse) apiResponse2.body();
                if (groupsResponse != null) {
                    GroupRepository.INSTANCE.saveGroups(groupsResponse.getGroups(), "UserGroups", topicId, new GroupsResultHandler(listCallback, groupsResponse));
                    return;
                }
                return;
        }
    }

    public ResultDispatcher(int topicId, InputRepository.ListCallback pagingListener) {
        this.kind = 1;
        this.value = topicId;
        this.receiver = pagingListener;
    }

    public ResultDispatcher(FailableIntConsumer consumer, int value) {
        this.kind = 2;
        this.receiver = consumer;
        this.value = value;
    }

    public ResultDispatcher(SkillRatingSheet skillRatingSheet, int rating) {
        this.kind = 0;
        this.receiver = skillRatingSheet;
        this.value = rating;
    }

    @Override
    public void run() {
        Failable.accept((FailableIntConsumer) this.receiver, this.value);
    }
}

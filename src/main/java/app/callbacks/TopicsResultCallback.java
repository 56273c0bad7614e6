/*
 * Applies topic responses to a TopicsActivity. Mode 0 marks every interest in the response as
 * selected and appends them to the activity's interests list. The other mode turns search results
 * into Interest objects. Each ends by posting a DispatchRunnable through runOnUiThread, which runs
 * it at once when already on the UI thread and otherwise queues it there, so the screen update
 * happens on the main thread.
 */
package app.callbacks;

import rx.functions.Action1;
import retrofit2.Response;

import android.widget.EditText;

import com.telvodor.android.activities.TopicsActivity;
import com.telvodor.android.model.Interest;
import com.telvodor.android.model.Skill;
import com.telvodor.android.model.network.SkillsResponse;

import app.dispatch2.DispatchRunnable;
import java.util.Arrays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Mode 0 expects an Response whose body is an Interest[]. Any other mode expects one whose body
 * is a SkillsResponse from a search. A body of the wrong type fails the cast.
 */
public final class TopicsResultCallback<T> implements Action1<T> {

    public final int mode;
    public final TopicsActivity activity;

    @Override
    public final void call(Object o) {
        switch (mode) {
            case 0: {
                TopicsActivity activity = this.activity;
                Response response = (Response) o;
                // An unsuccessful response or a null body changes nothing and posts no update.
                if (response.isSuccessful()) {
                    Interest[] interests = (Interest[]) response.body();
                    if (interests != null) {
                        int length = interests.length;

                        for (int i = 0; i < length; ++i) {
                            Interest interest = interests[i];
                            interest.setSelected(true);
                        }

                        activity.interests.addAll(Arrays.asList(interests));
                        ArrayList selected = activity.selectedInterests;
                        // The new interests are not passed directly. The runnable gets the
                        // activity, its selectedInterests list and null.
                        activity.runOnUiThread(new DispatchRunnable(activity, selected, (ArrayList) null));
                    }
                }
                break;
            }

            default: {
                TopicsActivity activity = this.activity;
                Response response = (Response) o;
                // A finishing or destroyed activity is skipped before any of its views are
                // touched.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    CharSequence text = activity.getSearchEdit().getText();
                    // A response that arrives after the search box has been cleared is dropped,
                    // even if it succeeded.
                    boolean isEmpty = (text.length() == 0);
                    boolean shouldShow = false;
                    if (!isEmpty) {
                        shouldShow = (response.isSuccessful());
                    }

                    if (shouldShow) {
                        SkillsResponse skillsResponse = (SkillsResponse) response.body();
                        if (skillsResponse != null) {
                            // A null body or a null item list ends quietly, without posting
                            // anything.
                            Iterable items = skillsResponse.getItems();
                            if (items != null) {
                                ArrayList results = new ArrayList();
                                Collection namedSkills = new ArrayList();
                                Iterator itemIterator = items.iterator();
                                Object item;
                                // Only skills with a display name become interests
                                while (itemIterator.hasNext()) {
                                    item = itemIterator.next();
                                    Skill skill = (Skill) item;
                                    boolean hasName = skill.getDisplayName() != null;

                                    if (hasName) {
                                        namedSkills.add(item);
                                    }
                                }

                                Iterator skillIterator = ((List) namedSkills).iterator();

                                while (skillIterator.hasNext()) {
                                    item = skillIterator.next();
                                    Skill skill = (Skill) item;
                                    Interest interest = new Interest(skill.getDisplayName());
                                    results.add(interest);
                                }

                                ArrayList selected = activity.selectedInterests;
                                // Here the fresh results come first and selectedInterests second.
                                activity.runOnUiThread(new DispatchRunnable(activity, results, selected));
                            }
                        }
                    }
                }
            }
        }
    }

    public TopicsResultCallback(TopicsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}

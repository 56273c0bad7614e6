/*
 * Loads a target's details onto the targets screen and records whether the user may recommend. A
 * local query result is turned into a Target stored on the activity. That target then fills the
 * name, summary, author line, follow button and section list. When sections exist they are listed,
 * and getTargetResources is called with the target id, the comma-joined section ids and 100. With
 * no sections, the empty views are shown instead. The canRecommend value goes into a field on the
 * activity, not into a view.
 */
package app.callbacks;

import rx.functions.Action1;
import io.reactivex.functions.Consumer;

import rx.schedulers.Schedulers;
import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import com.squareup.phrase.Phrase;
import java.util.Collections;

import android.database.Cursor;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telvodor.android.Api;
import com.telvodor.android.R;
import com.telvodor.android.activities.TargetsActivity;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.User;
import com.telvodor.android.model.network.TargetSection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.feed2.FeedWriter;
import app.ui.ExtensionsKt;
import app.ui.UiHelper;

/**
 * Target detail handler. accept with caseIndex 1 fills the screen from a local query result, and
 * any other value reports a load failure. call (and accept with caseIndex 0) stores the canRecommend flag.
 */
public final class TargetDetailsCallback<T> implements Action1<T>, Consumer<T> {
    public final int caseIndex;
    public final TargetsActivity activity;

    @Override
    public void accept(Object obj) {
        switch (caseIndex) {
            // The canRecommend flag arrives from a preference observable.
            case 0:
                call(obj);
                return;
            case 1:
                TargetsActivity activity = this.activity;
                storage.Database.Query result = (storage.Database.Query) obj;
                int defaultValue = TargetsActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The query runs inside this callback. A null cursor, or an activity that is
                // finishing or destroyed, skips all UI work, and a cursor that was obtained is
                // still closed further down.
                Cursor cursor = result.run();
                if (cursor != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        // The cursor is closed in finally, so it is released even when building
                        // the Target throws.
                        cursor.moveToFirst();
                        activity.target = Target.Companion.buildFromCursor(cursor);
                    } finally {
                        cursor.close();
                    }
                    Target target = activity.target;
                    // If buildFromCursor yields null, the screen is left unchanged once the cursor
                    // has been closed.
                    if (target != null) {
                        activity.invalidateMenu();
                        ((TextView) activity.findViewById(R.id.target_name)).setText(target.getName());
                        String description = target.getDescription();
                        boolean noAuthors = true;
                        // The summary holder is only ever shown here, never hidden, so a blank
                        // description leaves it in whatever state it already had.
                        if (!(description == null || StringsKt.isBlank(description))) {
                            ExtensionsKt.show((LinearLayout) activity.findViewById(R.id.target_summary_holder));
                            ((TextView) activity.findViewById(R.id.target_summary)).setText(target.getDescription());
                        }
                        Collection authors = target.getAuthors();
                        if (authors != null && !authors.isEmpty()) {
                            noAuthors = false;
                        }
                        // Only the first author is named, through the author_name placeholder of
                        // the author string. With a null or empty author list, the author view is
                        // left as it is.
                        if (!noAuthors) {
                            TextView target_authors = (TextView) activity.findViewById(R.id.target_authors);
                            String string = activity.getString(R.string.author);
                            Phrase phrase = Phrase.from(string);
                            phrase.put("author_name", ((User) target.getAuthors().get(0)).getDisplayName());
                            target_authors.setText(phrase.format());
                        }
                        activity.updateFollowButton();
                        ((FrameLayout) activity.findViewById(R.id.target_follow_button)).setOnClickListener(new ClickActionListener(target, activity));
                        List list;
                        // A Directory drops sections whose resource type is Input, Pathway or Tag,
                        // while other target types keep every section. For example, a directory
                        // with Input, Tag and Pathway sections plus one of another type ends with
                        // a list of one.
                        if (Intrinsics.areEqual(target.getTargetType(), "Directory")) {
                            Iterable sectionNodes = target.getSectionNodes();
                            if (sectionNodes == null) {
                                list = null;
                            } else {
                                // directories only list sections that are not inputs, pathways or tags
                                ArrayList filtered = new ArrayList<>();
                                for (Object node : sectionNodes) {
                                    TargetSection section = (TargetSection) node;
                                    if (!Intrinsics.areEqual(section.getResourceType(), "Input")
                                            && !Intrinsics.areEqual(section.getResourceType(), "Pathway")
                                            && !Intrinsics.areEqual(section.getResourceType(), "Tag")) {
                                        filtered.add(node);
                                    }
                                }
                                list = filtered;
                            }
                        } else {
                            list = target.getSectionNodes();
                        }
                        // A null list counts as empty. So a target with no section nodes, or a
                        // directory whose sections were all filtered out, shows both empty views
                        // and hides the list and the spinner.
                        List sections = list == null ? Collections.emptyList() : list;
                        if (sections.isEmpty()) {
                            ExtensionsKt.show((TextView) activity.findViewById(R.id.empty_view_target));
                            ExtensionsKt.show((TextView) activity.findViewById(R.id.empty_view_target_in_progress));
                            ExtensionsKt.hide((RecyclerView) activity.findViewById(R.id.target_sections));
                            ExtensionsKt.hide((ProgressBar) activity.findViewById(R.id.target_loading));
                            return;
                        }
                        ExtensionsKt.hide((TextView) activity.findViewById(R.id.empty_view_target));
                        ExtensionsKt.hide((TextView) activity.findViewById(R.id.empty_view_target_in_progress));
                        ExtensionsKt.show((RecyclerView) activity.findViewById(R.id.target_sections));
                        ((RecyclerView) activity.findViewById(R.id.target_sections)).setAdapter(activity.new SectionAdapter(sections));
                        long targetId = target.getTargetId();
                        // The ids are joined with commas, with no prefix or suffix, each section
                        // mapped by ParentNodeMapper. The limit of -1 means no limit, so the "..."
                        // truncation marker never appears.
                        String sectionIds = CollectionsKt.joinToString(sections, ",", "", "", -1, "...", ParentNodeMapper.INSTANCE);
                        // Counts are requested for this target, and the outcome is handed to
                        // FeedWriter and RequestCallbacks.TARGET_RESOURCES_FAILED.
                        Api.createApiService().getTargetResources(targetId, sectionIds, 100).observeOn(Schedulers.io()).subscribe(new FeedWriter(targetId, 4), RequestCallbacks.TARGET_RESOURCES_FAILED);
                        return;
                    }
                    return;
                }
                // This also closes a cursor that was obtained while the activity was already
                // finishing or destroyed.
                if (cursor != null) {
                    cursor.close();
                }
                return;
            // Any index other than 0 and 1 reports a failed local read. It refreshes the menu,
            // shows a snackbar on the toolbar and logs a warning, without looking at obj.
            default:
                TargetsActivity activity2 = this.activity;
                int defaultValue2 = TargetsActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                activity2.invalidateMenu();
                UiHelper.showTypefaceSnackbar(R.string.target_load_error, 'A', R.color.orange, (Toolbar) activity2.findViewById(R.id.toolbar));
                Timber.w("Unable to read target details from local database");
        }
    }

    @Override
    public void call(Object obj) {
        TargetsActivity activity = this.activity;
        Boolean bool = (Boolean) obj;
        int defaultValue = TargetsActivity.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // A null value throws here, before the activity field is written.
        Intrinsics.checkNotNullExpressionValue(bool, "canRecommend");
        // The flag is only stored; nothing here refreshes the menu or any view.
        activity.canRecommend = bool;
    }

    public TargetDetailsCallback(TargetsActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
}

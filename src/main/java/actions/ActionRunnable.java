/*
 * Wraps one of several deferred UI or network actions as a Runnable, so a caller can hand it to
 * anything that runs Runnables. A constructor sets caseId from its overload and stores its two
 * arguments in target and payload, in parameter order. run() switches on caseId and casts both
 * fields back to the types that case expects. Most cases fill or toggle views of an activity,
 * fragment or widget, while case 14 posts a reply through the Api service and case 15 chains two
 * Runnables.
 */
package actions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.biometric.BiometricFragment;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.telvodor.android.Api;
import com.telvodor.android.R;
import com.telvodor.android.activities.FilterActivity;
import com.telvodor.android.activities.FlagAsInappropriateActivity;
import com.telvodor.android.activities.LoginActivity;
import com.telvodor.android.activities.PathwayLessonsActivity;
import com.telvodor.android.activities.PathwaySectionsActivity;
import com.telvodor.android.activities.PathwaysActivity;
import com.telvodor.android.model.Comment;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Pathway;
import com.telvodor.android.model.network.Takeaway;
import com.telvodor.android.model.network.UrlMetadata;
import com.telvodor.android.views.MainTabLayout;
import com.telvodor.android.views.TagCloud;
import com.telvodor.android.views.TextInput;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.segment.analytics.Properties;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.callbacks.ClickActionListener;
import app.callbacks.InputItemsAdapter;
import app.callbacks.PathwayAdapter;
import app.callbacks.TagSelectionActivity;
import androidx.core.content.ContextCompat;
import errors.ErrorHandler;
import app.feed.AddContentBottomSheet;
import app.feed.FeedsTabsFragment;
import app.feed2.CommentPostCallback;
import app.feed2.CompletionCallback;
import app.feed2.InputRepository;
import app.feed2.TakeawayLikeHelper;

import java.util.ArrayList;

import androidx.preference.PreferenceManager;
import rx.schedulers.Schedulers;
import app.events.SearchEvent;
import app.text.TextFormatter;
import app.ui.ExtensionsKt;
import app.ui.widget.TabButton;
import widget.ReplyInput;
import android.util.Log;
import androidx.fragment.app.FragmentManager;

public final class ActionRunnable implements Runnable {
    // Selects which action run() performs on target and payload
    public final int caseId;
    /**
     * First constructor argument, held as Object so one class can carry every case; the
     * constructor for each case fixes its real type.
     */
    public final Object target;
    /**
     * Second constructor argument, cast back in run() the same way.
     */
    public final Object payload;

    @Override
    public final void run() {
        // Each case ends with return, so no case falls through into the next.
        switch (this.caseId) {
            // Library code merged here by the decompiler stands in library-code/actions/ActionRunnable.java.txt (block 1).
            case 3: {
                FilterActivity activity = (FilterActivity) this.target;
                SearchEvent event = (SearchEvent) this.payload;
                // The query is copied into the filter state before the filters are reapplied, so
                // they see the new query.
                activity.setSearchState(event.query);
                activity.applyFilterStates();
                return;
            }
            case 4: {
                Comment takeaway = (Comment) this.target;
                Activity activity = (FlagAsInappropriateActivity) this.payload;
                // Hands the flagged comment back under the "takeaway" extra with result code -1
                // (Activity.RESULT_OK); setResult has to come before finish for the caller to
                // receive it.
                Intent intent = new Intent();
                intent.putExtra("takeaway", takeaway);
                activity.setResult(-1, intent);
                activity.finish();
                return;
            }
            case 5: {
                ProgressDialog dialog = (ProgressDialog) this.target;
                LoginActivity activity = (LoginActivity) this.payload;
                // Dismisses the progress dialog, shows the email field wrapper again, then lets
                // the login screen reconfigure its fields.
                ExtensionsKt.dismissDialog(dialog);
                ExtensionsKt.show((TextInput) activity.findViewById(R.id.email_field_wrapper));
                activity.configureLoginFields();
                return;
            }
            case 6: {
                Pathway pathway = (Pathway) this.target;
                PathwayLessonsActivity activity = (PathwayLessonsActivity) this.payload;
                // Picks the section whose number equals the activity's sectionNumber. The loop
                // stops at the first match, so with duplicate numbers the earlier section wins,
                // and a null sectionNumber matches nothing. Example: sections numbered 1, 2, 3
                // with sectionNumber 2 select the second section and its lessons.
                Pathway.Level[] sections = pathway.getDetails().getSections();
                Pathway.Level level = null;
                for (Pathway.Level section : sections) {
                    int number = section.getNumber();
                    Integer sectionNumber = activity.sectionNumber;
                    if (sectionNumber != null && number == sectionNumber.intValue()) {
                        level = section;
                        break;
                    }
                }

                // With no matching section, or one whose lessons are null, the adapter gets an
                // empty array rather than null, so the list is simply empty.
                Pathway.Lesson[] lessons = level != null ? level.getLessons() : null;
                if (lessons == null) {
                    lessons = new Pathway.Lesson[0];
                }

                ((RecyclerView) activity.findViewById(R.id.simple_list))
                        .setAdapter(activity.new LessonsAdapter(activity, lessons));
                // The loading spinner is hidden only after the adapter is in place.
                ExtensionsKt.hide((ProgressBar) activity.findViewById(R.id.simple_list_loading));
                return;
            }
            case 7: {
                PathwaySectionsActivity activity = (PathwaySectionsActivity) this.target;
                Pathway pathway = (Pathway) this.payload;
                ((RecyclerView) activity.findViewById(R.id.simple_list))
                        .setAdapter(activity.new SectionsAdapter(activity, pathway.getDetails().getSections()));
                ExtensionsKt.hide((ProgressBar) activity.findViewById(R.id.simple_list_loading));
                return;
            }
            case 8: {
                PathwaysActivity activity = (PathwaysActivity) this.target;
                Pathway pathway = (Pathway) this.payload;
                // The pathway is stored on the activity before the static summary and
                // enroll-button helpers, which take the activity, are called.
                activity.setPathway(pathway);
                PathwaysActivity.showSummary(activity);
                PathwaysActivity.updateEnrollButton(activity);
                ((FrameLayout) activity.findViewById(R.id.pathway_enroll_button)).setVisibility(0);
                activity.updateMenu(pathway.getQueued());
                ((FrameLayout) activity.findViewById(R.id.pathway_enroll_button))
                        .setOnClickListener(new ClickActionListener(pathway, activity));

                // Title and summary are set only when non-empty, so an empty value leaves whatever
                // the layout already shows.
                String title = pathway.getTitle();
                if (title != null && title.length() != 0) {
                    ((TextView) activity.findViewById(R.id.pathway_name)).setText(pathway.getTitle());
                    ((CollapsingToolbarLayout) activity.findViewById(R.id.pathway_collapsing_toolbar))
                            .setTitle(pathway.getTitle());
                }

                String summary = pathway.getSummary();
                // The summary is formatted by TextFormatter and given LinkMovementMethod so links
                // in it respond to taps.
                if (summary != null && summary.length() != 0) {
                    ((LinearLayout) activity.findViewById(R.id.pathway_summary_holder)).setVisibility(0);
                    ((TextView) activity.findViewById(R.id.pathway_summary))
                            .setText(TextFormatter.format(activity, pathway.getSummary()));
                    ((TextView) activity.findViewById(R.id.pathway_summary))
                            .setMovementMethod(LinkMovementMethod.getInstance());
                }

                // Three layouts. A single-lesson pathway shows its items in pathway_collection, a
                // pathway with sections shows a PathwayAdapter in pathway_navigation, and one with
                // neither shows both empty-state texts.
                if (pathway.isSingleLesson()) {
                    ((RecyclerView) activity.findViewById(R.id.pathway_collection)).setVisibility(0);
                    ((RecyclerView) activity.findViewById(R.id.pathway_navigation)).setVisibility(8);
                    // The header text comes from the first lesson of the first section.
                    String lessonTitle = pathway.getDetails().getSections()[0].getLessons()[0].getTitle();
                    String description = pathway.getDetails().getSections()[0].getLessons()[0].getDescription();
                    // The header is hidden only when both title and description are empty; with a
                    // title but no description, only the description view is hidden.
                    if ((lessonTitle == null || lessonTitle.length() == 0)
                            && (description == null || description.length() == 0)) {
                        ((LinearLayout) activity.findViewById(R.id.pathway_single_lesson_header)).setVisibility(8);
                    } else {
                        ((LinearLayout) activity.findViewById(R.id.pathway_single_lesson_header)).setVisibility(0);
                        ((TextView) activity.findViewById(R.id.pathway_single_lesson_title)).setText(lessonTitle);
                        if (description == null || description.length() == 0) {
                            ((TextView) activity.findViewById(R.id.pathway_single_lesson_description)).setVisibility(8);
                        } else {
                            ((TextView) activity.findViewById(R.id.pathway_single_lesson_description))
                                    .setText(TextFormatter.format(activity, description));
                            ((TextView) activity.findViewById(R.id.pathway_single_lesson_description))
                                    .setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }

                    // Items are saved to InputRepository under the pathway id before the adapter
                    // is built. With no items, both the collection and the header are hidden, so
                    // an empty single lesson shows neither.
                    if (!pathway.getItems().isEmpty()) {
                        InputRepository.INSTANCE.savePathwayInputs(pathway.getItems(), pathway.getId());
                        activity.pathwayAdapter = new InputItemsAdapter(pathway.getId(), activity, pathway.getItems());
                        ((RecyclerView) activity.findViewById(R.id.pathway_collection)).setAdapter(activity.pathwayAdapter);
                        ((TextView) activity.findViewById(R.id.empty_view_path)).setVisibility(8);
                        ((TextView) activity.findViewById(R.id.empty_view_path_in_progress)).setVisibility(8);
                    } else {
                        ((RecyclerView) activity.findViewById(R.id.pathway_collection)).setVisibility(8);
                        ((LinearLayout) activity.findViewById(R.id.pathway_single_lesson_header)).setVisibility(8);
                    }
                } else if (pathway.getDetails().getSections().length != 0) {
                    ((RecyclerView) activity.findViewById(R.id.pathway_collection)).setVisibility(8);
                    ((RecyclerView) activity.findViewById(R.id.pathway_navigation)).setVisibility(0);
                    // Unlike the single-lesson branch, items are saved here even when the list is
                    // empty.
                    InputRepository.INSTANCE.savePathwayInputs(pathway.getItems(), pathway.getId());
                    // Both branches store the adapter in the activity's pathwayAdapter field, so
                    // the activity holds whichever adapter is active.
                    activity.pathwayAdapter = new PathwayAdapter(activity, pathway);
                    ((RecyclerView) activity.findViewById(R.id.pathway_navigation)).setAdapter(activity.pathwayAdapter);
                    ((TextView) activity.findViewById(R.id.empty_view_path)).setVisibility(8);
                    ((TextView) activity.findViewById(R.id.empty_view_path_in_progress)).setVisibility(8);
                } else {
                    ((RecyclerView) activity.findViewById(R.id.pathway_collection)).setVisibility(8);
                    ((RecyclerView) activity.findViewById(R.id.pathway_navigation)).setVisibility(8);
                    ((TextView) activity.findViewById(R.id.empty_view_path)).setVisibility(0);
                    ((TextView) activity.findViewById(R.id.empty_view_path_in_progress)).setVisibility(0);
                }
                return;
            }
            case 9: {
                TagCloud tagCloud = (TagCloud) this.target;
                TagSelectionActivity activity = (TagSelectionActivity) this.payload;
                // selectedTags is read when run() executes, not at construction, so selections
                // made in between are included.
                ArrayList selectedTags = activity.selectedTags;
                tagCloud.selectTags(selectedTags, null);
                return;
            }
            case 10: {
                UrlMetadata urlMetadata = (UrlMetadata) this.target;
                Fragment fragment = (AddContentBottomSheet) this.payload;
                // A null title leaves the text view untouched; any non-null title, even an empty
                // one, shows the view and sets it.
                String title = urlMetadata.getTitle();
                if (title != null) {
                    View rootView = fragment.getView();
                    // The fragment's root view is fetched again for each lookup, and a null root
                    // yields null in place of the child view.
                    ExtensionsKt.show(rootView == null ? null : rootView.findViewById(R.id.url_metadata_text));
                    View textRoot = fragment.getView();
                    ((TextView) (textRoot == null ? null : textRoot.findViewById(R.id.url_metadata_text)))
                            .setText(title);
                }

                String imageUrl = urlMetadata.getImageUrl();
                if (imageUrl != null) {
                    // Library code merged here by the decompiler stands in library-code/actions/ActionRunnable.java.txt (block 2).
                    View rootView = fragment.getView();
                    ExtensionsKt.show(rootView == null ? null : rootView.findViewById(R.id.url_metadata_image_holder));
                    // After the holder is shown, Picasso loads the image from the parsed URL
                    // asynchronously into url_metadata_image, with no callback.
                    RequestCreator request = Picasso.get().load(Uri.parse(imageUrl));
                    View imageRoot = fragment.getView();
                    request.into((ImageView) (imageRoot == null ? null : imageRoot.findViewById(R.id.url_metadata_image)), null);
                }
                return;
            }
            case 11: {
                FragmentActivity activity = (FragmentActivity) this.target;
                FeedsTabsFragment fragment = (FeedsTabsFragment) this.payload;
                // Branding comes from the default SharedPreferences. A stored "logo" URL is loaded
                // and the view shown; with no value, the earlier drawable is cleared and the view
                // hidden so an old logo does not linger.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String logo = preferences.getString("logo", null);
                if (logo != null) {
                    Picasso.get().load(logo).into(fragment.getLogoImage(), null);
                    ExtensionsKt.show(fragment.getLogoImage());
                } else {
                    fragment.getLogoImage().setImageDrawable(null);
                    ExtensionsKt.hide(fragment.getLogoImage());
                }

                LinearLayout appBarLayout = fragment.getAppBarLayout();
                // The app bar takes the stored "brandColor" int, or white from resources when none
                // is stored.
                appBarLayout.setBackgroundColor(preferences.getInt("brandColor",
                // Library code merged here by the decompiler stands in library-code/actions/ActionRunnable.java.txt (block 3).
                        ContextCompat.getColor(activity, com.telvodor.android.R.color.white)));
                return;
            }
            case 13: {
                MainTabLayout tabLayout = (MainTabLayout) this.target;
                TabButton tab = (TabButton) this.payload;
                // The tab goes to whichever listener the layout has at run time; with no listener
                // set, the selection is dropped.
                MainTabLayout.OnTabSelectedListener listener = tabLayout.getOnTabSelectedListener();
                if (listener != null) {
                    listener.onTabSelected(tab);
                }
                return;
            }
            case 14: {
                String reply = (String) this.target;
                ReplyInput takeawayView = (ReplyInput) this.payload;
                // The comment being answered comes from getReplyTo(), and the item the reply
                // belongs to comes from the view's input field.
                Comment comment = takeawayView.getReplyTo();
                Input input = takeawayView.input;
                ErrorHandler errorHandler = ErrorHandler.INSTANCE;
                Properties properties = new Properties();
                // The analytics event is sent before the request is made, so it is recorded
                // whether or not the post succeeds.
                TakeawayLikeHelper.analytics.sendEvent("Reply Added", properties);
                Api.ApiService apiService = Api.createApiService();
                Takeaway takeaway = new Takeaway();
                takeaway.setComment(reply);
                // The Takeaway ties the reply text to the input's type and id and to the parent
                // comment's user profile key.
                takeaway.setItemType(input.getInputType());
                takeaway.setReferenceId(input.getInputId());
                takeaway.setParentCommentUserKey(comment.getUserProfileKey());
                // subscribeOn and observeOn both use the io scheduler, so CommentPostCallback and
                // CompletionCallback run off the main thread.
                apiService.replyToComment(takeaway, comment.getId().intValue()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribe(new CommentPostCallback(errorHandler, comment, reply, input, null),
                                new CompletionCallback(errorHandler, 4));
                return;
            }
            case 15: {
                Runnable action = (Runnable) this.target;
                ReplyInput takeawayView = (ReplyInput) this.payload;
                // The wrapped action runs first, and afterAction is read only after it returns, so
                // an afterAction set by the action itself still runs; a null one is skipped.
                action.run();
                Runnable afterAction = takeawayView.afterAction;
                if (afterAction != null) {
                    afterAction.run();
                }
                return;
            }
            // Library code merged here by the decompiler stands in library-code/actions/ActionRunnable.java.txt (block 4).
        }
    }

    public ActionRunnable(ProgressDialog dialog, LoginActivity activity) {
        // Each constructor fixes caseId for its argument types, and target and payload follow
        // parameter order: here the dialog is the target and the activity the payload.
        this.caseId = 5;
        this.target = dialog;
        this.payload = activity;
    }
    // Library code merged here by the decompiler stands in library-code/actions/ActionRunnable.java.txt (block 5).

    public ActionRunnable(FragmentActivity activity, FeedsTabsFragment fragment) {
        this.caseId = 11;
        this.target = activity;
        this.payload = fragment;
    }

    public ActionRunnable(FilterActivity activity, SearchEvent event) {
        this.caseId = 3;
        this.target = activity;
        this.payload = event;
    }

    public ActionRunnable(PathwaySectionsActivity activity, Pathway pathway) {
        this.caseId = 7;
        this.target = activity;
        this.payload = pathway;
    }

    public ActionRunnable(PathwaysActivity activity, Pathway pathway) {
        this.caseId = 8;
        this.target = activity;
        this.payload = pathway;
    }

    public ActionRunnable(Comment takeaway, FlagAsInappropriateActivity activity) {
        // Here the data object comes first and the activity second, the reverse of the filter and
        // pathway-sections constructors, matching the casts in case 4.
        this.caseId = 4;
        this.target = takeaway;
        this.payload = activity;
    }

    public ActionRunnable(Pathway pathway, PathwayLessonsActivity activity) {
        this.caseId = 6;
        this.target = pathway;
        this.payload = activity;
    }

    public ActionRunnable(UrlMetadata urlMetadata, AddContentBottomSheet sheet) {
        this.caseId = 10;
        this.target = urlMetadata;
        this.payload = sheet;
    }

    public ActionRunnable(MainTabLayout tabLayout, TabButton tab) {
        this.caseId = 13;
        this.target = tabLayout;
        this.payload = tab;
    }

    public ActionRunnable(TagCloud tagCloud, TagSelectionActivity activity) {
        this.caseId = 9;
        this.target = tagCloud;
        this.payload = activity;
    }

    // Library code merged here by the decompiler stands in library-code/actions/ActionRunnable.java.txt (block 6).
    public ActionRunnable(Runnable action, ReplyInput takeawayView) {
        this.caseId = 15;
        this.target = action;
        this.payload = takeawayView;
    }

    public ActionRunnable(String reply, ReplyInput takeawayView) {
        // The two ReplyInput overloads differ only in the first argument's type: a String selects
        // the reply post of case 14, a Runnable the chained run of case 15.
        this.caseId = 14;
        this.target = reply;
        this.payload = takeawayView;
    }

    // Library code merged here by the decompiler stands in library-code/actions/ActionRunnable.java.txt (block 7).
}

/*
 * Routes clicks from several pathway, browse, feed and profile screens through one listener class.
 * Each constructor records a kind number from 0 to 6 and three objects whose types depend on that
 * kind. onClick switches on the kind, casts the three fields back to those types and runs that
 * screen's action. Depending on the kind, the action sends an API request without waiting for it,
 * flips local UI state, shows a bottom-sheet menu built from an inflated menu resource, or starts
 * a new activity or fragment. Kinds share no state with each other; only the passed-in objects,
 * such as the enrollment flag of kind 3, keep state between clicks.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;

import android.view.Menu;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvodor.android.Api;
import com.telvodor.android.R;
import com.telvodor.android.activities.PathwayLessonsActivity;
import com.telvodor.android.activities.PathwaySectionsActivity;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.InputIdentifier;
import com.telvodor.android.model.Opportunity;
import com.telvodor.android.model.Pathway;
import com.telvodor.android.model.PathwayHeader;
import com.telvodor.android.model.network.AddPathwayItemParameters;
import com.telvodor.android.model.network.AddPathwayUrlParameters;

import app.browse.adapters.FeedAdapter;
import app.feed.BrowseFragment;
import app.feed.InputFeedFragment;
import app.feed.OpportunityMenuListener;
import app.feed.ProfileCollectionFragment;
import app.feed.ResourceListFragment;
import app.feed.SavedListFragment;
import app.feed.SearchTermsRestorer;
import app.ui.InputActions;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import androidx.appcompat.view.menu.MenuBuilder;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Only the constructors set it, and each one uses a different
     * value from 0 to 6.
     */
    public final int kind;
    /**
     * Together with item and extra, holds the first, second and third constructor arguments
     * without their types. onClick casts them back in the same order for each kind, so a
     * constructor and its case must agree on types or the click throws ClassCastException.
     */
    public final Object target;
    public final Object item;
    public final Object extra;

    /**
     * Kind 1: the menu of a section header in PathwayAdapter.
     */
    public ActionClickListener2(PathwayAdapter.PathwayHeaderHolder target, PathwayAdapter item, PathwayHeader extra) {
        this.kind = 1;
        this.target = target;
        this.item = item;
        this.extra = extra;
    }

    /**
     * Kind 4: opens the full resource list for one browse item, passing along the given search
     * text.
     */
    public ActionClickListener2(BrowseFragment target, BrowseFragment.BrowseItem item, String extra) {
        this.kind = 4;
        this.target = target;
        this.item = item;
        this.extra = extra;
    }

    /**
     * Kind 5: the overflow menu of an opportunity row in the input feed.
     */
    public ActionClickListener2(InputFeedFragment.InputItemViewHolder target, InputFeedFragment item, Opportunity extra) {
        this.kind = 5;
        this.target = target;
        this.item = item;
        this.extra = extra;
    }

    /**
     * Kind 2: opens the lessons of one pathway level.
     */
    public ActionClickListener2(PathwaySectionsActivity.SectionsAdapter.SectionHolder target, PathwaySectionsActivity item, Pathway.Level extra) {
        this.kind = 2;
        this.target = target;
        this.item = item;
        this.extra = extra;
    }

    /**
     * Kind 0: adds the activity's input to its pathway right after the clicked lesson. Here the
     * activity comes first and the holder last, the reverse of kinds 1, 2 and 5.
     */
    public ActionClickListener2(PathwayLessonsActivity target, Pathway.Lesson item, PathwayLessonsActivity.LessonsAdapter.LessonHolder extra) {
        this.kind = 0;
        this.target = target;
        this.item = item;
        this.extra = extra;
    }

    /**
     * Kind 3: the enrollment toggle on a pathway card. The BooleanRef is held by reference, so its
     * flipped value carries over from one click to the next.
     */
    public ActionClickListener2(Ref.BooleanRef target, FeedAdapter.PathwayViewHolder item, Input extra) {
        this.kind = 3;
        this.target = target;
        this.item = item;
        this.extra = extra;
    }

    /**
     * Kind 6: the save toggle of a profile collection item. The default branch also uses these
     * argument types.
     */
    public ActionClickListener2(ProfileCollectionFragment.CollectionItemViewHolder target, Input item, ProfileCollectionFragment extra) {
        this.kind = 6;
        this.target = target;
        this.item = item;
        this.extra = extra;
    }

    /**
     * Any kind outside 0 to 5 falls to the default branch, which expects the kind-6 argument
     * types.
     */
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                PathwayLessonsActivity activity = (PathwayLessonsActivity) this.target;
                Pathway.Lesson lesson = (Pathway.Lesson) this.item;
                PathwayLessonsActivity.LessonsAdapter.LessonHolder holder = (PathwayLessonsActivity.LessonsAdapter.LessonHolder) this.extra;
                // Throws at once if any captured object is null, before any request or UI change.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(lesson, "$lesson");
                Intrinsics.checkNotNullParameter(holder, "this$1");
                // Both the pathway id and the activity's input must be present. Otherwise the
                // click does nothing and the screen stays open.
                Long pathwayId = null;
                Pathway pathway = activity.pathway;
                if (pathway != null) {
                    pathwayId = pathway.getId();
                }
                if (pathwayId != null) {
                    long pathwayId2 = pathwayId;
                    Input feedItem = activity.input;
                    if (feedItem != null) {
                        // The new pathway entry is placed after this lesson's node.
                        String afterNode = lesson.getNode();
                        Intrinsics.checkNotNullParameter(afterNode, "afterNode");
                        Api.ApiService apiService = Api.createApiService();
                        // An input id of 0 means the input is only known by its URL.
                        Long inputIdLong = feedItem.getInputId();
                        // A null or zero id both lead to the URL branch below. For example, id 0
                        // with a non-null URL sends addPathwayUrl.
                        if (inputIdLong != null && inputIdLong.longValue() == 0) {
                            inputIdLong = null;
                        }
                        if (inputIdLong != null) {
                            String inputType = feedItem.getInputType();
                            // A nonzero id with a null input type sends no request, yet the screen
                            // is still finished below.
                            if (inputType != null) {
                                Long inputIdLong2 = feedItem.getInputId();
                                if (inputIdLong2 != null) {
                                    long inputId = inputIdLong2;
                                    AddPathwayItemParameters addPathwayItemParameters = new AddPathwayItemParameters(pathwayId2, afterNode, new InputIdentifier(inputId, inputType));
                                    // The response is discarded. A failure is only logged by
                                    // CallbackDispatcher2 kind 16 as "Failed to update pathway
                                    // items".
                                    apiService.addPathwayItem(pathwayId2, addPathwayItemParameters)
                                        .observeOn(Schedulers.io())
                                        .subscribe(
                                            RequestResultCallback.DISCARDED_RESPONSE,
                                            CallbackDispatcher2.CALLBACK_16
                                        );
                                }
                            }
                        } else {
                            String feedItemUrl = feedItem.getUrl();
                            if (feedItemUrl != null) {
                                // Adds the input by URL instead. A null URL sends nothing.
                                // Failures go to RequestCallbacks.AUTHORED_PATHWAYS_FAILED.
                                apiService.addPathwayUrl(pathwayId2, new AddPathwayUrlParameters(pathwayId2, afterNode, feedItemUrl))
                                    .observeOn(Schedulers.io())
                                    .subscribe(
                                        CallbackDispatcher3.userResultIgnorer,
                                        RequestCallbacks.AUTHORED_PATHWAYS_FAILED
                                    );
                            }
                        }
                        // RESULT_OK (-1) is set and the holder's activity is finished right away,
                        // without waiting for the request. The result therefore does not show
                        // whether the add succeeded.
                        activity.setResult(-1);
                        holder.activity.finish();
                    }
                }
                return;
            }

            case 1: {
                PathwayAdapter.PathwayHeaderHolder holder = (PathwayAdapter.PathwayHeaderHolder) this.target;
                PathwayAdapter adapter = (PathwayAdapter) this.item;
                PathwayHeader header = (PathwayHeader) this.extra;
                Intrinsics.checkNotNullParameter(holder, "this$0");
                Intrinsics.checkNotNullParameter(adapter, "this$1");
                Intrinsics.checkNotNullParameter(header, "$header");
                // The PopupMenu is never shown. It only supplies an empty Menu to inflate into.
                PopupMenu popupMenu = new PopupMenu(
                    holder.itemView.getContext(),
                    holder.getSectionMenuView()
                );
                Menu menu = popupMenu.getMenu();
                Intrinsics.checkNotNullExpressionValue(menu, "popupMenu.menu");

                MenuInflater menuInflater = adapter.getActivity().getMenuInflater();
                menuInflater.inflate(R.menu.author, menu);

                // The inflated author menu is shown as a bottom sheet. SectionSheetListener
                // receives the chosen item together with the adapter and header.
                com.kennyc.bottomsheet.BottomSheet.Builder builder = new com.kennyc.bottomsheet.BottomSheet.Builder(adapter.getActivity())
                    .setMenu(menu);
                builder.setListener(new SectionSheetListener(adapter, header));
                builder.show();
                return;
            }

            case 2: {
                PathwaySectionsActivity.SectionsAdapter.SectionHolder holder = (PathwaySectionsActivity.SectionsAdapter.SectionHolder) this.target;
                PathwaySectionsActivity outerClass = (PathwaySectionsActivity) this.item;
                Pathway.Level section = (Pathway.Level) this.extra;
                Intrinsics.checkNotNullParameter(holder, "this$0");
                Intrinsics.checkNotNullParameter(outerClass, "this$1");
                Intrinsics.checkNotNullParameter(section, "$section");
                Intent intent = new Intent(holder.activity, PathwayLessonsActivity.class);
                Pathway pathway = outerClass.pathway;
                // Nothing is started while the activity has no pathway.
                if (pathway != null) {
                    // putExtra returns the same Intent, so copy and intent are one object and all
                    // four extras reach the started activity.
                    Intent copy = intent.putExtra("pathway", pathway);
                    copy.putExtra("sectionNumber", section.getNumber());
                    copy.putExtra("sectionTitle", section.getTitle());
                    copy.putExtra("input", outerClass.input);
                    // Request code 15 brings the lessons screen's result, such as the RESULT_OK
                    // set by kind 0, back to holder.activity's onActivityResult.
                    holder.activity.startActivityForResult(intent, 15);
                }
                return;
            }

            case 3: {
                Ref.BooleanRef isEnrolled = (Ref.BooleanRef) this.target;
                FeedAdapter.PathwayViewHolder holder = (FeedAdapter.PathwayViewHolder) this.item;
                Input input = (Input) this.extra;
                Intrinsics.checkNotNullParameter(isEnrolled, "$isEnrolled");
                Intrinsics.checkNotNullParameter(holder, "this$0");
                Intrinsics.checkNotNullParameter(input, "$input");
                // Flips the flag first and then updates the view before sending the toggle. For
                // example, false becomes true, setEnrolled(true) is called, and then
                // InputActions.toggleEnrollment runs.
                isEnrolled.element = !(isEnrolled.element);
                holder.setEnrolled(isEnrolled.element);
                InputActions.toggleEnrollment(input);
                return;
            }

            case 4: {
                BrowseFragment fragment = (BrowseFragment) this.target;
                BrowseFragment.BrowseItem browseItem = (BrowseFragment.BrowseItem) this.item;
                String search = (String) this.extra;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(search, "$search");

                FragmentActivity activity = fragment.getActivity();
                // Returns early when the fragment has no activity or its activity is finishing or
                // destroyed, so no transaction is committed on it.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

                String resourceType = browseItem.type;
                // Featured pathways are listed under the plain "Pathway" type. Any other type
                // passes through unchanged.
                if (Intrinsics.areEqual(resourceType, "Pathway-Featured")) resourceType = "Pathway";

                String title = browseItem.title;
                Intrinsics.checkNotNullParameter(resourceType, "resourceType");
                ResourceListFragment resourceListFragment = new ResourceListFragment();

                // The arguments carry the title, the resource type and the search text to the new
                // list fragment.
                Bundle arguments = new Bundle();
                arguments.putString("title", title);
                arguments.putString("resourceType", resourceType);
                arguments.putString("searchTerms", search);
                resourceListFragment.setArguments(arguments);

                FragmentManager fm = activity.getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Uses add, not replace, so the browse fragment stays in the container under the
                // list. The "browse_view_all" back-stack entry lets Back remove the list.
                fragmentTransaction.add(fragment.getContainerId(), resourceListFragment);
                fragmentTransaction.addToBackStack("browse_view_all");
                fragmentTransaction.commit();

                FragmentManager fm2 = activity.getSupportFragmentManager();

                SearchTermsRestorer searchTermsRestorer = new SearchTermsRestorer(fragment);
                // Each click registers a new SearchTermsRestorer for this fragment, and nothing
                // here removes it.
                fm2.addOnBackStackChangedListener(searchTermsRestorer);
                // Library code merged here by the decompiler stands in library-code/app/callbacks/ActionClickListener2.java.txt (block 1).
                return;
            }

            case 5: {
                InputFeedFragment.InputItemViewHolder holder = (InputFeedFragment.InputItemViewHolder) this.target;
                InputFeedFragment fragment = (InputFeedFragment) this.item;
                Opportunity opportunity = (Opportunity) this.extra;
                Intrinsics.checkNotNullParameter(holder, "this$0");
                Intrinsics.checkNotNullParameter(fragment, "this$1");
                Intrinsics.checkNotNullParameter(opportunity, "$opportunity");

                // As in kind 1, this PopupMenu is never shown and only supplies an empty Menu.
                PopupMenu popupMenu = new PopupMenu(
                    holder.itemView.getContext(),
                    holder.getMDotsMenu()
                );

                Menu menu = popupMenu.getMenu();
                Intrinsics.checkNotNullExpressionValue(menu, "popupMenu.menu");

                Activity activity = fragment.getActivity();
                // Without an attached activity nothing is inflated, and the sheet gets an empty
                // menu.
                if (activity != null) {
                    MenuInflater menuInflater = activity.getMenuInflater();
                    if (menuInflater != null) {
                        menuInflater.inflate(R.menu.opportunity, menu);
                    }
                }

                if (!fragment.canRecommend) {
                    menu.removeItem(R.id.menu_recommend);
                }

                Input input = holder.input;
                Number userSuggestionId = null;
                if (input != null) {
                    userSuggestionId = input.getUserSuggestionId();
                }
                // The remove entry stays only on a SavedListFragment or when the row's input has a
                // user suggestion id. For example, a feed row whose input is null or has no
                // suggestion id loses it.
                if (!(fragment instanceof SavedListFragment) && (userSuggestionId == null)) {
                    menu.removeItem(R.id.menu_remove_item);
                }

                com.kennyc.bottomsheet.BottomSheet.Builder builder = new com.kennyc.bottomsheet.BottomSheet.Builder(fragment.getActivity())
                    .setMenu(menu);
                // OpportunityMenuListener handles the chosen item with the fragment, the
                // opportunity and the holder.
                builder.setListener(new OpportunityMenuListener(fragment, opportunity, holder));
                builder.show();
                return;
            }

            default: {
                ProfileCollectionFragment.CollectionItemViewHolder holder = (ProfileCollectionFragment.CollectionItemViewHolder) this.target;
                Input input = (Input) this.item;
                ProfileCollectionFragment fragment = (ProfileCollectionFragment) this.extra;
                Intrinsics.checkNotNullParameter(holder, "this$0");
                Intrinsics.checkNotNullParameter(input, "$input");
                Intrinsics.checkNotNullParameter(fragment, "this$1");
                // The returned flag picks the icon: true gives ic_save_blue and false gives the
                // plain ic_save.
                boolean isQueued = InputActions.toggleQueued(input, holder.itemView, "Profile");
                if (isQueued) {
                    holder.getSaveImage().setImageResource(R.drawable.ic_save_blue);
                } else {
                    holder.getSaveImage().setImageResource(R.drawable.ic_save);
                }
                return;
            }
        }
    }
}

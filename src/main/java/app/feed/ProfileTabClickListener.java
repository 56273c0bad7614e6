/*
 * Handles taps on the profile screen's entries. Each click logs a ProfileTabClicked analytics
 * event whose ItemClicked property names the entry, then navigates from the ProfileFragment. Kind
 * 0 opens profile settings and 3 opens skills or topics. Kinds 1, 2, 4, 5 and 6 replace the
 * content fragment, using a factory for followers, following, collection, pathways or plans. Any
 * other kind opens the knowledge center. Tracking always comes before navigation, so the event is
 * recorded even when the knowledge center cannot open.
 */
package app.feed;

import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.feed2.Tracker;
import app.ui.ExtensionsKt;

import com.telvodor.android.services.AnalyticsEvent;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

public final class ProfileTabClickListener implements View.OnClickListener {
    /**
     * Picks the entry. Values 0 to 6 map to the tabs above, and every other value maps to the
     * knowledge center link.
     */
    public final int kind;
    public final ProfileFragment owner;

    @Override
    public final void onClick(View view) {
        AnalyticsEvent event = AnalyticsEvent.ProfileTabClicked;
        switch (this.kind) {
            case 0:
                BaseUserFragment this$0 = this.owner;
                ProfileFragment.ProfileFragmentFactory companion = ProfileFragment.ProfileFragmentFactory;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Profile Settings"));
                this$0.openProfileSettings();
                return;
            case 1:
                BaseUserFragment this$02 = this.owner;
                ProfileFragment.ProfileFragmentFactory companion2 = ProfileFragment.ProfileFragmentFactory;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Followers"));
                // Followers and following reuse one shared factory instance, while collection,
                // pathways and plans build a new factory on each click.
                this$02.replaceContentFragment(FollowersFragmentFactory.INSTANCE);
                return;
            case 2:
                BaseUserFragment this$03 = this.owner;
                ProfileFragment.ProfileFragmentFactory companion3 = ProfileFragment.ProfileFragmentFactory;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Following"));
                this$03.replaceContentFragment(FollowingFragmentFactory.INSTANCE);
                return;
            case 3:
                BaseUserFragment this$04 = this.owner;
                ProfileFragment.ProfileFragmentFactory companion4 = ProfileFragment.ProfileFragmentFactory;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Skills"));
                this$04.openSkillsOrTopics();
                return;
            case 4:
                BaseUserFragment this$05 = this.owner;
                ProfileFragment.ProfileFragmentFactory companion5 = ProfileFragment.ProfileFragmentFactory;
                Intrinsics.checkNotNullParameter(this$05, "this$0");
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Collection"));
                // The collection factory also receives this fragment itself.
                this$05.replaceContentFragment(new UserFragmentFactory(true, this$05));
                return;
            case 5:
                BaseUserFragment this$06 = this.owner;
                ProfileFragment.ProfileFragmentFactory companion6 = ProfileFragment.ProfileFragmentFactory;
                Intrinsics.checkNotNullParameter(this$06, "this$0");
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Pathways"));
                this$06.replaceContentFragment(new FullScreenFragmentFactory(true));
                return;
            case 6:
                BaseUserFragment this$07 = this.owner;
                ProfileFragment.ProfileFragmentFactory companion7 = ProfileFragment.ProfileFragmentFactory;
                Intrinsics.checkNotNullParameter(this$07, "this$0");
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Plans"));
                this$07.replaceContentFragment(new ProfileFragmentFactory(true));
                return;
            default:
                Fragment this$08 = this.owner;
                ProfileFragment.ProfileFragmentFactory companion8 = ProfileFragment.ProfileFragmentFactory;
                Intrinsics.checkNotNullParameter(this$08, "this$0");
                Tracker tracker = Tracker.INSTANCE;
                tracker.trackWithProperties(event, new Pair<>("ItemClicked", "Knowledge Center"));
                // The knowledge center records a second event, KnowledgeCenterLinkClicked, with no
                // properties, after the tab event.
                tracker.track(AnalyticsEvent.KnowledgeCenterLinkClicked, null);
                FragmentActivity activity = this$08.getActivity();
                // The URL opens in a custom tab only while the fragment has an activity; otherwise
                // the click ends after the two events.
                if (activity != null) {
                    Uri knowledgeCenterUri = ProfileFragment.ProfileFragmentFactory.getKNOWLEDGE_CENTER_URL();
                    Intrinsics.checkNotNullExpressionValue(knowledgeCenterUri, "knowledgeCenterUri");
                    ExtensionsKt.openInCustomTab(knowledgeCenterUri, activity);
                    return;
                }
                return;
        }
    }

    /**
     * Stores the fragment and kind as given. There is no range check, so unknown kinds act as the
     * knowledge center link.
     */
    public ProfileTabClickListener(ProfileFragment profileFragment, int kind) {
        this.kind = kind;
        this.owner = profileFragment;
    }
}

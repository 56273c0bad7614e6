/*
 * Handles two clicks from the input feed: mode 0 opens ShareTutorialActivity, and any other mode
 * swaps an OpportunitiesListFragment into the feeds tab container.
 */
package app.feed;

import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvodor.android.R;
import com.telvodor.android.activities.ShareTutorialActivity;

public final class ShareTutorialClickListener implements View.OnClickListener {

    public final InputFeedFragment owner;
    public final int mode;


    public ShareTutorialClickListener(InputFeedFragment owner, int l) {
        super();
        this.mode = l;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {

        switch(this.mode) {

            case 0:
                InputFeedFragment owner = this.owner;

                owner.startActivity(new Intent(owner.getActivity(), ShareTutorialActivity.class));

                break;
            default:
                InputFeedFragment feedFrag=this.owner;

                // The activity's fragment manager is used, not the feed's child manager, and
                // nothing happens when the fragment is detached.
                FragmentActivity activity = feedFrag.getActivity();
                if (activity != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (fragmentManager != null) {
                        OpportunitiesListFragment fragment = new OpportunitiesListFragment();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // A null tag means the new fragment cannot be found later by tag.
                        transaction.replace(R.id.feeds_tab_container, fragment, null);
                        // The back stack entry lets Back return from the opportunities list to the
                        // previous content of feeds_tab_container.
                        transaction.addToBackStack("opportunities_view_all");
                        transaction.commit();
                    }
                }
        }
    }
}

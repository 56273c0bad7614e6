package app.feed;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvodor.android.R;
import com.telvodor.android.activities.ShareTutorialActivity;

/**
 * Mode 0 opens the share tutorial. Any other mode replaces the feed tab content with the
 * opportunities list.
 */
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

                owner.s0(new Intent(owner.d(), ShareTutorialActivity.class));

                break;
            default:
                InputFeedFragment feedFrag=this.owner;

                FragmentActivity activity = feedFrag.d();
                // With no activity or fragment manager the click does nothing.
                if (activity != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (fragmentManager != null) {
                        OpportunitiesListFragment fragment = new OpportunitiesListFragment();
                        androidx.fragment.app.b_2 transaction = new androidx.fragment.app.b_2(fragmentManager);
                        // No tag is given, so this fragment cannot be found by tag later. Only the
                        // back stack name "opportunities_view_all" identifies the entry.
                        transaction.i(R.id.feeds_tab_container, fragment, null);
                        transaction.d("opportunities_view_all");
                        transaction.f();
                    }
                }
        }
    }
}

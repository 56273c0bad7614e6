/*
 * Click handler for FeedsTabsFragment that opens a full list screen chosen by the constructor's
 * mode: 0 opens OverdueListFragment, 1 DueSoonFragment, and any other value
 * AssignmentsListFragment. Each branch goes through the activity's support fragment manager,
 * replaces whatever fills feeds_tab_container and records the change on the back stack under its
 * own name, so pressing back restores the previous content.
 */
package app.feed;

import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvodor.android.R;

public final class TabClickListener implements View.OnClickListener {
    public final int mode;
    public final FeedsTabsFragment owner;

    public TabClickListener(FeedsTabsFragment feedsTabsFragment, int mode) {
        this.mode = mode;
        this.owner = feedsTabsFragment;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        FeedsTabsFragment feedsTabsFragment = this.owner;
        switch (mode) {
            case 0:
                FragmentActivity activity = feedsTabsFragment.getActivity();
                // A detached fragment has no activity, and then the click does nothing.
                if (activity != null) {
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    if (supportFragmentManager != null) {
                        OverdueListFragment overdueListFragment = new OverdueListFragment();
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        // Using the activity's manager rather than a child manager of the fragment
                        // means feeds_tab_container is resolved among the activity's views; the
                        // new fragment gets no tag.
                        transaction.replace(R.id.feeds_tab_container, overdueListFragment, (String) null);
                        // The back stack name lets this entry be found or popped by name, and sets
                        // it apart from the due_soon_view_all and assignments_view_all entries
                        // below.
                        transaction.addToBackStack("overdue_view_all");
                        // commit schedules the transaction rather than running it at once, so the
                        // new fragment is not yet shown when onClick returns.
                        transaction.commit();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                FragmentActivity activity2 = feedsTabsFragment.getActivity();
                if (activity2 != null) {
                    FragmentManager supportFragmentManager2 = activity2.getSupportFragmentManager();
                    if (supportFragmentManager2 != null) {
                        DueSoonFragment dueSoonFragment = new DueSoonFragment();
                        FragmentTransaction transaction2 = supportFragmentManager2.beginTransaction();
                        transaction2.replace(R.id.feeds_tab_container, dueSoonFragment, (String) null);
                        transaction2.addToBackStack("due_soon_view_all");
                        transaction2.commit();
                        return;
                    }
                    return;
                }
                return;
            default:
                FragmentActivity activity3 = feedsTabsFragment.getActivity();
                if (activity3 != null) {
                    FragmentManager supportFragmentManager3 = activity3.getSupportFragmentManager();
                    if (supportFragmentManager3 != null) {
                        AssignmentsListFragment assignmentsListFragment = new AssignmentsListFragment();
                        FragmentTransaction transaction3 = supportFragmentManager3.beginTransaction();
                        transaction3.replace(R.id.feeds_tab_container, assignmentsListFragment, (String) null);
                        transaction3.addToBackStack("assignments_view_all");
                        transaction3.commit();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

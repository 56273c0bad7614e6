package app.feed;

import android.view.View;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvodor.android.R;

/**
 * Shared by the feed's "view all" buttons. Mode 0 opens the overdue list, 1 the due-soon list, and
 * any other value the assignments list.
 */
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
        // The branches differ only in the fragment class and the name string passed to the
        // transaction. Keep each name matched to its fragment if a branch is added or changed.
        switch (mode) {
            case 0:
                // A null activity or fragment manager ends the click with no transaction, so the
                // tabs stay as they are.
                FragmentActivity activity = feedsTabsFragment.d();
                if (activity != null) {
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    if (supportFragmentManager != null) {
                        OverdueListFragment overdueListFragment = new OverdueListFragment();
                        BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
                        transaction.i(R.id.feeds_tab_container, overdueListFragment, (String) null);
                        transaction.d("overdue_view_all");
                        transaction.f();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                FragmentActivity activity2 = feedsTabsFragment.d();
                if (activity2 != null) {
                    FragmentManager supportFragmentManager2 = activity2.getSupportFragmentManager();
                    if (supportFragmentManager2 != null) {
                        DueSoonFragment dueSoonFragment = new DueSoonFragment();
                        BackStackRecord transaction2 = new BackStackRecord(supportFragmentManager2);
                        transaction2.i(R.id.feeds_tab_container, dueSoonFragment, (String) null);
                        transaction2.d("due_soon_view_all");
                        transaction2.f();
                        return;
                    }
                    return;
                }
                return;
            default:
                FragmentActivity activity3 = feedsTabsFragment.d();
                if (activity3 != null) {
                    FragmentManager supportFragmentManager3 = activity3.getSupportFragmentManager();
                    if (supportFragmentManager3 != null) {
                        AssignmentsListFragment assignmentsListFragment = new AssignmentsListFragment();
                        BackStackRecord transaction3 = new BackStackRecord(supportFragmentManager3);
                        transaction3.i(R.id.feeds_tab_container, assignmentsListFragment, (String) null);
                        transaction3.d("assignments_view_all");
                        transaction3.f();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

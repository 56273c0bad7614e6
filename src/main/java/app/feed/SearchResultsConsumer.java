/*
 * Receives the results of a resource list query for a ResourceListFragment and puts them on
 * screen, or logs the failure. Kind 0 handles a Database.Query. It runs the query, then gives the
 * cursor to the list's existing CursorAdapter or builds an adapter suited to the fragment's
 * resource type. It then closes the fragment's previous cursor and keeps the new one. Any other
 * kind treats the value as a Throwable and only logs it with the resource type. The fragment's
 * cursor field is the shared state that each delivered query result replaces.
 */
package app.feed;

import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.adapters.FeedAdapter;
import app.browse.adapters.OpportunityAdapter;
import app.browse.adapters.PersonCursorAdapter;
import app.browse.adapters.TargetAdapter;
import app.browse.adapters.TargetListAdapter;
import app.browse.adapters.GroupAdapter;
import app.callbacks.BaseTelvodorActivity;

import com.telvodor.android.CursorAdapter;
import com.telvodor.android.R;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

import storage.Database;

import kotlin.jvm.internal.Intrinsics;

public final class SearchResultsConsumer implements Consumer<Object> {
    /**
     * Zero for a query result, any other value for an error.
     */
    public final int kind;
    public final ResourceListFragment owner;

    @Override
    public final void accept(Object obj) {
        CursorAdapter cursorAdapter;
        switch (this.kind) {
            case 0:
                ResourceListFragment this$0 = this.owner;
                Database.Query result = (Database.Query) obj;
                ResourceListFragment.Companion companion = ResourceListFragment.Companion;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                FragmentActivity activity = this$0.getActivity();
                BaseTelvodorActivity baseTelvodorActivity = activity instanceof BaseTelvodorActivity ? (BaseTelvodorActivity) activity : null;
                // Results are dropped when the host is not a BaseTelvodorActivity or is finishing
                // or destroyed. In that case the cursor is neither shown nor stored here.
                if (baseTelvodorActivity != null && !baseTelvodorActivity.isFinishing() && !baseTelvodorActivity.isDestroyed()) {
                    // The cursor is produced here, by running the query when the result arrives.
                    Cursor cursor = result.run();
                    View view = this$0.getView();
                    RecyclerView.Adapter adapter = ((RecyclerView) (view == null ? null : view.findViewById(R.id.contentList))).getAdapter();
                    if (adapter instanceof CursorAdapter) {
                        cursorAdapter = (CursorAdapter) adapter;
                    } else {
                        cursorAdapter = null;
                    }
                    // An adapter already on the list takes the new cursor in place. A new adapter
                    // is built only on the first delivery, or when the list holds an adapter that
                    // is not a CursorAdapter.
                    if (cursorAdapter != null) {
                        cursorAdapter.swapCursor(cursor);
                    } else if (cursor != null && cursor.moveToFirst()) {
                        // A new adapter is built only for a non-null cursor with at least one row,
                        // and moveToFirst leaves that cursor on row 0. A null or empty cursor
                        // leaves the list without an adapter but is still stored below. Target,
                        // User, Group, Opportunity and Directory each have their own adapter; any
                        // other type gets a FeedAdapter.
                        switch (this$0.getResourceType()) {
                            case "Target":
                                View view2 = this$0.getView();
                                RecyclerView recyclerView = (RecyclerView) (view2 == null ? null : view2.findViewById(R.id.contentList));
                                String searchTerms = this$0.getSearchTerms();
                                Intrinsics.checkNotNullExpressionValue(searchTerms, "searchTerms");
                                recyclerView.setAdapter(new TargetAdapter(cursor, baseTelvodorActivity, searchTerms, false));
                                break;
                            case "User":
                                View view3 = this$0.getView();
                                RecyclerView recyclerView2 = (RecyclerView) (view3 == null ? null : view3.findViewById(R.id.contentList));
                                FragmentManager supportFragmentManager = baseTelvodorActivity.getSupportFragmentManager();
                                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "a.supportFragmentManager");
                                int intValue = this$0.getFragmentContainerId();
                                String searchTerms2 = this$0.getSearchTerms();
                                Intrinsics.checkNotNullExpressionValue(searchTerms2, "searchTerms");
                                // Person rows get the activity's fragment manager and the
                                // fragment's container id instead of the activity.
                                recyclerView2.setAdapter(new PersonCursorAdapter(cursor, supportFragmentManager, intValue, searchTerms2, false));
                                break;
                            case "Group":
                                View view4 = this$0.getView();
                                RecyclerView recyclerView3 = (RecyclerView) (view4 == null ? null : view4.findViewById(R.id.contentList));
                                String searchTerms3 = this$0.getSearchTerms();
                                Intrinsics.checkNotNullExpressionValue(searchTerms3, "searchTerms");
                                recyclerView3.setAdapter(new GroupAdapter(cursor, baseTelvodorActivity, searchTerms3, false));
                                break;
                            case "Opportunity":
                                View view5 = this$0.getView();
                                RecyclerView recyclerView4 = (RecyclerView) (view5 == null ? null : view5.findViewById(R.id.contentList));
                                String searchTerms4 = this$0.getSearchTerms();
                                Intrinsics.checkNotNullExpressionValue(searchTerms4, "searchTerms");
                                // The opportunity adapter is also given the source label "Browse".
                                recyclerView4.setAdapter(new OpportunityAdapter(cursor, searchTerms4, baseTelvodorActivity, "Browse", false));
                                break;
                            case "Directory":
                                View view6 = this$0.getView();
                                RecyclerView recyclerView5 = (RecyclerView) (view6 == null ? null : view6.findViewById(R.id.contentList));
                                String searchTerms5 = this$0.getSearchTerms();
                                Intrinsics.checkNotNullExpressionValue(searchTerms5, "searchTerms");
                                recyclerView5.setAdapter(new TargetListAdapter(cursor, baseTelvodorActivity, searchTerms5, false));
                                break;
                            default:
                                View view7 = this$0.getView();
                                RecyclerView recyclerView6 = (RecyclerView) (view7 == null ? null : view7.findViewById(R.id.contentList));
                                Object feedAdapterCompanion = FeedAdapter.Companion;
                                // The feed adapter's name joins the resource prefix and type with
                                // no separator. For example, a prefix "All" and a type "Course"
                                // give "AllCourse".
                                String j2 = Intrinsics.stringPlus(this$0.getResourcePrefix(), this$0.getResourceType());
                                String searchTerms6 = this$0.getSearchTerms();
                                Intrinsics.checkNotNullExpressionValue(searchTerms6, "searchTerms");
                                recyclerView6.setAdapter(new FeedAdapter(cursor, baseTelvodorActivity, j2, searchTerms6, false, false));
                                break;
                        }
                    }
                    // The previous cursor is closed only after the new one is in place, and only
                    // if it is still open, so a cursor already closed elsewhere is not closed
                    // again.
                    Cursor cursor2 = this$0.cursor;
                    if (cursor2 != null && !cursor2.isClosed()) {
                        cursor2.close();
                    }
                    // Stored even when null or empty, so the next result closes whatever this one
                    // produced.
                    this$0.cursor = cursor;
                    return;
                }
                return;
            default:
                ResourceListFragment this$02 = this.owner;
                Throwable throwable = (Throwable) obj;
                ResourceListFragment.Companion companion2 = ResourceListFragment.Companion;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                // Errors are only logged, and the list keeps whatever it showed before.
                Timber.e(throwable, Intrinsics.stringPlus("Failure to render view all for: ", this$02.getResourceType()));
                return;
        }
    }

    public SearchResultsConsumer(ResourceListFragment resourceListFragment, int kind) {
        this.kind = kind;
        this.owner = resourceListFragment;
    }
}

/*
 * Opens the full resource list for one section of a target when its view all control is clicked.
 * It builds a ResourceListFragment whose argument bundle carries the section's resource type, the
 * content query and the query tables, titled with the target name from the screen. The fragment
 * then replaces the contents of the activity's root layout in a transaction that is added to the
 * back stack.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telvodor.android.R;
import com.telvodor.android.activities.TargetsActivity;

import java.util.ArrayList;
import java.util.Objects;

import app.feed.ResourceListFragment;
import kotlin.jvm.internal.Intrinsics;

public final class TargetViewAllClickListener implements View.OnClickListener {
    public final TargetsActivity.SectionAdapter.SectionViewHolder holder;
    public final String contentQuery;
    public final ArrayList queryTables;
    public final TargetsActivity activity;

    public TargetViewAllClickListener(TargetsActivity.SectionAdapter.SectionViewHolder sectionViewHolder, String str, ArrayList arrayList, TargetsActivity targetsActivity) {
        this.holder = sectionViewHolder;
        this.contentQuery = str;
        this.queryTables = arrayList;
        this.activity = targetsActivity;
    }

    @Override
    public final void onClick(View view) {
        TargetsActivity.SectionAdapter.SectionViewHolder sectionViewHolder = this.holder;
        String str = this.contentQuery;
        ArrayList arrayList = this.queryTables;
        TargetsActivity targetsActivity = this.activity;
        Intrinsics.checkNotNullParameter(sectionViewHolder, "this$0");
        Intrinsics.checkNotNullParameter(str, "$contentQuery");
        Intrinsics.checkNotNullParameter(arrayList, "$queryTables");
        Intrinsics.checkNotNullParameter(targetsActivity, "this$1");
        ResourceListFragment.Companion companion = ResourceListFragment.Companion;
        String resourceType = sectionViewHolder.section.getResourceType();
        TextView textView = (TextView) targetsActivity.findViewById(R.id.target_name);
        CharSequence charSequence;
        String title;
        // The title is null when the target name view is missing or has no text; otherwise it is a
        // copy of that text.
        if (textView != null && (charSequence = textView.getText()) != null) {
            title = charSequence.toString();
        } else {
            title = null;
        }
        // The section's resource type, the query and the tables must be non-null, and a null
        // throws before any fragment is created.
        Objects.requireNonNull(companion);
        Intrinsics.checkNotNullParameter(resourceType, "resourceType");
        Intrinsics.checkNotNullParameter(str, "customQuery");
        Intrinsics.checkNotNullParameter(arrayList, "queryTables");
        Fragment fragment = new ResourceListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("resourcePrefix", "Target-");
        bundle.putString("resourceType", resourceType);
        // Search terms start empty, so the list comes only from the custom query and its tables.
        bundle.putString("searchTerms", "");
        bundle.putString("customQuery", str);
        bundle.putStringArrayList("queryTables", arrayList);
        fragment.setArguments(bundle);
        FragmentManager supportFragmentManager = targetsActivity.getSupportFragmentManager();
        FragmentTransaction backStackRecord = supportFragmentManager.beginTransaction();
        // The root layout's id is the container, so the list covers the whole target screen rather
        // than one section.
        backStackRecord.replace(((CoordinatorLayout) targetsActivity.findViewById(R.id.target_layout_root)).getId(), fragment, null);
        // Because the transaction is on the back stack, pressing back removes the list and returns
        // to the target details.
        backStackRecord.addToBackStack("target_details_view_all");
        backStackRecord.commit();
    }
}

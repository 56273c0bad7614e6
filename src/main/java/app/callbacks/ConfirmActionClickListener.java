/*
 * Runs one of three confirmed delete actions when a dialog button is clicked. The constructor that
 * is used fixes an action code and stores three untyped references, and onClick casts them back
 * according to that code. Action 0 deletes an input's node from the fragment's current pathway on
 * the server and removes matching items from the adapter's list at once. Action 1 deletes a
 * pathway section's node and passes the outcome to a SectionDeleteTask built on the adapter.
 * Action 2 deletes a resource from the target shown in a TargetsActivity, and each server request
 * is an Rx chain subscribed with a ResponseCallback and a TabClickListener.
 */
package app.callbacks;

import rx.schedulers.Schedulers;

import android.content.DialogInterface;

import com.telvodor.android.Api;
import com.telvodor.android.activities.TargetsActivity;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Pathway;
import com.telvodor.android.model.PathwayHeader;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.network.PathwayNodeParameter;

import app.browse.adapters.FeedAdapter.ItemViewHolderBase.MenuSelectionListener;
import app.feed2.TabClickListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stores its three references as Object, so onClick's casts are correct only because each
 * constructor pairs a fixed action code with fixed argument types.
 */
public final class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Set only by the constructors: 0 for an input node delete, 1 for a section delete, 2 for a
     * target resource delete.
     */
    public final int action;
    /**
     * Hold a listener, its adapter or activity, and the item to delete; their runtime types depend
     * on action and are restored by the casts in onClick.
     */
    public final Object outer;
    public final Object parent;
    public final Object item;

    public ConfirmActionClickListener(InputMenuListener inputMenuListener, InputItemsAdapter inputItemsAdapter, Input input) {
        this.action = 0;
        this.outer = inputMenuListener;
        this.parent = inputItemsAdapter;
        this.item = input;
    }

    public ConfirmActionClickListener(SectionSheetListener sectionSheetListener, PathwayAdapter pathwayAdapter, PathwayHeader pathwayHeader) {
        this.action = 1;
        this.outer = sectionSheetListener;
        this.parent = pathwayAdapter;
        this.item = pathwayHeader;
    }

    public ConfirmActionClickListener(MenuSelectionListener menuSelectionListener, BaseTelvodorActivity baseTelvodorActivity, Input input) {
        this.action = 2;
        this.outer = menuSelectionListener;
        this.parent = baseTelvodorActivity;
        this.item = input;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Action 0 stops quietly, sending no request and changing nothing, when the fragment has
        // no pathway, the pathway has no id or the input has no node.
        if (this.action == 0) {
            InputMenuListener inputMenuListener = (InputMenuListener) this.outer;
            InputItemsAdapter inputItemsAdapter = (InputItemsAdapter) this.parent;
            Input input = (Input) this.item;
            Intrinsics.checkNotNullParameter(inputMenuListener, "this$0");
            Intrinsics.checkNotNullParameter(inputItemsAdapter, "this$1");
            Intrinsics.checkNotNullParameter(input, "$input");
            Pathway pathway = inputItemsAdapter.getFragment().getPathway();
            Long id = pathway == null ? null : pathway.getId();
            if (id != null) {
                long longValue = id.longValue();
                String node = input.getNode();
                if (node != null) {
                    // Delete the node on the server, then drop it from the local list
                    Api.createApiService().deletePathwayNodes(longValue, new PathwayNodeParameter(longValue, node, null, null)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ResponseCallback(null, 9), new TabClickListener(null, longValue));
                    // The local list is edited right after the request is subscribed, not in a
                    // callback, so the removal does not wait for the server's answer; removeIf
                    // drops every item the matcher accepts, not only the first.
                    NodeMatcher nodeMatcher = new NodeMatcher(node);
                    inputItemsAdapter.getItems().removeIf(nodeMatcher::invoke);
                    // splitItems runs on the shortened list before notifyDataSetChanged, so the
                    // redraw uses the recomputed state.
                    inputItemsAdapter.splitItems();
                    inputItemsAdapter.notifyDataSetChanged();
                    inputItemsAdapter.getFragment().reloadContent();
                    return;
                }
                return;
            }
            return;
        } else if (this.action != 1) {
            MenuSelectionListener menuSelectionListener = (MenuSelectionListener) this.outer;
            BaseTelvodorActivity baseTelvodorActivity = (BaseTelvodorActivity) this.parent;
            Input input2 = (Input) this.item;
            Intrinsics.checkNotNullParameter(menuSelectionListener, "this$0");
            Intrinsics.checkNotNullParameter(baseTelvodorActivity, "$activity");
            Intrinsics.checkNotNullParameter(input2, "$input");
            // Here the activity must be a TargetsActivity. Any other BaseTelvodorActivity throws
            // ClassCastException.
            TargetsActivity targetsActivity = (TargetsActivity) baseTelvodorActivity;
            // A missing input id, input type or target on the activity makes this branch return
            // without a request.
            Long inputId = input2.getInputId();
            if (inputId != null) {
                long longValue2 = inputId.longValue();
                String inputType = input2.getInputType();
                if (inputType != null) {
                    Target target = targetsActivity.target;
                    if (target != null) {
                        long targetId = target.getTargetId();
                        // Unlike the other two branches this chain has no subscribeOn, so its
                        // subscription starts on the thread running onClick, and only the results
                        // move to the io scheduler.
                        Api.createApiService().deleteTargetResource(targetId, inputType, longValue2).observeOn(Schedulers.io()).subscribe(new TabClickListener(targetId, null, 2), new ResponseCallback(null, 20));
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else {
            // Action 1, the section delete.
            SectionSheetListener sectionSheetListener = (SectionSheetListener) this.outer;
            PathwayAdapter pathwayAdapter = (PathwayAdapter) this.parent;
            PathwayHeader pathwayHeader = (PathwayHeader) this.item;
            Intrinsics.checkNotNullParameter(sectionSheetListener, "this$0");
            Intrinsics.checkNotNullParameter(pathwayAdapter, "this$1");
            Intrinsics.checkNotNullParameter(pathwayHeader, "$header");
            // The same SectionDeleteTask is passed to both callbacks, so it receives the outcome
            // of the request whether it succeeds or fails.
            SectionDeleteTask sectionDeleteTask = new SectionDeleteTask(pathwayAdapter);
            // The adapter's pathway and its id must be set: the id is unboxed into a long, so a
            // null in either throws NullPointerException.
            long id2 = pathwayAdapter.pathway.getId();
            String node2 = pathwayHeader.getNode();
            // A section header without a node throws here, before any request is sent.
            Intrinsics.checkNotNullParameter(node2, "node");
            Api.createApiService().deletePathwayNodes(id2, new PathwayNodeParameter(id2, node2, null, null)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ResponseCallback(sectionDeleteTask, 9), new TabClickListener(sectionDeleteTask, id2));
            return;
        }
    }
}

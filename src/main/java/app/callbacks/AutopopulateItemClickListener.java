/*
 * Marks a TargetAuthoringActivity as being edited whenever an item in its adapter view is clicked.
 * The autopopulate card is revealed only when no Target was supplied.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import androidx.cardview.widget.CardView;

import com.telvodor.android.R;
import com.telvodor.android.activities.TargetAuthoringActivity;
import com.telvodor.android.model.Target;

import app.ui.ExtensionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AutopopulateItemClickListener implements AdapterView.OnItemClickListener {
    public final TargetAuthoringActivity activity;
    public final Target target;

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        TargetAuthoringActivity this$0 = this.activity;
        Target target = this.target;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // isEditing is set on every click, with or without a target. The clicked position and id
        // are ignored.
        this$0.isEditing = true;
        if (target == null) {
            ExtensionsKt.show((CardView) this$0.findViewById(R.id.autopopulate_card));
        }
    }

    public AutopopulateItemClickListener(TargetAuthoringActivity activity, Target target) {
        this.activity = activity;
        this.target = target;
    }
}

/*
 * Serves four click actions on TargetAuthoringActivity, chosen by kind. Kind 0 shows an
 * information dialog about autopopulate. Kinds 1 and 2 open the tag and collaborator selection
 * screens, and any other value opens group selection. Each selection screen gets a copy of the
 * activity's current list as a parcelable ArrayList extra. It is started for a result with request
 * code 1, 2 or 3 respectively.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.telvodor.android.R;
import com.telvodor.android.activities.CollaboratorSelectionActivity;
import com.telvodor.android.activities.GroupSelectionActivity;
import com.telvodor.android.activities.TargetAuthoringActivity;
import com.telvodor.android.activities.TargetTagSelectionActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TargetAuthoringClickListener implements View.OnClickListener {
    public final int kind;
    public final TargetAuthoringActivity activity;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                TargetAuthoringActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                AlertDialog.Builder builder = new AlertDialog.Builder(this$0);
                builder.setTitle(R.string.autopopulate);
                builder.setMessage(R.string.autopopulate_desc);
                // The dialog sets only a title and a message, with no buttons.
                builder.show();
                return;
            case 1:
                TargetAuthoringActivity this$02 = this.activity;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Intent intent = new Intent(this$02, TargetTagSelectionActivity.class);
                List list = this$02.tags;
                // The TAGS extra is left out when tags is null, so the selection screen then gets
                // no list.
                if (list != null) {
                    intent.putParcelableArrayListExtra("TAGS", new ArrayList<>(list));
                }
                this$02.startActivityForResult(intent,1);
                return;
            case 2:
                final TargetAuthoringActivity this$03 = this.activity;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                Intent intent2 = new Intent(this$03, CollaboratorSelectionActivity.class);
                // collaborators must not be null here, since the ArrayList copy constructor throws
                // on null.
                intent2.putParcelableArrayListExtra("COLLABORATORS", new ArrayList<>(this$03.collaborators));
                this$03.startActivityForResult(intent2,2);
                return;
            default:
                final TargetAuthoringActivity this$04 = this.activity;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                Intent intent3 = new Intent(this$04, GroupSelectionActivity.class);
                List list2 = this$04.groups;
                // As with tags, the GROUPS extra is sent only when groups is non-null.
                if (list2 != null) {
                    intent3.putParcelableArrayListExtra("GROUPS", new ArrayList<>(list2));
                }

                // includeAll is true only when the visibility spinner's third entry, position 2,
                // is selected. Example: position 0 or 1 sends false.
                int selection = ((Spinner) this$04.findViewById(R.id.visibility_spinner)).getSelectedItemPosition();
                intent3.putExtra("includeAll", selection == 2);
                this$04.startActivityForResult(intent3,3);
                return;
        }
    }

    public TargetAuthoringClickListener(TargetAuthoringActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}

/*
 * Starts a child activity from PathwayAuthoringActivity for the click's kind, using request codes
 * 0 to 3. Kind 0 opens a picture chooser, 1 topic tags, 2 collaborators, and any other value
 * groups. The current tags, collaborators or groups go along as parcelable ArrayList extras. The
 * results return to the activity under the request code passed here.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.telvodor.android.R;
import com.telvodor.android.activities.CollaboratorSelectionActivity;
import com.telvodor.android.activities.GroupSelectionActivity;
import com.telvodor.android.activities.PathwayAuthoringActivity;
import com.telvodor.android.activities.TopicTagSelectionActivity;

import java.util.ArrayList;
import java.util.List;

public final class PathwayClickListener implements View.OnClickListener {
    public final PathwayAuthoringActivity activity;
    public final int kind;
    @Override
    public final void onClick(View view) {
        int i = this.kind;
        // Starts true and is read only in the groups branch.
        boolean includeAll = true;

        switch (i) {
            case 0: {
                PathwayAuthoringActivity activity = this.activity;
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                activity.startActivityForResult(Intent.createChooser(intent, "Select picture"), 0);
                return;
            }
            case 1: {
                PathwayAuthoringActivity activity = this.activity;
                Intent intent = new Intent(activity, TopicTagSelectionActivity.class);
                // A null tags list sends no TAGS extra. A non-null list is copied into an
                // ArrayList, as putParcelableArrayListExtra requires.
                List list = activity.tags;
                if (list != null) {
                    intent.putParcelableArrayListExtra("TAGS", new ArrayList<>(list));
                }
                activity.startActivityForResult(intent, 1);
                return;
            }
            case 2: {
                PathwayAuthoringActivity activity = this.activity;
                Intent intent = new Intent(activity, CollaboratorSelectionActivity.class);
                // Unlike tags and groups, collaborators are not null-checked, so the list must be
                // set before this click.
                intent.putParcelableArrayListExtra("COLLABORATORS", new ArrayList<>(activity.collaborators));
                activity.startActivityForResult(intent, 2);
                return;
            }
            default: {
                PathwayAuthoringActivity activity = this.activity;
                Intent intent = new Intent(activity, GroupSelectionActivity.class);
                List list = activity.selectedGroups;
                if (list != null) {
                    intent.putParcelableArrayListExtra("GROUPS", new ArrayList<>(list));
                }
                // includeAll stays true only when the visibility spinner is at position 2;
                // position 0 or 1 sends false.
                if (((Spinner) activity.findViewById(R.id.pathway_visibility_spinner)).getSelectedItemPosition() != 2) {
                    includeAll = false;
                }
                intent.putExtra("includeAll", includeAll);
                activity.startActivityForResult(intent, 3);
                return;
            }
        }
    }

    public PathwayClickListener(PathwayAuthoringActivity pathwayAuthoringActivity, int i) {
        this.kind = i;
        this.activity = pathwayAuthoringActivity;
    }
}

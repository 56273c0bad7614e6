/*
 * Receives results for TargetAuthoringActivity. Kind 0 copies a Boolean into the activity's
 * authorTargetsEnabled flag. Any other kind takes a list of target names and shows them as
 * dropdown suggestions under the target name field.
 */
package app.callbacks;

import rx.functions.Action1;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.telvodor.android.R;
import com.telvodor.android.activities.TargetAuthoringActivity;


import java.util.List;

public final class TargetAuthoringCallback<T> implements Action1<T> {
    public final TargetAuthoringActivity activity;
    public final int kind;
    @Override
    public final void call(Object obj) {
        int i = this.kind;
        switch (i) {
            case 0: {
                TargetAuthoringActivity activity = this.activity;
                Boolean bool = (Boolean) obj;
                // Unboxing throws on a null Boolean, so the emitted value must be non-null.
                activity.authorTargetsEnabled = bool.booleanValue();
                return;
            }
            default: {
                TargetAuthoringActivity activity = this.activity;
                List<String> targetNames = (List) obj;
                // Nothing is changed once the activity is finishing or destroyed, and an empty
                // list leaves the current suggestions as they are.
                if (!activity.isFinishing() && !activity.isDestroyed() && !targetNames.isEmpty()) {
                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) activity.findViewById(R.id.target_name);
                    ArrayAdapter adapter = (ArrayAdapter) (autoCompleteTextView == null ? null : autoCompleteTextView.getAdapter());
                    // With no adapter yet, a new dropdown adapter is built from the list; later
                    // lists replace its contents in place, so the field keeps one adapter.
                    if (adapter == null) {
                        ((AutoCompleteTextView) activity.findViewById(R.id.target_name)).setAdapter(new ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, targetNames));
                    } else {
                        adapter.clear();
                        adapter.addAll(targetNames);
                        adapter.notifyDataSetChanged();
                    }
                    ((AutoCompleteTextView) activity.findViewById(R.id.target_name)).showDropDown();
                    return;
                }
                return;
            }
        }
    }

    public TargetAuthoringCallback(TargetAuthoringActivity targetAuthoringActivity, int i) {
        this.kind = i;
        this.activity = targetAuthoringActivity;
    }
}

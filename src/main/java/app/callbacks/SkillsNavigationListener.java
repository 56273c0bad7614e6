/*
 * Click listener for the skills screen: mode 0 runs SkillsActivity's back handling, and any other
 * mode opens AddSkillsActivity on top of it.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.telvodor.android.activities.AddSkillsActivity;
import com.telvodor.android.activities.SkillsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SkillsNavigationListener implements View.OnClickListener {
    public final SkillsActivity activity;
    public final int mode;

    public SkillsNavigationListener(SkillsActivity skillsActivity, int mode) {
        this.mode = mode;
        this.activity = skillsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ComponentActivity componentActivity = this.activity;
                Intrinsics.checkNotNullParameter(componentActivity, "this$0");
                // onBackPressed applies the activity's normal back handling, which by default
                // finishes the screen.
                componentActivity.onBackPressed();
                return;
            default:
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // SkillsActivity is not finished, so returning from AddSkillsActivity lands back
                // on it.
                activity.startActivity(new Intent(activity, AddSkillsActivity.class));
                return;
        }
    }
}

/*
 * Reloads the skills list on the captured activity whenever the observed event fires, provided
 * that activity is a SkillsActivity. The value passed to call is not read.
 */
package app.browse.adapters;

import app.callbacks.BaseTelvodorActivity;
import rx.functions.Action1;

import com.telvodor.android.activities.SkillsActivity;

public final class SkillsRefreshConsumer implements Action1 {
    public final int actionId;
    public final BaseTelvodorActivity activity;

    @Override
    public final void call(Object obj) {
        // Both actionId branches do the same thing, and for any other activity type the call is
        // ignored.
        switch (actionId) {
            case 0: {
                BaseTelvodorActivity activity = this.activity;
                if (activity instanceof SkillsActivity) {
                    ((SkillsActivity) activity).loadSkills();
                }
                return;
            }
            default: {
                BaseTelvodorActivity activity = this.activity;
                if (activity instanceof SkillsActivity) {
                    ((SkillsActivity) activity).loadSkills();
                }
                return;
            }
        }
    }

    public SkillsRefreshConsumer(BaseTelvodorActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }
}

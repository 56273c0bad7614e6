package app.browse.adapters;

import app.callbacks.BaseTelvodorActivity;
import app.functional.Consumer;

import com.telvodor.android.activities.SkillsActivity;

/**
 * Reloads skills when the host activity is a SkillsActivity, for either action id. The received
 * value is ignored.
 */
public final class SkillsRefreshConsumer implements Consumer {
    public final int actionId;
    public final BaseTelvodorActivity activity;

    @Override
    public final void accept(Object obj) {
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

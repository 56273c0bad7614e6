package constraints;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.NetworkType;
import app.work.constraints.ConstraintsState;
import app.work.executor.TaskExecutor;
import app.work.logging.LogTagFactory;
import app.work.model.WorkSpec;
import app.work.trackers.NetworkStateTracker;
import app.work.trackers.Trackers;

/**
 * A {@link ConstraintController} for networks that are metered, determines
 * whether a {@link WorkSpec} should, or should not, be scheduled based on its metered
 * constraint.
 */
public class NetworkMeteredController extends ConstraintController {

    private static final String TAG = LogTagFactory.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super((NetworkStateTracker) Trackers.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean matchesConstraint(@NonNull WorkSpec workSpec) {
        // Only work that requires a METERED network is tracked by this controller.
        return workSpec.constraints.a == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(@NonNull Object value) {
        ConstraintsState state = (ConstraintsState) value;
        // Met only when connected and metered; an unmetered connection holds back work that asks
        // for a metered one.
        return !(state.isConnected && state.isMetered);
    }
}

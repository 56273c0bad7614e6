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
 * A {@link ConstraintController} for networks that are not roaming, determines
 * whether a {@link WorkSpec} should, or should not, be scheduled based on its not roaming
 * constraint.
 */
public class NetworkNotRoamingController extends ConstraintController {

    private static final String TAG = LogTagFactory.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super((NetworkStateTracker) Trackers.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean matchesConstraint(@NonNull WorkSpec workSpec) {
        // Only work that requires a NOT_ROAMING network is tracked by this controller.
        return workSpec.constraints.a == NetworkType.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(@NonNull Object value) {
        ConstraintsState state = (ConstraintsState) value;
        // Met only when connected and not roaming; with no connection the constraint counts as
        // unmet even though there is no roaming.
        return !(state.isConnected && state.isNotRoaming);
    }
}

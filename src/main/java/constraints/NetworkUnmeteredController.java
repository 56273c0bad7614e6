/*
 * Decides whether work that needs an unmetered network may run, based on the ConstraintsState from
 * the shared network state tracker.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.NetworkType;
import app.work.constraints.ConstraintsState;
import app.work.executor.TaskExecutor;
import app.work.model.WorkSpec;
import app.work.trackers.NetworkStateTracker;
import app.work.trackers.Trackers;

/**
 * A {@link ConstraintController} for networks that are unmetered, determines
 * whether a {@link WorkSpec} should, or should not, be scheduled based its unmetered
 * constraint.
 */

public class NetworkUnmeteredController extends ConstraintController {

    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super((NetworkStateTracker) Trackers.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean matchesConstraint(@NonNull WorkSpec workSpec) {
        NetworkType requiredNetworkType = workSpec.constraints.a;
        // TEMPORARILY_UNMETERED counts only on API 30 and above; on older versions this controller
        // does not track such work.
        return requiredNetworkType == NetworkType.UNMETERED
                || (
                Build.VERSION.SDK_INT >= 30 && requiredNetworkType == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    public boolean isConstrained(@NonNull Object value) {
        ConstraintsState state = (ConstraintsState) value;
        // A state blocks the work when there is no connection or the network is metered: connected
        // and metered gives true, connected and unmetered gives false.
        return !state.isConnected || state.isMetered;
    }
}

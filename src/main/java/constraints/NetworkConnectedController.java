package constraints;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.NetworkType;
import app.work.constraints.ConstraintsState;
import app.work.executor.TaskExecutor;
import app.work.model.WorkSpec;
import app.work.trackers.NetworkStateTracker;
import app.work.trackers.Trackers;

/**
 * A {@link ConstraintController} for networks that are connected to the internet, determines
 * whether a {@link WorkSpec} should, or should not, be scheduled based on its internet connectivity
 * constraints.
 */

public class NetworkConnectedController extends ConstraintController {

    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super((NetworkStateTracker) Trackers.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean matchesConstraint(@NonNull WorkSpec workSpec) {
        // Only work that requires a CONNECTED network is tracked by this controller.
        return workSpec.constraints.a == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(@NonNull Object value) {
        ConstraintsState state = (ConstraintsState) value;
        // Met only when the network is both connected and validated; a connection that is not
        // validated still holds the work back.
        return !state.isConnected || !state.isValidated;
    }
}

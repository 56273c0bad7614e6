package constraints;

import android.content.Context;

import androidx.annotation.NonNull;
import app.work.executor.TaskExecutor;
import app.work.model.WorkSpec;
import app.work.trackers.BatteryNotLowTracker;
import app.work.trackers.Trackers;

/**
 * A {@link ConstraintController} for battery status, that determines whether a {@link WorkSpec}
 * should be scheduled based on whether it requires the battery not to be low.
 */
public class BatteryNotLowController extends ConstraintController {

    public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
        super((BatteryNotLowTracker) Trackers.getInstance(context, taskExecutor).batteryNotLowTracker);
    }

    @Override
    public boolean matchesConstraint(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.e;
    }

    @Override
    public boolean isConstrained(@NonNull Object value) {
        // The value is unboxed as a Boolean, and false means constrained. A null value throws
        // NullPointerException on unboxing.
        return !(Boolean) value;
    }
}

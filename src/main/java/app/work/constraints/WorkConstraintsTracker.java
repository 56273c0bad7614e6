/*
 * Decides whether scheduled work is held back by device conditions, using seven controllers for
 * charging, storage, battery level and four network states. replaceWorkSpecs detaches this
 * tracker, gives every controller the new spec list, then reattaches it. isWorkConstrained asks
 * the controllers about one id, and reset clears their lists.
 */
package app.work.constraints;

import android.content.Context;

import executor.TaskExecutor;
import logging.LogTagFactory;
import work.WorkSpec;

import constraints.BatteryNotLowController;
import constraints.ConstraintController;
import constraints.NetworkConnectedController;
import constraints.NetworkMeteredController;
import constraints.NetworkNotRoamingController;
import constraints.NetworkUnmeteredController;
import constraints.BatteryChargingController;
import constraints.StorageNotLowController;

public class WorkConstraintsTracker implements ConstraintController.ConstraintListener {

    /**
     * Tag for the debug line logged when a controller holds back a work id.
     */
    public static final String TAG = LogTagFactory.createTag("WorkConstraintsTracker");

    public final ConstraintsCallback listener;
    public final ConstraintController[] controllers;
    public final Object lock;

    public WorkConstraintsTracker(
            Context context,
            TaskExecutor taskExecutor,
            ConstraintsCallback listener) {

        // The controllers stay in a field, so they receive the application context rather than
        // whatever context was passed in.
        Context appContext = context.getApplicationContext();
        this.listener = listener;
        // Array order decides which controller isWorkConstrained checks first, and that controller
        // is the one its log names.
        this.controllers = new ConstraintController[] {
                new BatteryChargingController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor),
                new BatteryNotLowController(appContext, taskExecutor),
                new NetworkConnectedController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor)
        };
        // All three methods synchronize on this one object, so a query, a replacement and a reset
        // never overlap.
        this.lock = new Object();
    }

    // Returns false as soon as one controller constrains the given work, true otherwise.
    public boolean isWorkConstrained(String workSpecId) {
        synchronized (lock) {
            for (ConstraintController controller : controllers) {
                // A controller with no state yet is skipped, and a constrained controller blocks
                // only ids in its own workSpecIds.
                if (controller.state != null && controller.isConstrained(controller.state)
                        && controller.workSpecIds.contains(workSpecId)) {
                    LogTagFactory.get().debug(TAG, String.format("Work %s constrained by %s", workSpecId, controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    public void replaceWorkSpecs(Iterable<WorkSpec> workSpecs) {
        synchronized (lock) {
            // The first pass detaches each attached controller, passing null and its current state
            // to notifyListener, before any spec list changes.
            for (ConstraintController controller : controllers) {
                if (controller.listener != null) {
                    controller.listener = null;
                    controller.notifyListener(null, controller.state);
                }
            }
            for (ConstraintController controller : controllers) {
                controller.replaceWorkSpecs(workSpecs);
            }
            for (ConstraintController controller : controllers) {
                // Once the new specs are in place, every controller not already attached gets this
                // tracker back, along with a notifyListener call carrying its current state.
                if (controller.listener != this) {
                    controller.listener = this;
                    controller.notifyListener(this, controller.state);
                }
            }
        }
    }

    public void reset() {
        synchronized (lock) {
            for (ConstraintController controller : controllers) {
                // Controllers whose list is already empty are left alone; the rest are emptied and
                // removed from their tracker.
                if (!controller.workSpecIds.isEmpty()) {
                    controller.workSpecIds.clear();
                    controller.tracker.remove(controller);
                }
            }
        }
    }
}

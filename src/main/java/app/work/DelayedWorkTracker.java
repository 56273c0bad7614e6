/*
 * Holds what delayed work needs: a TaskScheduler, a Clock and a HashMap from string keys to
 * pending Runnables, with a log tag built once for the class.
 */
package app.work;

import java.util.HashMap;
import java.util.Map;

import app.scheduling.Clock;
import app.worklog.LogTagFactory;

public class DelayedWorkTracker {

    public static final String TAG = LogTagFactory.createTag("DelayedWorkTracker");
    public final TaskScheduler workScheduler;
    public final Clock clock;
    public final Map<String, Runnable> pendingTasks = new HashMap<>();

    public DelayedWorkTracker(TaskScheduler workScheduler, Clock clock) {
        this.workScheduler = workScheduler;
        this.clock = clock;
    }
}

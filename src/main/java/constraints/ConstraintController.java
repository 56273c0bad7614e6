package constraints;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.work.constraints.ConstraintsChangedListener;
import app.work.constraints.WorkConstraintsCallback;
import app.work.constraints.WorkConstraintsTracker;
import app.work.logging.LogTagFactory;
import app.work.model.WorkSpec;
import app.work.trackers.ConstraintTracker;

/**
 * Base for one constraint kind. It keeps the ids of the work specs that need this constraint,
 * stays registered with the shared tracker only while at least one id is held, and reports those
 * ids to the listener as met or unmet.
 */
public abstract class ConstraintController<T> implements ConstraintsChangedListener<T> {

	// . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
	// Variables

	/**
	 * Reference to the {@link ConstraintTracker} that is tracking the current constraint.
	 */
	public ConstraintTracker<T> tracker;

	/**
	 * The last state reported by the tracker.
	 */
	public T state;

	/**
	 * The {@link List} of workSpecIds being tracked for the constraint controlled by this class.
	 */
	public final List<String> workSpecIds = new ArrayList<String>();

	/**
	 * An optional listener, if you want to listen to the constraint changes.
	 */
	public ConstraintListener listener;

	// . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
	// Constructor

	/**
	 * Constructor for ConstraintController instance.
	 * @param tracker the {@link ConstraintTracker} for the controller.
     */
	public ConstraintController(@NonNull ConstraintTracker<T> tracker) {
		this.tracker = tracker;
	}

	// . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
	// ConstraintsChangedListener<T> implementation.

	/**
	 * Stores the new state and passes it through to notifyListener.
	 * @param state the new state we're to potentially report to the listener
     */
	@Override
    public void onConstraintChanged(@NonNull T state) {
		// The state is stored before notifying because replaceWorkSpecs re-notifies from
		// this.state, so that call must see the latest value.
		this.state = state;
		notifyListener(this.listener, state);
	}

	// . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
	// Logic

	/**
	 * Replaces the {@link List <WorkSpec>} being tracked by the controller with the supplied list.
	 *
	 * @param workSpecs List of workSpecs to track
	 */
	public void replaceWorkSpecs(@NonNull Iterable<WorkSpec> workSpecs) {

		// Clearing first means an empty or fully non-matching input leaves no ids, which
		// unregisters the controller below.
		workSpecIds.clear();

		for (WorkSpec workSpec : workSpecs) {

			if (matchesConstraint(workSpec)) {
				workSpecIds.add(workSpec.id);
			}
		}

		// start or stop receiving state updates from the tracker
		if (workSpecIds.isEmpty()) {
			// With no ids nothing waits on this constraint, so this controller stops receiving
			// updates.
			tracker.removeListener(this);
		} else {
			ConstraintTracker<T> constraintTracker = tracker;
			// Holding the tracker's lock keeps the add, the size check and the start as one step
			// for every caller that takes the same lock.
			synchronized (constraintTracker.lock) {
				// Only a registration that add reports as new pushes the tracker's state;
				// otherwise the controller keeps its stored state.
				if (constraintTracker.listeners.add(this)) {
					// the first listener starts the tracking
					if (constraintTracker.listeners.size() == 1) {
						// The initial state is read before startTracking, so currentState already
						// holds a value when updates begin.
						constraintTracker.currentState = constraintTracker.getInitialState();
						LogTagFactory.get().debug(ConstraintTracker.TAG,
								String.format("%s: initial state = %s",
										constraintTracker.getClass().getSimpleName(),
										constraintTracker.currentState));
						constraintTracker.startTracking();
					}
					// Every new registration gets the current state at once, not only the first
					// one, since later controllers join a tracker that is already running.
					onConstraintChanged(constraintTracker.currentState);
				}
			}
		}

		// notifyListener with the current state
		notifyListener(this.listener, this.state);
	}

	/**
	 * Notifies the listener of the current `state` for the tracked work spec ids.
	 */
	public final void notifyListener(ConstraintListener listener, @Nullable T state) {

		// With no tracked ids or no listener there is nothing to report.
		if ( // check for invalid state
				workSpecIds.isEmpty() ||
				listener == null) {

			return;

		} else if ( // if constrained, report the constraints as not met
				state == null ||
				isConstrained(state)) {

			// A null state counts as constrained, so every tracked id is reported as not met.
			List<String> ids = workSpecIds;
			// The listener must be a WorkConstraintsTracker; any other ConstraintListener throws
			// ClassCastException here.
			WorkConstraintsTracker constraintsTracker = (WorkConstraintsTracker) listener;
			synchronized (constraintsTracker.lock) {
				WorkConstraintsCallback callback = constraintsTracker.callback;
				if (callback != null) {
					callback.onAllConstraintsNotMet(ids);
				}
			}

		} else { // otherwise, report the ids whose constraints are all met

			List<String> ids = workSpecIds;
			WorkConstraintsTracker constraintsTracker = (WorkConstraintsTracker) listener;
			synchronized (constraintsTracker.lock) {
				// An id counts as met only if all constraints tracked for it pass, not just this
				// one; an empty metIds list is still sent.
				ArrayList<String> metIds = new ArrayList<>();
				for (String id : ids) {
					if (constraintsTracker.areAllConstraintsMet(id)) {
						LogTagFactory.get().debug(WorkConstraintsTracker.TAG,
								String.format("Constraints met for %s", id));
						metIds.add(id);
					}
				}
				WorkConstraintsCallback callback = constraintsTracker.callback;
				if (callback != null) {
					callback.onAllConstraintsMet(metIds);
				}
			}

		}
	}

	/**
	 * Returns `true` if `workSpec` contains a constraint that this controller should listen to.
	 *
	 * @param workSpec to evaluate
	 * @return boolean whether workSpec matches the subject constraint
     */
	public abstract boolean matchesConstraint(@NonNull WorkSpec workSpec);

	/**
	 * Returns `true` if the tracked value violates the constraint.
	 *
	 * @param value the value to test for "constrainedness"
	 * @return boolean whether the provided value is constrained or not
	 */
	public abstract boolean isConstrained(@NonNull T value);

	/**
	 * Receives the constraint state changes for the tracked work spec ids.
	 */
	public interface ConstraintListener {
	}
}

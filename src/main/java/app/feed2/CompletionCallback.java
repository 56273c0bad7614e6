/*
 * One callback type whose behaviour is fixed by the integer kind given at construction. Every kind
 * runs onDone when it is non-null. Kinds 0 and 2 first log the emitted Throwable as a warning with
 * their own message. Kind 1 expects a ResponseBody, and every other kind expects a Throwable.
 */
package app.feed2;

import timber.log.Timber;
import rx.functions.Action1;
public final class CompletionCallback<T> implements Action1<T> {

	public final Runnable onDone;
	public final int kind;

	public CompletionCallback(Runnable onDone, int callbackType) {
		// Each branch stores the same runnable and ends with kind equal to callbackType, so any
		// integer is accepted.
		switch (callbackType) {
			case 2:
				this.onDone = onDone;
				kind = 2;
				break;
			case 1:
				this.onDone = onDone;
				kind = 1;
				break;
			case 3:
				this.onDone = onDone;
				kind = 3;
				break;
			default:
				this.onDone = onDone;
				kind = callbackType;
				break;
		}
	}

	@Override
	public final void call(T p1) {
		switch (kind) {
			case 0: {
				Runnable runnable = onDone;
				// The cast requires p1 to be a Throwable or null; any other value throws
				// ClassCastException before onDone can run.
				Throwable error = (Throwable)p1;

				Object[] objArr = new Object[0];
				Timber.w(error, "Error getting takeaways", objArr);
				if (runnable != null) {
					runnable.run();
				}
				break;
			}
			case 1: {
				Runnable runnable = onDone;
				okhttp3.ResponseBody response = (okhttp3.ResponseBody)p1;
				if (runnable != null) {
					runnable.run();
				}
				break;
			}
			case 2: {
				Runnable runnable = onDone;
				Throwable error = (Throwable)p1;

				Object[] objArr = new Object[0];
				Timber.w(error, "Error flagging as inappropriate", objArr);
				if (runnable != null) {
					runnable.run();
				}
				break;
			}
			case 3: {
				Runnable runnable = onDone;
				Throwable error = (Throwable)p1;

				if (runnable != null) {
					runnable.run();
				}
				break;
			}
			default: {
				Runnable runnable = onDone;
				Throwable error = (Throwable)p1;

				if (runnable != null) {
					runnable.run();
				}
			}
		}
	}
}

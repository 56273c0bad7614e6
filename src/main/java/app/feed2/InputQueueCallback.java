/*
 * One callback type whose behaviour is fixed by the integer kind given at construction, all acting
 * on a captured Input. Kinds 0 and 1 log a failure to remove the input from, or add it to, the
 * queue, naming its title. Kind 2 posts an assigned-learning event when the input is assigned or
 * required learning. Any other kind takes a Comments value, makes it the input's only comment
 * group, saves the input and posts a sticky comments event.
 */
package app.feed2;

import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import rx.functions.Action1;
import com.telvodor.android.model.Comments;
import com.telvodor.android.model.Input;
import app.events.AssignedLearningUpdatedEvent;
import app.events.CommentsUpdatedEvent;

public final class InputQueueCallback<T> implements Action1<T> {

	public final Input input;

	public final int kind;

	/**
	 * Each branch stores the same input and ends with kind equal to callbackType, so any integer
	 * is accepted.
	 */
	public InputQueueCallback(Input input, int callbackType) {
		switch (callbackType) {
			case 1:
				this.input = input;
				kind = 1;
				break;
			case 2:
				this.input = input;
				kind = 2;
				break;
			case 3:
				this.input = input;
				kind = 3;
				break;
			default:
				this.input = input;
				kind = callbackType;
				break;
		}
	}

	@Override
	public final void call(T p1) {
		switch (kind) {
			case 0:
				Input input4 = input;
				Throwable removeError = (Throwable)p1;
				// The check throws when the captured input is null, before the title is read.
				Intrinsics.checkNotNullParameter(input4, "$input");
				Timber.e("Error removing " + input4.getTitle() + " from queue");
				break;
			case 1:
				Input input2 = input;
				Throwable addError = (Throwable)p1;
				Intrinsics.checkNotNullParameter(input2, "$input");
				Timber.e("Error adding " + input2.getTitle() + " to queue");
				break;
			case 2:
				Input input1 = input;
				Input output = (Input)p1;
				Intrinsics.checkNotNullParameter(input1, "$input");
				// The decision rests on the captured input's flags, not on the emitted value.
				if (input1.isAssignedLearning() || input1.isRequiredLearning()) {
					EventBus.getDefault().post(new AssignedLearningUpdatedEvent());
				}
				break;
			default:
				Input input3 = input;
				Comments comment = (Comments)p1;
				Tracker analytics = TakeawayLikeHelper.analytics;
				// Any comment groups the input already held are replaced by this single group
				// before it is saved.
				input3.setComments(new Comments[]{comment});
				input3.updateDb();
				EventBus.getDefault().postSticky(new CommentsUpdatedEvent());
		}
	}
}

/*
 * Packs one deferred UI or network action into a Runnable. Each constructor stores its activity,
 * fragment or editor in target and fixes kind, and run() casts target back to the matching type
 * before acting on it. Most branches close out a failed or finished load: they show an error
 * dialog, hide a progress indicator, restore controls or finish the screen. Kind 3 asks the server
 * for metadata about a URL taken from the clipboard. Kind 14 writes an edited comment into the
 * local feed, stores it and sends the edit to the server.
 */
package app.dispatch;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import app.callbacks.DialogClickListener;
import app.callbacks.DispatchingCallback;
import app.callbacks.RequestCallbacks;
import app.callbacks.CallbackDispatcher3;
import kotlin.jvm.functions.Function1;
import app.events.RefreshEvent;
import app.feed.InputFeedFragment;
import app.feed.UserProfileFragment;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import errors.ErrorHandler;
import widget.ReplyInput;
import app.feed2.TakeawayCommentsConsumer;
import app.feed2.TakeawayLikeHelper;
import app.ui.ExtensionsKt;

import com.telvodor.android.Api;
import com.telvodor.android.R;
import com.telvodor.android.activities.FlagAsInappropriateActivity;
import com.telvodor.android.activities.MainActivity;
import com.telvodor.android.activities.PathwayLessonsActivity;
import com.telvodor.android.activities.PathwaySectionsActivity;
import com.telvodor.android.activities.PathwaysActivity;
import com.telvodor.android.activities.ShareConfirmActivity;
import com.telvodor.android.activities.TakeawayReplyActivity;
import com.telvodor.android.activities.TargetsActivity;
import com.telvodor.android.activities.TopicsActivity;
import com.telvodor.android.activities.UploadVideoActivity;
import com.telvodor.android.model.Comment;
import com.telvodor.android.model.Comments;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.network.Takeaway;
import com.google.gson.Gson;
import java.io.File;
import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.concurrent.TimedSemaphore;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableRunnable;
import com.segment.analytics.Properties;



public final class DispatchRunnable implements Runnable {

	/**
	 * Values 2 to 14, one per constructor.
	 */
	public final int kind;
	/**
	 * Set together with kind by a single constructor, so the cast run() makes for each kind always
	 * matches the object stored here.
	 */
	public final Object target;

	@Override
	public final void run() {
		// kind selects which deferred action runs against target
		switch (kind) {
			// Library code merged here by the decompiler stands in library-code/app/dispatch/DispatchRunnable.java.txt (block 1).
			case 2: {
				FlagAsInappropriateActivity flagAsInappropriateActivity = (FlagAsInappropriateActivity)target;
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(flagAsInappropriateActivity);
				builder.setMessage(R.string.error_marking_inappropriate);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
				((TextView)flagAsInappropriateActivity.findViewById(R.id.continue_button)).setEnabled(true);
				return;
			}
			case 3: {
				MainActivity mainActivity = (MainActivity)target;
				String getClipboardUrl = ExtensionsKt.getClipboardUrl(mainActivity);
				// When the clipboard holds no URL, no request is made and the branch does nothing.
				if (getClipboardUrl != null) {
					// Both subscription and observation use the io scheduler, so
					// DispatchingCallback runs off the main thread; errors go to the shared
					// throwable logger.
					Api.createApiService()
							.getUrlMetadata(Boolean.TRUE, "article", getClipboardUrl)
							.subscribeOn(Schedulers.io())
							.observeOn(Schedulers.io())
							.subscribe(new DispatchingCallback(getClipboardUrl, (Function1)null), CallbackDispatcher3.throwableLogger);
				}
				return;
			}
			case 4: {
				PathwayLessonsActivity pathwayLessonsActivity = (PathwayLessonsActivity)target;
				new AlertDialog.Builder(pathwayLessonsActivity)
						.setMessage("The pathway failed to load. Please try again later.")
						.setPositiveButton(android.R.string.ok, null)
						.show();
				// The list spinner is hidden after the dialog is shown, so the screen no longer
				// looks like it is loading.
				ExtensionsKt.hide((ProgressBar)pathwayLessonsActivity.findViewById(R.id.simple_list_loading));
				return;
			}
			case 5: {
				PathwaySectionsActivity pathwaySectionsActivity = (PathwaySectionsActivity)target;
				new AlertDialog.Builder(pathwaySectionsActivity)
						.setMessage("The pathway failed to load. Please try again later.")
						.setPositiveButton(android.R.string.ok, null)
						.show();
				ExtensionsKt.hide((ProgressBar)pathwaySectionsActivity.findViewById(R.id.simple_list_loading));
				return;
			}
			case 6: {
				PathwaysActivity pathwaysActivity = (PathwaysActivity)target;
				// A dialog cannot attach to an activity that is finishing or destroyed, so the
				// dialog and the summary are both skipped in that state.
				if (!pathwaysActivity.isFinishing() && !pathwaysActivity.isDestroyed()) {
					new AlertDialog.Builder(pathwaysActivity)
							.setTitle(pathwaysActivity.getString(R.string.pathway_not_found_title))
							.setMessage(pathwaysActivity.getString(R.string.not_found_message))
							.setPositiveButton(pathwaysActivity.getString(R.string.okay), new DialogClickListener(pathwaysActivity))
							.show();
					PathwaysActivity.showSummary(pathwaysActivity);
				}
				return;
			}
			case 7: {
				ShareConfirmActivity shareConfirmActivity = (ShareConfirmActivity)target;
				if (!shareConfirmActivity.isDestroyed() && !shareConfirmActivity.isFinishing()) {
					// -1 is Activity.RESULT_OK; it is set before finish() so the caller receives
					// it.
					shareConfirmActivity.setResult(-1);
					shareConfirmActivity.finish();
				}
				return;
			}
			case 8: {
				TakeawayReplyActivity takeawayReplyActivity = (TakeawayReplyActivity)target;
				takeawayReplyActivity.finish();
				return;
			}
			case 9: {
				TargetsActivity targetsActivity = (TargetsActivity)target;
				if (!targetsActivity.isFinishing() && !targetsActivity.isDestroyed()) {
					new AlertDialog.Builder(targetsActivity)
							.setTitle(targetsActivity.getString(R.string.target_not_found_title))
							.setMessage(targetsActivity.getString(R.string.not_found_message))
							.setPositiveButton(targetsActivity.getString(R.string.okay), new DialogClickListener(targetsActivity))
							.show();
				}
				return;
			}
			case 10: {
				TopicsActivity topicsActivity = (TopicsActivity)target;
				ExtensionsKt.hide(topicsActivity.getTopicLoading());
				ExtensionsKt.show(topicsActivity.getContentView());
				return;
			}
			case 11: {
				UploadVideoActivity uploadVideoActivity = (UploadVideoActivity)target;
				// Shows both toolbar buttons, hides the toolbar spinner and makes the title and
				// description fields focusable again, so the form can be edited.
				ExtensionsKt.show((ImageView)uploadVideoActivity.findViewById(R.id.toolbar_back));
				ExtensionsKt.show((ImageView)uploadVideoActivity.findViewById(R.id.toolbar_done));
				ExtensionsKt.hide((ProgressBar)uploadVideoActivity.findViewById(R.id.toolbar_progress));
				((EditText)uploadVideoActivity.findViewById(R.id.video_title)).setFocusable(true);
				((EditText)uploadVideoActivity.findViewById(R.id.video_description)).setFocusable(true);
				return;
			}
			case 12: {
				InputFeedFragment inputFeedFragment = (InputFeedFragment)target;
				// Only this flag is reset; no view is touched.
				inputFeedFragment.takeawayBlocked = false;
				return;
			}
			case 13: {
				UserProfileFragment profileOtherFragment = (UserProfileFragment)target;
				profileOtherFragment.loadUser();
				return;
			}
			case 14: {
				// Library code merged here by the decompiler stands in library-code/app/dispatch/DispatchRunnable.java.txt (block 2).
				ReplyInput takeawayEditor = (ReplyInput)target;
				final Comment editedComment = takeawayEditor.comment;
				final Input input = takeawayEditor.input;
				final Runnable instance = ErrorHandler.INSTANCE;
				final Properties properties = new Properties();
				// The input id, converted to a string, is sent as the event's category.
				properties.put("category", (Object)String.valueOf(input.getInputId()));
				TakeawayLikeHelper.analytics.sendEvent("Takeaway Edited", properties);
				final Api.ApiService createApiService = Api.createApiService();
				// Serialized before the loop below changes any comment text, so json keeps the
				// comments as they were; it is passed with input to the error consumer.
				final String json = new Gson().toJson((Object)input.getComments());
				// Only the first Comments group is searched. With no groups, or with an empty
				// feed, nothing changes locally and updateDb is not called.
				if (input.getComments() != null && input.getComments().length > 0) {
					final Comments comments = input.getComments()[0];
					if (comments.getFeed() != null && comments.getFeed().length > 0) {
						feedLoop:
						for (int i = 0; i < comments.getFeed().length; ++i) {
							final Comment comment = comments.getFeed()[i];
							// editedComment must have a non-null id, because equals is called on
							// it for every comment and reply checked.
							if (editedComment.getId().equals(comment.getId())) {
								comment.setComment(editedComment.getComment(null).toString());
								break;
							}
							if (comment.getReplies() != null && comment.getReplies().length > 0) {
								for (int j = 0; j < comment.getReplies().length; ++j) {
									final Comment reply = comment.getReplies()[j];
									if (editedComment.getId().equals(reply.getId())) {
										reply.setComment(editedComment.getComment(null).toString());
										break feedLoop;
									}
								}
							}
						}
						// Runs once the search ends, whether or not an id matched.
						input.updateDb();
					}
				}
				// The request body carries the new text together with the input's type and id.
				final Takeaway takeaway = new Takeaway();
				takeaway.setComment(editedComment.getComment(null).toString());
				takeaway.setItemType(input.getInputType());
				takeaway.setReferenceId(input.getInputId());
				// The server update is sent whether or not a local comment was changed. The id is
				// narrowed with intValue().
			// Library code merged here by the decompiler stands in library-code/app/dispatch/DispatchRunnable.java.txt (block 3).
				createApiService.updateComment(takeaway, editedComment.getId().intValue()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
						// The feeds reload once the server holds the edit, so their answers carry it.
						.doOnNext(new Action1<Object>() {
							@Override
							public void call(Object response) {
								EventBus.getDefault().post(new RefreshEvent());
							}
						})
						.subscribe(RequestCallbacks.SERVICE_RESPONSE_IGNORED, new TakeawayCommentsConsumer(input, json, instance, 1));
				return;
			}
		}
	}

	/**
	 * Each constructor pairs one target type with one fixed kind, and the casts in run() depend on
	 * that pairing.
	 */
	public DispatchRunnable(FlagAsInappropriateActivity target) {
		this.target = target;
		kind = 2;
	}

	public DispatchRunnable(MainActivity target) {
		this.target = target;
		kind = 3;
	}

	public DispatchRunnable(PathwayLessonsActivity target) {
		this.target = target;
		kind = 4;
	}

	public DispatchRunnable(PathwaySectionsActivity target) {
		this.target = target;
		kind = 5;
	}

	public DispatchRunnable(PathwaysActivity target) {
		this.target = target;
		kind = 6;
	}

	public DispatchRunnable(ShareConfirmActivity target) {
		this.target = target;
		kind = 7;
	}

	public DispatchRunnable(TakeawayReplyActivity target) {
		this.target = target;
		kind = 8;
	}

	public DispatchRunnable(TargetsActivity target) {
		this.target = target;
		kind = 9;
	}

	public DispatchRunnable(TopicsActivity target) {
		this.target = target;
		kind = 10;
	}

	public DispatchRunnable(UploadVideoActivity target) {
		this.target = target;
		kind = 11;
	}

	// Library code merged here by the decompiler stands in library-code/app/dispatch/DispatchRunnable.java.txt (block 4).
	public DispatchRunnable(InputFeedFragment target) {
		this.target = target;
		kind = 12;
	}

	public DispatchRunnable(UserProfileFragment target) {
		this.target = target;
		kind = 13;
	}

	public DispatchRunnable(ReplyInput target) {
		this.target = target;
		kind = 14;
	}
	// Library code merged here by the decompiler stands in library-code/app/dispatch/DispatchRunnable.java.txt (block 5).
}

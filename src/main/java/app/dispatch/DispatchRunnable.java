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



/**
 * Runs one deferred action chosen by kind against target. Each constructor pairs a parameter type
 * with one kind, and both fields are final, so the cast in run() always matches. A new target type
 * needs its own constructor and an unused kind number.
 */
public final class DispatchRunnable implements Runnable {

	/**
	 * Values 2 to 14, one per constructor.
	 */
	public final int kind;
	public final Object target;

	@Override
	public final void run() {
		// kind selects which deferred action runs against target
		switch (kind) {
			/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
			case 0: {
				ScreenViewModel screenViewModel = (ScreenViewModel)target;
				screenViewModel.post(new StateEvent.Update(null, 1));
				return;
			}
			case 1: {
				CrashDirectoryReader crashDirectoryReader = (CrashDirectoryReader)target;
				// If the directory is missing, nothing is read and finishReading is never called.
				if (crashDirectoryReader.directory.exists()) {
					try {
						File[] files = crashDirectoryReader.directory.listFiles();
						// listFiles returns null when the path is not a directory or cannot be
						// listed, so the loop is skipped.
						if (files != null) {
							for (final File file : files) {
								final String name = file.getName();
								if (name != null) {
									// Only these four names are read. Any other file in the
									// directory is ignored, and a field whose file is absent keeps
									// its prior value.
									switch (name) {
										case "crash_log": {
											crashDirectoryReader.crashLog = FileUtils.readText(file, null, 1);
											break;
										}
										case "network_information": {
											crashDirectoryReader.networkInformation = FileUtils.readText(file, null, 1);
											break;
										}
										case "last_view_event": {
											crashDirectoryReader.lastViewEvent = FileUtils.readText(file, null, 1);
											break;
										}
										case "user_information": {
											crashDirectoryReader.userInformation = FileUtils.readText(file, null, 1);
											break;
										}
									}
								}
							}
						}
					} catch (SecurityException e) {
						// Only SecurityException is caught. Other exceptions propagate, but
						// finishReading still runs in the finally block.
						InternalLogger.log$default(crashDirectoryReader.tag, "Error while trying to read the NDK crash directory", e, null, 4);
					} finally {
						crashDirectoryReader.finishReading();
					}
				}

				return;
			}
			*/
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
				// Null when the clipboard holds no URL, and then no request is sent.
				if (getClipboardUrl != null) {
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
				// The dialog is only built while the activity is alive. Showing a window for a
				// finishing or destroyed activity fails in Android.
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
					// -1 is Activity.RESULT_OK.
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
				ExtensionsKt.show((ImageView)uploadVideoActivity.findViewById(R.id.toolbar_back));
				ExtensionsKt.show((ImageView)uploadVideoActivity.findViewById(R.id.toolbar_done));
				ExtensionsKt.hide((ProgressBar)uploadVideoActivity.findViewById(R.id.toolbar_progress));
				((EditText)uploadVideoActivity.findViewById(R.id.video_title)).setFocusable(true);
				((EditText)uploadVideoActivity.findViewById(R.id.video_description)).setFocusable(true);
				return;
			}
			case 12: {
				InputFeedFragment inputFeedFragment = (InputFeedFragment)target;
				inputFeedFragment.takeawayBlocked = false;
				return;
			}
			case 13: {
				UserProfileFragment profileOtherFragment = (UserProfileFragment)target;
				profileOtherFragment.loadUser();
				return;
			}
			case 14: {
				/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
				TakeawayEditor takeawayEditor = (TakeawayEditor)target;
				final Comment editedComment = takeawayEditor.comment;
				final Input input = takeawayEditor.input;
				final CommentStore instance = CommentStore.INSTANCE;
				*/
				ReplyInput takeawayEditor = (ReplyInput)target;
				final Comment editedComment = takeawayEditor.comment;
				final Input input = takeawayEditor.input;
				final Runnable instance = ErrorHandler.INSTANCE;
				final Properties properties = new Properties();
				properties.put("category", (Object)String.valueOf(input.getInputId()));
				TakeawayLikeHelper.analytics.sendEvent("Takeaway Edited", properties);
				final Api.ApiService createApiService = Api.createApiService();
				// This snapshot is taken before the in-place edit below, so it holds the comments
				// as they were before the change.
				final String json = new Gson().toJson((Object)input.getComments());
				// Only the first Comments group is searched.
				if (input.getComments() != null && input.getComments().length > 0) {
					final Comments comments = input.getComments()[0];
					if (comments.getFeed() != null && comments.getFeed().length > 0) {
						feedLoop:
						for (int i = 0; i < comments.getFeed().length; ++i) {
							final Comment comment = comments.getFeed()[i];
							// editedComment.getId() must not be null. A top-level match stops the
							// search, and the first match wins.
							if (editedComment.getId().equals(comment.getId())) {
								comment.setComment(editedComment.getComment(null).toString());
								break;
							}
							if (comment.getReplies() != null && comment.getReplies().length > 0) {
								for (int j = 0; j < comment.getReplies().length; ++j) {
									final Comment reply = comment.getReplies()[j];
									if (editedComment.getId().equals(reply.getId())) {
										reply.setComment(editedComment.getComment(null).toString());
										// The labelled break leaves both loops as soon as a reply
										// matches.
										break feedLoop;
									}
								}
							}
						}
						// Runs whenever the feed is non-empty, even if no id matched.
						input.updateDb();
						EventBus.getDefault().post(new RefreshEvent());
					}
				}
				final Takeaway takeaway = new Takeaway();
				takeaway.setComment(editedComment.getComment(null).toString());
				takeaway.setItemType(input.getInputType());
				takeaway.setReferenceId(input.getInputId());
				// The server update is sent whether or not a local comment was changed. The id is
				// narrowed with intValue().
			/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
			case 15: {
				CallbackRegistry callbackRegistry = (CallbackRegistry)target;
				// Each run appends another dispatcher, so running this twice registers two.
				callbackRegistry.callbacks.add(new CallbackDispatcher(callbackRegistry));
				return;
			}
			case 16: {
				ConnectionMonitor connectionMonitor = (ConnectionMonitor)target;
				connectionMonitor.update(false);
				return;
			}
			case 17: {
				b_2 ldTarget = (b_2)target;
				synchronized (ldTarget) {
					// Holding the target's monitor, it passes field a when the flag m is set and
					// field b otherwise.
					ldTarget.a(r_2.a(ldTarget.c).m ? ldTarget.a : ldTarget.b);
				}
				return;
			}
			case 18:
				h_2.a((h_2)target);
				return;
			case 19: {
				l0_2 taskRunner = (l0_2)target;
				synchronized (taskRunner) {
					// The held runnable runs while the target's monitor is held, so it must not
					// wait on another thread that needs that lock.
					taskRunner.a.run();
				}
				return;
			}
			case 20:
				// Kinds 20 and 22 both run a failable runnable, but through different
				// commons-lang3 types. The cast must match the constructor that was used.
				Functions.run((Functions.FailableRunnable)target);
				return;
			case 21:
				((TimedSemaphore)target).endOfPeriod();
				return;
			default:
				Failable.run((FailableRunnable)target);
			*/
				createApiService.updateComment(takeaway, editedComment.getId().intValue()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
						.subscribe(RequestCallbacks.SERVICE_RESPONSE_IGNORED, new TakeawayCommentsConsumer(input, json, instance, 1));
				return;
			}
		}
	}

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

	/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
	public DispatchRunnable(b_2 target) {
		this.target = target;
		kind = 17;
	}

	public DispatchRunnable(h_2 target) {
		this.target = target;
		kind = 18;
	}

	public DispatchRunnable(l0_2 target) {
		this.target = target;
		kind = 19;
	}

	public DispatchRunnable(ScreenViewModel target) {
		this.target = target;
		kind = 0;
	}

	public DispatchRunnable(Functions.FailableRunnable target) {
		this.target = target;
		kind = 20;
	}

	public DispatchRunnable(TimedSemaphore target) {
		this.target = target;
		kind = 21;
	}

	public DispatchRunnable(FailableRunnable target) {
		this.target = target;
		kind = 22;
	}

	public DispatchRunnable(CrashDirectoryReader target) {
		this.target = target;
		kind = 1;
	}

	*/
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
	/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.

	public DispatchRunnable(ConnectionMonitor target) {
		this.target = target;
		kind = 16;
	}
	*/
}

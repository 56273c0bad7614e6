package app.dispatch2;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.callbacks.BaseTelvodorActivity;
import app.feed2.CompletionCallback;
import app.feed2.ContentTask;
import app.ui.ExtensionsKt;
import app.ui.PathwayVisibilityOptions;
import app.feed2.TakeawayLikeHelper;
import widget.ReplyInput;

import com.telvodor.android.Api;
import com.telvodor.android.R;
import com.telvodor.android.activities.TargetAuthoringActivity;
import com.telvodor.android.activities.TopicsActivity;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.SelectableTitle;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.User;
import com.telvodor.android.model.network.Takeaway;
import com.telvodor.android.views.TagCloud;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import rx.schedulers.Schedulers;

import com.segment.analytics.Properties;

/**
 * One Runnable carries several unrelated tasks. The constructor fixes kind, and run picks its
 * branch from it. What receiver, argument and extra hold depends on kind, so each branch casts
 * them back to its own types.
 */
public final class DispatchRunnable implements Runnable {
	public final int kind;
	public final Object receiver;
	public final Object argument;
	public final Object extra;

	@Override
	public final void run() {
		// A kind outside 1 to 4 falls through the switch and does nothing.
		switch (this.kind) {
			/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
			case 0:
				// Reports a pending native crash at most once. The four keys select the crash,
				// session, user and view. All four are cleared at the end, even when nothing was
				// found, so a later run cannot report the same crash again.
				NdkCrashReporter ndkCrashReporter = (NdkCrashReporter) this.receiver;
				FeatureWriter logWriter = (FeatureWriter) this.argument;
				FeatureWriter rumWriter = (FeatureWriter) this.extra;

                Intrinsics.checkNotNullParameter(ndkCrashReporter, "this$0");
                Intrinsics.checkNotNullParameter(logWriter, "$logWriter");
                Intrinsics.checkNotNullParameter(rumWriter, "$rumWriter");

                String sessionKey = ndkCrashReporter.sessionKey;
                String userKey = ndkCrashReporter.userKey;
                String crashKey = ndkCrashReporter.crashKey;
                String errorKey = ndkCrashReporter.errorKey;
                // With no crash key, or no crash stored under it, nothing is written to either
                // writer.
                if (crashKey != null) {
                    NativeCrash crash = ndkCrashReporter.crashes.get(crashKey);
                    Object session = sessionKey == null ? null : ndkCrashReporter.sessions.get(sessionKey);
                    // Only a RumSession value is used. Any other value under the session key
                    // counts as no session.
                    RumSession actualSession = session instanceof RumSession ? (RumSession) session : null;
                    UserInfo user = userKey == null ? null : ndkCrashReporter.userInfos.get(userKey);
                    ViewInfo view = errorKey == null ? null : ndkCrashReporter.viewInfos.get(errorKey);

                    if (crash != null) {
                        String message = String.format(Locale.US, "NDK crash detected with signal: %s", Arrays.copyOf(new Object[]{crash.signal}, 1));
                        Intrinsics.checkNotNullExpressionValue(message, "java.lang.String.format(locale, this, *args)");
                        Map attrs;
                        // Without a session, the log only carries the stack. With one, it also
                        // carries the session, application and view ids.
                        if (actualSession == null) {
                            attrs = SingletonMaps.singletonMap(new Pair<>(
                                    "error.stack", crash.stack));
                        } else {
                            attrs = MapsKt.mapOf(new Pair<>(
                                    "session_id", actualSession.sessionInfo.id
                            ), new Pair<>(
                                    "application_id", actualSession.application.id
                            ), new Pair<>(
                                    "view.id", actualSession.view.id
                            ), new Pair<>(
                                    "error.stack", crash.stack
                            ));
                            RumSession.ErrorInfo error = actualSession.error;
                            RumEvent.ErrorDetails errorDetails;
                            // A session with no error info gives an event without error details.
                            if (error == null) {
                                errorDetails = null;
                            } else {
                                // Enums are mapped by name. A constant with no same-named RumEvent
                                // constant makes valueOf throw IllegalArgumentException.
                                RumEvent.ErrorSource source = RumEvent.ErrorSource.valueOf(error.kind.name());
                                Iterable types = error.types;
                                // The list is pre-sized to the source size, or to 10 when that
                                // size is unknown.
                                ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(types, 10));
                                for (RumSession.Type type : (Iterable<RumSession.Type>) types) {
                                    destination.add(RumEvent.Type.valueOf(type.name()));
                                }
                                List types2 = destination;
                                RumSession.Causes causes = error.causes;
                                String type2 = causes == null ? null : causes.type;
                                String message2 = causes == null ? null : causes.message;
                                RumEvent.Causes causes2 = new RumEvent.Causes(type2, message2);
                                errorDetails = new RumEvent.ErrorDetails(source, types2, causes2);
                            }
                            RumSession.Meta meta = actualSession.meta;
                            Map values = meta == null ? null : meta.values;
                            // Missing meta or context values become empty maps, so the event never
                            // carries a null map here.
                            if (values == null) {
                                values = EmptyMap.EMPTY;
                            }
                            RumSession.Context context = actualSession.context;
                            Map values2 = context == null ? null : context.values;
                            if (values2 == null) {
                                values2 = EmptyMap.EMPTY;
                            }
                            // The event time adds the clock reading to the crash timestamp. For
                            // example, now() of 1000 and a crash timestamp of 250 give 1250. The
                            // log report further down uses the crash timestamp alone.
                            long timestamp = ndkCrashReporter.clock.now() + crash.timestamp;
                            RumEvent.ApplicationRef applicationRef = new RumEvent.ApplicationRef(actualSession.application.id);
                            String name = actualSession.name;
                            RumEvent.SessionRef sessionRef = new RumEvent.SessionRef(
                                    actualSession.sessionInfo.id,
                                    RumEvent.SessionType.USER,
                                    null, 4);
                            RumEvent.ViewRef viewRef = new RumEvent.ViewRef(
                                    actualSession.view.id,
                                    actualSession.view.url,
                                    actualSession.view.referrer,
                                    actualSession.view.name,
                                    null, 16);
                            RumEvent.Context context2 = new RumEvent.Context(
                                    (actualSession.context == null ? null : actualSession.context.id),
                                    (actualSession.context == null ? null : actualSession.context.name),
                                    (actualSession.context == null ? null : actualSession.context.email),
                                    values2);

                            rumWriter.write(new RumEvent(
                                    timestamp,
                                    applicationRef,
                                    name,
                                    sessionRef,
                                    viewRef,
                                    context2,
                                    errorDetails,
                                    null,
                                    new RumEvent.Feature(new RumEvent.PlanHolder(RumEvent.Plan.PLAN_1)),
                                    new RumEvent.Features(values),
                                    new RumEvent.ErrorEvent(
                                            null, message, RumEvent.Source.SOURCE, crash.stack, Boolean.TRUE, crash.signal, null, null, RumEvent.Platform.ANDROID, null, 705),
                                    null, 2176));

                            // The session copy is written only while the session is younger than
                            // NdkCrashReporter.WINDOW. Older sessions get the error event but no
                            // updated counters.
                            if (System.currentTimeMillis() - actualSession.startTime < NdkCrashReporter.WINDOW) {
                                RumSession.View viewRumSession = actualSession.view;
                                RumSession.Count activeView = actualSession.view.count;
                                // The view count grows by one, for example 2 to 3. It starts at 1
                                // when the view had none.
                                RumSession.Count count = (activeView == null ? null : new RumSession.Count(activeView.value + 1L));
                                RumSession.Count newCount = count;
                                if (newCount == null) {
                                    newCount = new RumSession.Count(1L);
                                }
                                RumSession.View view2 = RumSession.View.copy(viewRumSession, null, null, null, null, null, null, 0L, null, null, null, null, null, null, null, null, null, null, Boolean.FALSE, null, null, null, newCount, null, null, null, null, null, null, null, null, null, null, 0xFFDDFFFF);

                                RumSession.Crash baseCrashRumSession = actualSession.crash;
                                // The crash count also grows by one, and the crash type is kept.
                                RumSession.Crash status = new RumSession.Crash(baseCrashRumSession.type, (baseCrashRumSession.count + 1L));

                                rumWriter.write(RumSession.copy(actualSession, 0L, null, null, null, view2, null, null, null, status, null, 751));
                            }
                        }
                        // The log report is written whether or not a session was found. The user
                        // and view may each be null when their key was unset.
                        ErrorSourceType tags = ErrorSourceType.NATIVE;
                        long time = crash.timestamp;
                        CrashReportConfig report = CrashReportConfig.create(ndkCrashReporter.config, 9, message, null, attrs, tags, time, null, false, false, user, view, 64);

                        logWriter.write(report);
                    }
                }
                // Cleared on every path through this branch, including when no crash was found.
                ndkCrashReporter.crashKey = null;
                ndkCrashReporter.errorKey = null;
                ndkCrashReporter.sessionKey = null;
                ndkCrashReporter.userKey = null;
                return;
			*/
			case 1:
				BaseTelvodorActivity baseActivity = (BaseTelvodorActivity) this.receiver;
				String title = (String) this.argument;
				String message = (String) this.extra;
				Intrinsics.checkNotNullParameter(baseActivity, "this$0");
				Intrinsics.checkNotNullParameter(title, "$title");
				Intrinsics.checkNotNullParameter(message, "$message");
				// The positive button has no listener, so it only closes the dialog. This branch
				// builds UI, so it must run where the activity's views may be touched.
				new AlertDialog.Builder(baseActivity).setTitle(title).setMessage(message).setPositiveButton(17039370, null).show();
				return;
			case 2:
				Target activityTarget = (Target) this.receiver;
				List privacyList = (List) this.argument;
				TargetAuthoringActivity targetActivity = (TargetAuthoringActivity) this.extra;
				Intrinsics.checkNotNullParameter(activityTarget, "$target");
				Intrinsics.checkNotNullParameter(privacyList, "$privacyChoices");
				Intrinsics.checkNotNullParameter(targetActivity, "this$0");
				// Every existing tag starts selected. The tag count is shown only when the target
				// has a tag list.
				List tagNames = activityTarget.getTagNames();
				if (tagNames != null) {
					Iterable iterable = tagNames;
					Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
					Iterator iterator = iterable.iterator();
					while (iterator.hasNext()) {
						String tagName = (String) iterator.next();
						SelectableTitle selectableTitle = new SelectableTitle(tagName);
						selectableTitle.setSelected(true);
						collection.add(selectableTitle);
					}
					targetActivity.tags = (List) collection;
					TextView tagsCountView = (TextView) targetActivity.findViewById(R.id.tags_count);
					Intrinsics.checkNotNullExpressionValue(tagsCountView, "tags_count");
					targetActivity.showCount(tagsCountView, tagNames.size());
				}
				// Authors are marked selected in place and then copied into a new list. Adding to
				// or removing from collaborators later leaves the target's own list unchanged.
				List authors = activityTarget.getAuthors();
				if (authors != null) {
					Iterator iterator2 = authors.iterator();
					while (iterator2.hasNext()) {
						User activityTarget2 = (User) iterator2.next();
						activityTarget2.setSelected(true);
					}
					targetActivity.collaborators = (List) new ArrayList(authors);
					TextView collaboratorsCountView = (TextView) targetActivity.findViewById(R.id.collaborators_count);
					Intrinsics.checkNotNullExpressionValue(collaboratorsCountView, "collaborators_count");
					targetActivity.showCount(collaboratorsCountView, targetActivity.collaborators.size());
				}
				int privacyId = activityTarget.getPrivacyId();
				// Privacy ids 1 and 3 swap places in the choice list.
				int privacyId2 = (privacyId != 1 ? (privacyId != 3 ? activityTarget.getPrivacyId() : 1) : 3);
				// An id that is not a position in privacyList cannot be chosen in the spinner. The
				// spinner is then replaced by a read-only label showing the organisation
				// visibility name at that index. Otherwise the spinner selects that index.
				if (privacyId2 >= privacyList.size()) {
					Object selectedOption = PathwayVisibilityOptions.INSTANCE.getOrgVisibilityOptions(targetActivity).get(privacyId2);
					Intrinsics.checkNotNullExpressionValue(selectedOption, "VisibilityChoices.allOrg\u2026is)[selectedPrivacyLevel]");
					String spinnerSelectedName = (String) selectedOption;
					ExtensionsKt.hide((Spinner) targetActivity.findViewById(R.id.visibility_spinner));
					ExtensionsKt.hide((ImageView) targetActivity.findViewById(R.id.visibility_spinner_select));
					ExtensionsKt.show((TextView) targetActivity.findViewById(R.id.visibility_spinner_read_only));
					((TextView) targetActivity.findViewById(R.id.visibility_spinner_read_only)).setText(spinnerSelectedName);
				} else {
					((Spinner) targetActivity.findViewById(R.id.visibility_spinner)).setSelection(privacyId2);
				}
				// The cards are shown and the loader hidden only after every field above has been
				// filled.
				ExtensionsKt.show((CardView) targetActivity.findViewById(R.id.tags_card));
				ExtensionsKt.show((CardView) targetActivity.findViewById(R.id.collaborators_card));
				ExtensionsKt.show((CardView) targetActivity.findViewById(R.id.visibility_card));
				ExtensionsKt.hide((ProgressBar) targetActivity.findViewById(R.id.target_loading));
				return;
			case 3:
				TopicsActivity topicsActivity = (TopicsActivity) this.receiver;
				ArrayList interests = (ArrayList) this.argument;
				ArrayList privacyList2 = (ArrayList) this.extra;
				Intrinsics.checkNotNullParameter(topicsActivity, "this$0");
				Intrinsics.checkNotNullParameter(interests, "$interests");
				// The third value is passed to selectTags without a null check, unlike the other
				// two.
				/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
				PropertyDelegate tagCloudDelegate = topicsActivity.tagCloud;
				((TagCloud) tagCloudDelegate.getValue(topicsActivity, topicsProperties[3])).selectTags(interests, privacyList2);
				// Content is shown and the loading view hidden only after the tags are selected.
				ExtensionsKt.show(topicsActivity.getContentView());
				ExtensionsKt.hide((View) topicsActivity.loadingView.getValue(topicsActivity, topicsProperties[4]));
				*/
				topicsActivity.getTopicCloud().selectTags(interests, privacyList2);
				// Content is shown and the loading view hidden only after the tags are selected.
				ExtensionsKt.show(topicsActivity.getContentView());
				ExtensionsKt.hide(topicsActivity.getTopicLoading());
				return;
			case 4:
				String string = (String) this.receiver;
				ReplyInput takeawayWidget = (ReplyInput) this.argument;
				String tracking = (String) this.extra;
				Intrinsics.checkNotNullParameter(string, "$takeaway");
				Intrinsics.checkNotNullParameter(takeawayWidget, "this$0");
				Intrinsics.checkNotNullParameter(tracking, "$trackingLocation");
				Input input = takeawayWidget.input;
				// No extra step runs when the post fails; ContentTask and CompletionCallback skip a null block.
				Runnable companion3 = null;
				// The analytics event is sent before the post, so it is recorded even if the post
				// then fails.
				Properties properties = new Properties();
				properties.put("Location", tracking);
				TakeawayLikeHelper.analytics.sendEvent("Takeaway Added", properties);
				Api.ApiService api = Api.createApiService();
				Takeaway takeaway = new Takeaway();
				takeaway.setComment(string);
				takeaway.setItemType(input.getInputType());
				takeaway.setReferenceId(input.getInputId());
				// Both the request and its callbacks run on the background scheduler. The
				// ContentTask and CompletionCallback must not touch views directly.
				api.postComment(takeaway).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
						.subscribe(new ContentTask(companion3, input, string, null), new CompletionCallback(companion3, 3));
				/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
				return;
			case 5:
				EventTracker eventTracker = (EventTracker) this.receiver;
				ScreenEvent screenEvent = (ScreenEvent) this.argument;
				EventContext contextHolder = (EventContext) this.extra;
				LogChannel logChannel = EventTracker.logger;
				// A null tracker fails here with NullPointerException before any builder is made.
				Objects.requireNonNull(eventTracker);
                TrackedEvent.Builder onScreen = TrackedEvent.newBuilder();
				// copyOnWrite runs before the field is set on instance. Branches 6 and 7 keep the
				// same order, and a new event type should too.
				onScreen.copyOnWrite();
				TrackedEvent.setScreen(onScreen.instance, screenEvent);
				eventTracker.send(onScreen, contextHolder);
				return;
			case 6:
				EventTracker onView = (EventTracker) this.receiver;
				ViewEvent onViewEvent = (ViewEvent) this.argument;
				EventContext onViewContextHolder = (EventContext) this.extra;
				LogChannel logChannel2 = EventTracker.logger;
				Objects.requireNonNull(onView);
                TrackedEvent.Builder viewBuilder = TrackedEvent.newBuilder();
                viewBuilder.copyOnWrite();
                TrackedEvent.setView(viewBuilder.instance, onViewEvent);
				onView.send(viewBuilder, onViewContextHolder);
				return;
			case 7:
				EventTracker onAction = (EventTracker) this.receiver;
				ActionEvent onActionEvent = (ActionEvent) this.argument;
				EventContext onActionContextHolder = (EventContext) this.extra;
				LogChannel logChannel3 = EventTracker.logger;
				Objects.requireNonNull(onAction);
                TrackedEvent.Builder actionBuilder = TrackedEvent.newBuilder();
                actionBuilder.copyOnWrite();
                TrackedEvent.setAction(actionBuilder.instance, onActionEvent);
				onAction.send(actionBuilder, onActionContextHolder);
				return;
			case 8:
				AccountConsumer accountConsumer = (AccountConsumer) this.receiver;
				String id = (String) this.argument;
				Account account = (Account) this.extra;
				Pattern pattern2 = AccountPatterns.PATTERN;
				// Only forwards the id and account to the consumer.
				accountConsumer.accept(id, account);
				return;
			case 9:
				com.launchdarkly.sdk.android.f_2 manager = (com.launchdarkly.sdk.android.f_2) this.receiver;
				List list = (List) this.argument;
				LDUtil.a_2 completionListener = (LDUtil.a_2) this.extra;
				Objects.requireNonNull(manager);
				// The list is handed on only after the log line. completionListener.b(null) runs
				// last, once the list has been passed.
				z_2.o.a("PUT for user key: %s", manager.f.b());
				((e0_2) ((f0_2) manager.c).d).b(list);
				completionListener.b(null);
				return;
			case 10:
				f0_2 handler = (f0_2) this.receiver;
				String text = (String) this.argument;
				com.launchdarkly.sdk.android.o_2 events = (com.launchdarkly.sdk.android.o_2) this.extra;
				handler.b(text, events);
				return;
			case 11:
				e_2$b_2$a callbackCall = (e_2$b_2$a) this.receiver;
				ApiCallback responseCallback = (ApiCallback) this.argument;
				Throwable e = (Throwable) this.extra;
				// The failure is forwarded as given, with callbackCall.this$0 as the call.
				responseCallback.onFailure(callbackCall.this$0, e);
				return;
			case 12:
				e_2$b_2$a callbackCall2 = (e_2$b_2$a) this.receiver;
				ApiCallback responseCallback2 = (ApiCallback) this.argument;
				ApiResponse api2 = (ApiResponse) this.extra;
				// When callbackCall2.this$0.n.h() is true at run time, the response is dropped.
				// onFailure then gets an IOException with the message "Canceled" in place of
				// onResponse.
				if (callbackCall2.this$0.n.h()) {
					responseCallback2.onFailure(callbackCall2.this$0, new IOException("Canceled"));
				} else {
					responseCallback2.onResponse(callbackCall2.this$0, api2);
				}
				*/
				return;
		}
	}

	/**
	 * Each constructor fixes the kind its branch in run expects. The three EventTracker
	 * constructors share every parameter type except the event class, which alone picks kind 5, 6
	 * or 7.
	 */
	/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
	public DispatchRunnable(com.launchdarkly.sdk.android.f_2 manager, List list, LDUtil.a_2 completionListener) {
		this.kind = 9;
		this.receiver = manager;
		this.argument = list;
		this.extra = completionListener;
	}

	public DispatchRunnable(f0_2 handler, String text, com.launchdarkly.sdk.android.o_2 events) {
		this.kind = 10;
		this.receiver = handler;
		this.argument = text;
		this.extra = events;
	}

	public DispatchRunnable(e_2$b_2$a callbackCall, ApiCallback responseCallback, Throwable e) {
		this.kind = 11;
		this.receiver = callbackCall;
		this.argument = responseCallback;
		this.extra = e;
	}

	public DispatchRunnable(e_2$b_2$a callbackCall, ApiCallback responseCallback, ApiResponse response) {
		this.kind = 12;
		this.receiver = callbackCall;
		this.argument = responseCallback;
		this.extra = response;
	}

	*/
	public DispatchRunnable(TopicsActivity topicsActivity, ArrayList interests, ArrayList selected) {
		this.kind = 3;
		this.receiver = topicsActivity;
		this.argument = interests;
		this.extra = selected;
	}

	public DispatchRunnable(Target target, List privacyChoices, TargetAuthoringActivity activity) {
		this.kind = 2;
		this.receiver = target;
		this.argument = privacyChoices;
		this.extra = activity;
	}

	public DispatchRunnable(String takeaway, ReplyInput widget, String trackingLocation) {
		this.kind = 4;
		this.receiver = takeaway;
		this.argument = widget;
		this.extra = trackingLocation;
	}

	public DispatchRunnable(BaseTelvodorActivity activity, String title, String message) {
		this.kind = 1;
		this.receiver = activity;
		this.argument = title;
		this.extra = message;
	}

	/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
	public DispatchRunnable(NdkCrashReporter reporter, FeatureWriter logWriter, FeatureWriter rumWriter) {
		this.kind = 0;
		this.receiver = reporter;
		this.argument = logWriter;
		this.extra = rumWriter;
	}

	public DispatchRunnable(EventTracker eventTracker, ActionEvent event, EventContext context) {
		this.kind = 7;
		this.receiver = eventTracker;
		this.argument = event;
		this.extra = context;
	}

	public DispatchRunnable(EventTracker eventTracker, ScreenEvent event, EventContext context) {
		this.kind = 5;
		this.receiver = eventTracker;
		this.argument = event;
		this.extra = context;
	}

	public DispatchRunnable(EventTracker eventTracker, ViewEvent event, EventContext context) {
		this.kind = 6;
		this.receiver = eventTracker;
		this.argument = event;
		this.extra = context;
	}

	public DispatchRunnable(AccountConsumer accountConsumer, String id, Account account) {
		this.kind = 8;
		this.receiver = accountConsumer;
		this.argument = id;
		this.extra = account;
	}
	*/
}

/*
 * Packs one of four deferred actions into a Runnable. The constructor fixes a kind and fills three
 * untyped slots, which run casts back by kind. Kind 1 shows an alert dialog. Kind 2 fills the
 * target authoring screen's tags, collaborators and visibility from a loaded Target and then
 * reveals its cards. Kind 3 marks chosen topics in the topic cloud and swaps the loading view for
 * the content. Kind 4 sends an analytics event and posts a takeaway comment; kinds 1 to 3 touch
 * views, so Android requires them to run on the main thread.
 */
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
 * The four public final fields are set only by the constructors and read again on every call to
 * run, so running one instance twice repeats its action.
 */
public final class DispatchRunnable implements Runnable {
	/**
	 * Branch selector from 1 to 4; each constructor sets the kind whose branch casts the slots to
	 * that constructor's parameter types.
	 */
	public final int kind;
	/**
	 * Holds the activity for kinds 1 and 3, the Target for kind 2 and the takeaway text for kind
	 * 4.
	 */
	public final Object receiver;
	/**
	 * Holds the title for kind 1, the privacy choice list for kind 2, the interests for kind 3 and
	 * the ReplyInput widget for kind 4.
	 */
	public final Object argument;
	/**
	 * Holds the message for kind 1, the authoring activity for kind 2, the selected list for kind
	 * 3 and the tracking location for kind 4.
	 */
	public final Object extra;

	@Override
	public final void run() {
		// A kind outside 1 to 4 falls through the switch and does nothing.
		switch (this.kind) {
			// Library code merged here by the decompiler stands in library-code/app/dispatch2/DispatchRunnable.java.txt (block 1).
			case 1:
				BaseTelvodorActivity baseActivity = (BaseTelvodorActivity) this.receiver;
				String title = (String) this.argument;
				String message = (String) this.extra;
				// checkNotNullParameter throws when its value is null, so a null slot stops the
				// branch before any dialog is built.
				Intrinsics.checkNotNullParameter(baseActivity, "this$0");
				Intrinsics.checkNotNullParameter(title, "$title");
				Intrinsics.checkNotNullParameter(message, "$message");
				// The positive button has no listener, so pressing it only dismisses the dialog.
				new AlertDialog.Builder(baseActivity).setTitle(title).setMessage(message).setPositiveButton(17039370, null).show();
				return;
			case 2:
				Target activityTarget = (Target) this.receiver;
				List privacyList = (List) this.argument;
				TargetAuthoringActivity targetActivity = (TargetAuthoringActivity) this.extra;
				Intrinsics.checkNotNullParameter(activityTarget, "$target");
				Intrinsics.checkNotNullParameter(privacyList, "$privacyChoices");
				Intrinsics.checkNotNullParameter(targetActivity, "this$0");
				List tagNames = activityTarget.getTagNames();
				// A null tag or author list skips its whole section, leaving the activity's
				// existing list and count unchanged.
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
					// Each loaded tag becomes a pre-selected SelectableTitle; for example, tags
					// [a, b] give two selected entries and a count of 2.
					targetActivity.tags = (List) collection;
					TextView tagsCountView = (TextView) targetActivity.findViewById(R.id.tags_count);
					Intrinsics.checkNotNullExpressionValue(tagsCountView, "tags_count");
					targetActivity.showCount(tagsCountView, tagNames.size());
				}
				List authors = activityTarget.getAuthors();
				if (authors != null) {
					Iterator iterator2 = authors.iterator();
					while (iterator2.hasNext()) {
						User activityTarget2 = (User) iterator2.next();
						activityTarget2.setSelected(true);
					}
					// Authors are marked selected in place and then copied, so adding or removing
					// collaborators does not change the Target's own author list.
					targetActivity.collaborators = (List) new ArrayList(authors);
					TextView collaboratorsCountView = (TextView) targetActivity.findViewById(R.id.collaborators_count);
					Intrinsics.checkNotNullExpressionValue(collaboratorsCountView, "collaborators_count");
					targetActivity.showCount(collaboratorsCountView, targetActivity.collaborators.size());
				}
				int privacyId = activityTarget.getPrivacyId();
				// Privacy ids 1 and 3 swap places in the choice list.
				int privacyId2 = (privacyId != 1 ? (privacyId != 3 ? activityTarget.getPrivacyId() : 1) : 3);
				// Only the size of privacyList is used. With three choices, id 1 maps to 3, which
				// is out of range, so the spinner is hidden and a read-only label shows the
				// organisation option at index 3; id 0 stays 0 and selects the first spinner
				// entry.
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
				// The cards appear and the loading bar goes away only after every field above is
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
				// Library code merged here by the decompiler stands in library-code/app/dispatch2/DispatchRunnable.java.txt (block 2).
				topicsActivity.getTopicCloud().selectTags(interests, privacyList2);
				// The content view replaces the loading indicator only after the tag cloud has
				// been updated.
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
				// The widget's current input supplies the item type and reference id attached to
				// the posted comment.
				Input input = takeawayWidget.input;
				// No extra step runs when the post fails; ContentTask and CompletionCallback skip a null block.
				Runnable companion3 = null;
				Properties properties = new Properties();
				properties.put("Location", tracking);
				// The event is sent before the request, so it is recorded whether or not the post
				// later succeeds.
				TakeawayLikeHelper.analytics.sendEvent("Takeaway Added", properties);
				Api.ApiService api = Api.createApiService();
				Takeaway takeaway = new Takeaway();
				takeaway.setComment(string);
				takeaway.setItemType(input.getInputType());
				takeaway.setReferenceId(input.getInputId());
				// Both subscribeOn and observeOn use the io scheduler, so the request and both
				// callbacks run off the main thread. ContentTask handles each emitted result, and
				// CompletionCallback, built with 3, handles the error.
				api.postComment(takeaway).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
						.subscribe(new ContentTask(companion3, input, string, null), new CompletionCallback(companion3, 3));
				// Library code merged here by the decompiler stands in library-code/app/dispatch2/DispatchRunnable.java.txt (block 3).
				return;
		}
	}

	/**
	 * Each constructor fixes the kind its branch in run expects. The three EventTracker
	 * constructors share every parameter type except the event class, which alone picks kind 5, 6
	 * or 7.
	 */
	// Library code merged here by the decompiler stands in library-code/app/dispatch2/DispatchRunnable.java.txt (block 4).
	public DispatchRunnable(TopicsActivity topicsActivity, ArrayList interests, ArrayList selected) {
		this.kind = 3;
		this.receiver = topicsActivity;
		this.argument = interests;
		this.extra = selected;
	}

	/**
	 * Here the activity is the last parameter and lands in extra, while the kind 1 and kind 3
	 * constructors put it in receiver.
	 */
	public DispatchRunnable(Target target, List privacyChoices, TargetAuthoringActivity activity) {
		this.kind = 2;
		this.receiver = target;
		this.argument = privacyChoices;
		this.extra = activity;
	}

	/**
	 * Kind 4 keeps the text in receiver and the widget in argument.
	 */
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

	// Library code merged here by the decompiler stands in library-code/app/dispatch2/DispatchRunnable.java.txt (block 5).
}

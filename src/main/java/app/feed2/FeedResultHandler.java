/*
 * Stores one page of feed items from a Retrofit response in the local database and reports the
 * outcome to a ListCallback. The constructor overload picks the mode. With the listener first,
 * kind is 1 and the body is a plain List of inputs. With the ordering first, kind is 0 and the
 * body is a RecommendedResponse that also carries comments. In both modes a startOrdering of 0
 * marks the first page, and rows for the feed type are cleared before any inserts. Each page is
 * written in one transaction and onResult runs from finally, while a failed HTTP response is
 * logged and reported through onFailure.
 */
package app.feed2;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import retrofit2.Response;
import rx.functions.Action1;
import android.text.TextUtils;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.CardPretext;
import com.telvodor.android.model.Comments;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Resource;
import com.telvodor.android.model.Statistics;
import com.telvodor.android.model.User;
import com.telvodor.android.model.UserInput;
import com.telvodor.android.model.network.RecommendedResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;


public final class FeedResultHandler<T> implements Action1<T> {

	public final InputRepository.ListCallback pagingListener;
	public final String feedType;
	public final int startOrdering;

	/**
	 * A kind of 0 means recommended mode; any other value takes the plain-list branch.
	 */
	public final int kind;
	/**
	 * The unchecked generic cast lets any Throwable, checked or not, leave call() unwrapped; the
	 * method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable arg0) throws T {throw (T) arg0;}

	public FeedResultHandler(InputRepository.ListCallback pagingListener, int startOrdering, String feedType) {
		this.kind = 1;
		this.pagingListener = pagingListener;
		this.startOrdering = startOrdering;
		this.feedType = feedType;
	}

	public FeedResultHandler(int startOrdering, String feedType, InputRepository.ListCallback pagingListener) {
		this.kind = 0;
		this.startOrdering = startOrdering;
		this.feedType = feedType;
		this.pagingListener = pagingListener;
	}

	@Override
	public final void call(T arg0) {
		try {
			switch (this.kind) {
				case 0: {
					int index = startOrdering;
					String type = feedType;
					InputRepository.ListCallback listCallback = pagingListener;
					Response resp = (Response) arg0;
					// These checks throw before any database work starts when the feed type or
					// listener is null.
					Intrinsics.checkNotNullParameter(type, "$feedType");
					Intrinsics.checkNotNullParameter(listCallback, "$pagingListener");
					if (resp.isSuccessful()) {
						RecommendedResponse recResponse = (RecommendedResponse) resp.body();
						if (recResponse != null) {
							List items = recResponse.getInputs();
							// A null inputs list is replaced with an empty list, so the loop and the
							// isEmpty check below need no null test.
							if (items == null) {
								items = java.util.Collections.emptyList();
							}
							Iterable comments = recResponse.getComments();
							// A null hasMoreItems counts as false.
							boolean hasMoreData = Intrinsics.areEqual(recResponse.getHasMoreItems(), Boolean.TRUE);
							storage.Database db = TelvodorApplication.getDatabase();
							storage.Database.Transaction transaction = db.newTransaction();
							Intrinsics.checkNotNullExpressionValue(transaction, "db.newTransaction()");
							try {
								// A first page replaces every stored row of this feed type.
								if (index == 0) {
									db.delete("user_input", "FeedType=?", type);
								}
								// Comments are keyed by the id of the input they belong to
								HashMap commentLookup = new HashMap<>();
								if (comments != null) {
									ArrayList arrayList = new ArrayList<>();
									for (Comments commentVal : (Iterable<Comments>) comments) {
										Number objectId = commentVal.getObjectId();
										kotlin.Unit unit;
										if (objectId == null) {
											unit = null;
										} else {
											// Keys are stored as long so that the lookup by input
											// id below matches: a group with objectId 7 is found
											// by an input whose id is 7L. Groups with a null
											// objectId are dropped.
											commentLookup.put(objectId.longValue(), commentVal);
											unit = kotlin.Unit.INSTANCE;
										}
										arrayList.add(unit);
									}
								}
								int size = items.size();
								for (int index1 = 0; index1 < size; index1++) {
									Input cItem = (Input) items.get(index1);
									Long inputId = cItem.getInputId();
									// An input without an id is neither stored nor counted for
									// ordering, yet its index still advances. For items 0, 1 and 2
									// where item 1 lacks an id, the stored orderings are index+0
									// and index+2.
									if (inputId == null) {
										continue;
									}
									long id = inputId;
									Comments itemComments = (Comments) commentLookup.get(id);
									if (itemComments != null) {
										cItem.setComments(new Comments[]{itemComments});
									}
									User creator = cItem.getCreator();
									CardPretext cardPretext;
									if (creator != null) {
										cardPretext = new CardPretext(creator, cItem.getGroupName(), "");
										// The pretext is inserted before the user_input row so
										// that its key can be set as that row's reference.
										db.insert("CardPretext", cardPretext.getContentValues(), 5);
									} else {
										cardPretext = null;
									}
									UserInput userInput = new UserInput();
									userInput.setInputId(id);
									// The ordering is the position plus the page offset: with
									// startOrdering 20, the third item gets 22.
									userInput.setOrdering(index1 + index);
									userInput.setCreatedAt(cItem.getDateCreated());
									userInput.setDueAt(cItem.getDateDue());
									userInput.setCompletedAt(cItem.getDateCompleted());
									userInput.setFeedType(type);
									if (cardPretext != null) {
										userInput.setCardPretextRef(cardPretext.getPk());
									}
									if (!TextUtils.isEmpty(cItem.getSummary())) {
										String summary = cItem.getSummary();
										String collapsed;
										if (summary == null) {
											collapsed = null;
										} else {
											Pattern pattern = Pattern.compile("\\s+");
											Intrinsics.checkNotNullExpressionValue(pattern, "Pattern.compile(pattern)");
											// Every run of whitespace, newlines included, becomes
											// one space: "a\n\n  b" becomes "a b". The ends are
											// not trimmed.
											collapsed = pattern.matcher(summary).replaceAll(" ");
											Intrinsics.checkNotNullExpressionValue(collapsed, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
										}
										cItem.setSummary(collapsed);
									}
									Number queueItemId = cItem.getQueueItemId();
									if (queueItemId != null) {
										queueItemId.longValue();
										// Any non-null queue item id on the input marks it as
										// queued, and this runs before the reference can overwrite
										// that id further down.
										cItem.setQueued(Boolean.TRUE);
									}
									Resource reference = cItem.getReference();
									if (reference != null) {
										cItem.setTitle(reference.getTitle());
										cItem.setDurationDisplay(reference.getDurationDisplay());
										cItem.setExternalCompletionOnly(reference.getExternalCompletionOnly());
										// An item counts as followed when the reference says so,
										// or failing that when its application status enum equals
										// 2.
										boolean following = reference.getIsFollowing();
										if (!following) {
											Integer appStatus = reference.getApplicationStatusAsEnum();
											following = appStatus != null && appStatus.intValue() == 2;
										}
										cItem.setFollowing(following);
										cItem.setEnrolled(reference.getIsEnrolled());
										cItem.setCompleted(reference.getIsCompleted());
										cItem.setQueueItemId(reference.getQueueItemId());
									}
									db.insert("user_input", userInput.getContentValues(), 5);
									db.insert("input", cItem.getContentValues(), 5);
								}
								// The transaction is only marked successful when the whole loop
								// completes. An exception ends it unmarked, so the page's writes
								// are not kept.
								transaction.markSuccessful();
							} finally {
								transaction.end();
								// This runs even when an insert throws, before the exception
								// propagates. The first argument is true when the response held
								// any inputs, including ones skipped for lacking an id.
								listCallback.onResult(!items.isEmpty(), hasMoreData);
							}
						}
					} else {
						Timber.e(new Exception("Failed to download recommendations for user"), "Failed to download recommendations for user");
						listCallback.onFailure();
					}
					break;
				}
				default: {
					InputRepository.ListCallback innerListener = pagingListener;
					int index = startOrdering;
					String type = feedType;
					Response resp = (Response) arg0;
					Intrinsics.checkNotNullParameter(innerListener, "$pagingListener");
					Intrinsics.checkNotNullParameter(type, "$feedType");
					if (resp.isSuccessful()) {
						List body = (List) resp.body();
						if (body != null) {
							// An empty page reports no items and no more data and leaves the
							// database untouched, so on a first page the old rows stay.
							if (body.size() == 0) {
								innerListener.onResult(false, false);
							} else {
								boolean hasMoreData = body.size() >= 0;
								storage.Database db = TelvodorApplication.getDatabase();
								storage.Database.Transaction transaction = db.newTransaction();
								Intrinsics.checkNotNullExpressionValue(transaction, "db.newTransaction()");
								try {
									if (index == 0) {
										// The first-page delete spares rows with Ordering 1, and
										// the shift below never writes ordering 1. With
										// startOrdering 0 the items get 0, 2, 3 and so on; with
										// startOrdering 10 they get 11, 12 and so on.
										db.delete("user_input", "Ordering!=1 AND FeedType=?", type);
									}
									int size = body.size();
									for (int i = 0; i < size; i++) {
										Input cItem = (Input) body.get(i);
										UserInput userInput = new UserInput();
										Long inputId = cItem.getInputId();
										// Unlike the recommended branch, an input without an id
										// throws here instead of being skipped.
										Intrinsics.checkNotNull(inputId);
										userInput.setInputId(inputId);
										userInput.setOrdering(i + index);
										if (i != 0 || index != 0) {
											userInput.setOrdering(userInput.getOrdering() + 1);
										}
										userInput.setFeedType(type);
										Statistics statistics = cItem.getStatistics();
										String pretextRef;
										if (statistics == null) {
											pretextRef = null;
										} else {
											// The pretext comes from the top user, or from a blank
											// one when there is none. The user count defaults to
											// 0.
											CardPretext topUser = statistics.getTopUser();
											if (topUser == null) {
												topUser = new CardPretext();
											}
											Integer userCount = statistics.getUserCount();
											if (userCount == null) {
												userCount = 0;
											}
											topUser.setUserCount(userCount);
											// A fresh random key is set on every call, so each
											// load inserts the pretext under a new key.
											topUser.setPk(UUID.randomUUID().toString());
											storage.Database pretextDb = TelvodorApplication.getDatabase();
											storage.Database.Transaction pretextTransaction = pretextDb.newTransaction();
											Intrinsics.checkNotNullExpressionValue(pretextTransaction, "db.newTransaction()");
											try {
												pretextDb.insert("CardPretext", topUser.getContentValues(), 5);
												pretextTransaction.markSuccessful();
											} finally {
												pretextTransaction.end();
											}
											pretextRef = topUser.getPk();
										}
										userInput.setCardPretextRef(pretextRef);
										if (!TextUtils.isEmpty(cItem.getSummary())) {
											String summary = cItem.getSummary();
											String collapsed;
											if (summary == null) {
												collapsed = null;
											} else {
												Pattern pattern = Pattern.compile("\\s+");
												Intrinsics.checkNotNullExpressionValue(pattern, "Pattern.compile(pattern)");
												collapsed = pattern.matcher(summary).replaceAll(" ");
												Intrinsics.checkNotNullExpressionValue(collapsed, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
											}
											cItem.setSummary(collapsed);
										}
										// Every item of the Saved feed is marked queued, as is any
										// item with a queue item id.
										if (Intrinsics.areEqual(type, "Saved") || cItem.getQueueItemId() != null) {
											cItem.setQueued(Boolean.TRUE);
										}
										Resource reference = cItem.getReference();
										if (reference != null) {
											cItem.setDurationDisplay(reference.getDurationDisplay());
											cItem.setExternalCompletionOnly(reference.getExternalCompletionOnly());
											cItem.setFollowing(reference.getIsFollowing());
											cItem.setEnrolled(reference.getIsEnrolled());
											cItem.setCompleted(reference.getIsCompleted());
											Number queueItemId = reference.getQueueItemId();
											// The reference's queue id replaces the item's own
											// only when it is non-null.
											if (queueItemId != null) {
												cItem.setQueueItemId(queueItemId.longValue());
											}
										}
										db.insert("user_input", userInput.getContentValues(), 5);
										db.insert("input", cItem.getContentValues(), 5);
									}
									transaction.markSuccessful();
								} finally {
									transaction.end();
									// The saved feed only counts items that are not completed yet
									int count;
									// A Saved page of 3 items with 2 completed gives a count of 1
									// and reports true; with all 3 completed it reports false. A
									// null entry counts as not completed.
									if (Intrinsics.areEqual(type, "Saved")) {
										ArrayList notCompleted = new ArrayList<>();
										Iterator iterator = body.iterator();
										while (iterator.hasNext()) {
											Object item = iterator.next();
											Input input = (Input) item;
											if (!(input == null ? false : Intrinsics.areEqual(input.isCompleted(), Boolean.TRUE))) {
												notCompleted.add(item);
											}
										}
										count = notCompleted.size();
									} else {
										count = body.size();
									}
									innerListener.onResult(count > 0, hasMoreData);
								}
							}
						}
					} else {
						Timber.e(new Exception("Failed to download feed"), "Failed to download feed");
						innerListener.onFailure();
					}
					break;
				}
			}
		} catch (Throwable error) {
			throw rethrow(error);
		}
	}
}

package app.feed2;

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

import sa.a_2$a;

/**
 * Handles one page of feed results for a single feed type, writes input, user_input and
 * CardPretext rows, then reports to the paging listener. kind 0 reads a recommendations response
 * with comments; any other kind reads a plain list of inputs.
 */
public final class FeedResultHandler implements ye.b_2 {

	public final InputRepository.ListCallback pagingListener;
	public final String feedType;
	public final int startOrdering;

	public final int kind;
	private static <T extends Throwable> RuntimeException rethrow(Throwable arg0) throws T {throw (T) arg0;}

	/**
	 * The argument order picks the branch. This overload sets kind 1, the plain list branch.
	 */
	public FeedResultHandler(InputRepository.ListCallback pagingListener, int startOrdering, String feedType) {
		this.kind = 1;
		this.pagingListener = pagingListener;
		this.startOrdering = startOrdering;
		this.feedType = feedType;
	}

	/**
	 * This overload sets kind 0, the recommendations branch.
	 */
	public FeedResultHandler(int startOrdering, String feedType, InputRepository.ListCallback pagingListener) {
		this.kind = 0;
		this.startOrdering = startOrdering;
		this.feedType = feedType;
		this.pagingListener = pagingListener;
	}

	@Override
	public final void d(Object arg0) {
		try {
			switch (this.kind) {
				case 0: {
					// startOrdering offsets every stored Ordering so a later page continues after
					// earlier ones. A value of 0 marks the first page.
					int index = startOrdering;
					String type = feedType;
					InputRepository.ListCallback listCallback = pagingListener;
					ge.p_2 resp = (ge.p_2) arg0;
					j9.c_2.e(type, "$feedType");
					j9.c_2.e(listCallback, "$pagingListener");
					// A failed response logs and calls onFailure. A successful response with a
					// null body calls neither listener method.
					if (resp.a()) {
						RecommendedResponse recResponse = (RecommendedResponse) resp.b;
						if (recResponse != null) {
							List items = recResponse.getInputs();
							// A null inputs list is replaced with tb.k_2.m, so the loop and the
							// isEmpty check below need no null test.
							if (items == null) {
								items = tb.k_2.m;
							}
							Iterable comments = recResponse.getComments();
							// Only an explicit TRUE counts. A null hasMoreItems means no further
							// pages.
							boolean hasMoreData = j9.c_2.a(recResponse.getHasMoreItems(), Boolean.TRUE);
							sa.a_2 db = TelvodorApplication.getDatabase();
							sa.a_2.f_2 transaction = db.A();
							j9.c_2.d(transaction, "db.newTransaction()");
							try {
								// The first page clears earlier rows of this feed type so items
								// from an earlier load do not linger. Later pages append.
								if (index == 0) {
									db.h("user_input", "FeedType=?", type);
								}
								// Comments are keyed by the id of the input they belong to
								HashMap commentLookup = new HashMap<>();
								if (comments != null) {
									ArrayList arrayList = new ArrayList<>(tb.f_2.w(comments, 10));
									for (Comments commentVal : (Iterable<Comments>) comments) {
										Number objectId = commentVal.getObjectId();
										sb.g_2 unit;
										// A comment group without an object id cannot be matched
										// to an input and is dropped. A later group with the same
										// id replaces an earlier one.
										if (objectId == null) {
											unit = null;
										} else {
											commentLookup.put(objectId.longValue(), commentVal);
											unit = sb.g_2.a;
										}
										arrayList.add(unit);
									}
								}
								int size = items.size();
								for (int index1 = 0; index1 < size; index1++) {
									Input cItem = (Input) items.get(index1);
									Long inputId = cItem.getInputId();
									// An input without an id gets no rows, yet it still makes the
									// page count as non-empty below.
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
										// The pretext row is written before the user_input row
										// stores its primary key.
										cardPretext = new CardPretext(creator, cItem.getGroupName(), null, 4, null);
										db.v("CardPretext", cardPretext.getContentValues(), 5);
									} else {
										cardPretext = null;
									}
									UserInput userInput = new UserInput();
									userInput.setInputId(id);
									// With startOrdering 20, the third item (index1 2) gets
									// Ordering 22.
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
											// Runs of whitespace, including line breaks, collapse
											// to one space, so "a\n\n  b" becomes "a b".
											Pattern pattern = Pattern.compile("\\s+");
											j9.c_2.d(pattern, "Pattern.compile(pattern)");
											collapsed = pattern.matcher(summary).replaceAll(" ");
											j9.c_2.d(collapsed, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
										}
										cItem.setSummary(collapsed);
									}
									Number queueItemId = cItem.getQueueItemId();
									if (queueItemId != null) {
										queueItemId.longValue();
										cItem.setQueued(Boolean.TRUE);
									}
									Resource reference = cItem.getReference();
									if (reference != null) {
										cItem.setTitle(reference.getTitle());
										cItem.setDurationDisplay(reference.getDurationDisplay());
										cItem.setExternalCompletionOnly(reference.getExternalCompletionOnly());
										boolean following = reference.getIsFollowing();
										// An input also counts as followed when the reference's
										// application status is 2.
										if (!following) {
											Integer appStatus = reference.getApplicationStatusAsEnum();
											following = appStatus != null && appStatus.intValue() == 2;
										}
										cItem.setFollowing(following);
										cItem.setEnrolled(reference.getIsEnrolled());
										cItem.setCompleted(reference.getIsCompleted());
										cItem.setQueueItemId(reference.getQueueItemId());
									}
									db.v("user_input", userInput.getContentValues(), 5);
									db.v("input", cItem.getContentValues(), 5);
								}
								((a_2$a) transaction).d();
							} finally {
								((a_2$a) transaction).a();
								// This runs in finally, so the listener hears back even when a
								// write throws, before the exception propagates.
								listCallback.onResult(!items.isEmpty(), hasMoreData);
							}
						}
					} else {
						lf.a_2.a.e(new Exception("Failed to download recommendations for user"), "Failed to download recommendations for user");
						listCallback.onFailure();
					}
					break;
				}
				default: {
					InputRepository.ListCallback innerListener = pagingListener;
					int index = startOrdering;
					String type = feedType;
					ge.p_2 resp = (ge.p_2) arg0;
					j9.c_2.e(innerListener, "$pagingListener");
					j9.c_2.e(type, "$feedType");
					if (resp.a()) {
						List body = (List) resp.b;
						if (body != null) {
							// An empty page reports no items and no more data without opening a
							// transaction.
							if (body.size() == 0) {
								innerListener.onResult(false, false);
							} else {
								boolean hasMoreData = body.size() >= 0;
								sa.a_2 db = TelvodorApplication.getDatabase();
								sa.a_2.f_2 transaction = db.A();
								j9.c_2.d(transaction, "db.newTransaction()");
								try {
									if (index == 0) {
										// The first page keeps this feed type's rows with Ordering
										// 1 and deletes the others.
										db.h("user_input", "Ordering!=1 AND FeedType=?", type);
									}
									int size = body.size();
									for (int i = 0; i < size; i++) {
										Input cItem = (Input) body.get(i);
										UserInput userInput = new UserInput();
										Long inputId = cItem.getInputId();
										j9.c_2.c(inputId);
										userInput.setInputId(inputId);
										userInput.setOrdering(i + index);
										// Every row but the very first is shifted by one, which
										// leaves Ordering 1 free for the rows the delete above
										// keeps. With startOrdering 0 the orderings run 0, 2, 3;
										// with startOrdering 10 they run 11, 12, 13.
										if (i != 0 || index != 0) {
											userInput.setOrdering(userInput.getOrdering() + 1);
										}
										userInput.setFeedType(type);
										Statistics statistics = cItem.getStatistics();
										String pretextRef;
										if (statistics == null) {
											pretextRef = null;
										} else {
											CardPretext topUser = statistics.getTopUser();
											if (topUser == null) {
												topUser = new CardPretext();
											}
											Integer userCount = statistics.getUserCount();
											if (userCount == null) {
												userCount = 0;
											}
											topUser.setUserCount(userCount);
											// Each load gets a fresh random key, so it inserts new
											// CardPretext rows rather than updating earlier ones.
											topUser.setPk(UUID.randomUUID().toString());
											sa.a_2 pretextDb = TelvodorApplication.getDatabase();
											// The pretext is committed in its own transaction
											// before the user_input row refers to it.
											sa.a_2.f_2 pretextTransaction = pretextDb.A();
											j9.c_2.d(pretextTransaction, "db.newTransaction()");
											try {
												pretextDb.v("CardPretext", topUser.getContentValues(), 5);
												((a_2$a) pretextTransaction).d();
											} finally {
												((a_2$a) pretextTransaction).a();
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
												j9.c_2.d(pattern, "Pattern.compile(pattern)");
												collapsed = pattern.matcher(summary).replaceAll(" ");
												j9.c_2.d(collapsed, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
											}
											cItem.setSummary(collapsed);
										}
										// Every item in the Saved feed is marked queued, even
										// without a queue item id.
										if (j9.c_2.a(type, "Saved") || cItem.getQueueItemId() != null) {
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
											if (queueItemId != null) {
												cItem.setQueueItemId(queueItemId.longValue());
											}
										}
										db.v("user_input", userInput.getContentValues(), 5);
										db.v("input", cItem.getContentValues(), 5);
									}
									((a_2$a) transaction).d();
								} finally {
									((a_2$a) transaction).a();
									// The saved feed only counts items that are not completed yet
									int count;
									if (j9.c_2.a(type, "Saved")) {
										ArrayList notCompleted = new ArrayList<>();
										Iterator iterator = body.iterator();
										while (iterator.hasNext()) {
											Object item = iterator.next();
											Input input = (Input) item;
											// A null element counts as not completed.
											if (!(input == null ? false : j9.c_2.a(input.isCompleted(), Boolean.TRUE))) {
												notCompleted.add(item);
											}
										}
										count = notCompleted.size();
									} else {
										count = body.size();
									}
									// As in the other branch, this runs in finally, so the
									// listener is told even if a write fails.
									innerListener.onResult(count > 0, hasMoreData);
								}
							}
						}
					} else {
						lf.a_2.a.e(new Exception("Failed to download feed"), "Failed to download feed");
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

/*
 * Turns the reply to a comment post into a local reply without a reload. The response body text is
 * read as the new comment's numeric id, and a Comment is built for the signed-in user. That
 * Comment is attached to the matching top-level comment in the input's first comment group, the
 * input is saved, and a sticky event is posted. onSuccess then runs. onFailure runs instead when
 * no user is signed in, or when the body can't be read or isn't a number.
 */
package app.feed2;

import org.greenrobot.eventbus.EventBus;
import rx.functions.Action1;
import com.telvodor.android.model.Comment;
import com.telvodor.android.model.Comments;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.User;

import java.io.IOException;

import org.apache.commons.lang3.ArrayUtils;

import app.events.CommentsUpdatedEvent;

public final class CommentPostCallback<T> implements Action1<T> {

	public final Runnable onFailure;
	public final Comment parentComment;
	public final String commentText;
	public final Input input;
	public final Runnable onSuccess;

	public CommentPostCallback(Runnable onFailure, Comment parentComment, String commentText, Input input, Runnable onSuccess) {
		this.onFailure = onFailure;
		this.parentComment = parentComment;
		this.commentText = commentText;
		this.input = input;
		this.onSuccess = onSuccess;
	}

	@Override
	public final void call(T p1) {
		Comment newComment;
		Comment cachedComment;
		int i;
		Comment parentCommentRef = parentComment;
		String commentTextCopy = commentText;
		Input inputRef = input;
		Runnable onSuccessRef = onSuccess;
		try {
			if (false) {
				throw new IOException();
			}
			// The body text becomes the id at the parseInt below: "42" gives id 42, while "abc"
			// throws NumberFormatException and goes to onFailure.
			String commentId = ((okhttp3.ResponseBody) p1).string();
			User user = UserRepository.INSTANCE.getCurrentUser();
			if (user == null) {
				Runnable runnable = onFailure;
				if (runnable != null) {
					runnable.run();
				}
			} else {
				newComment = new Comment();
				newComment.setUserProfileKey(user.getUserProfileKey());
				newComment.setUserUrl(user.getVanityUrl());
				newComment.setName(user.getDisplayName());
				newComment.setProfileImage(user.getPicture());
				newComment.setIsOwner(true);
				newComment.setDateAdded("Just now");
				String newCommentId = commentId;
				newComment.setId(Integer.parseInt(newCommentId));
				newComment.setParentId(parentCommentRef.getId());
				newComment.setComment(commentTextCopy);
				cachedComment = null;
				// Only the first Comments group is searched, and only its top-level feed entries,
				// so a reply to a nested reply finds no parent.
				if (inputRef.getComments() != null && inputRef.getComments().length > 0) {
					Comments commentGroup = inputRef.getComments()[0];
					if (commentGroup.getFeed() != null) {
						for (i = 0; i < commentGroup.getFeed().length; i = i + 1) {
							if (commentGroup.getFeed()[i].getId().equals(parentCommentRef.getId())) {
								cachedComment = commentGroup.getFeed()[i];
								break;
							}
						}
					}
				}
				// When no parent matches, nothing is stored and no event is posted, but onSuccess
				// still runs.
				if (cachedComment != null) {
					Comment[] existingReplies = cachedComment.getReplies();
					if (existingReplies == null) {
						cachedComment.setReplies(new Comment[]{newComment});
					} else {
						// ArrayUtils.add returns a new array one element longer, so the result has
						// to be set back on the parent.
						cachedComment.setReplies((Comment[])ArrayUtils.add(existingReplies, newComment));
					}
					inputRef.updateDb();
					// The event is sticky, so a subscriber that registers after this post still
					// receives it.
					EventBus.getDefault().postSticky(new CommentsUpdatedEvent());
				}
				if (onSuccessRef != null) {
					onSuccessRef.run();
				}
			}
		} catch (NumberFormatException | java.io.IOException ioError) {
			Runnable runnable2 = onFailure;
			if (runnable2 != null) {
				runnable2.run();
			}
		}
	}
}

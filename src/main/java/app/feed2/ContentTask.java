/*
 * Serves as an RxJava callback after one of two network calls. The download path saves a fetched
 * Input and passes it to the caller's function. The comment path builds a Comment for the
 * signed-in user and puts it at the head of the Input's cached comment feed. It then saves the
 * Input and posts a CommentsChangedEvent. call casts its item by variant, so the observable must
 * emit a Retrofit Response for downloads and a ResponseBody for comment posts, and results come
 * back only through the nullable callbacks.
 */
package app.feed2;

import rx.functions.Action1;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.model.Comment;
import com.telvodor.android.model.Comments;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.User;
import com.google.firebase.installations.InstallationTokenResult;
import org.greenrobot.eventbus.EventBus;
import app.events.CommentsChangedEvent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import okhttp3.ResponseBody;
import java.io.IOException;
import java.util.Date;
import timber.log.Timber;
import retrofit2.Response;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Does one of two jobs, picked by variant. The four fields hold different types per variant, so
 * each constructor and each branch must agree on which field holds what.
 */
public final class ContentTask<T> implements Action1<T> {

    // 0: input download, 1: comment post
    public final int variant;

    /**
     * Variant 0: the Function1 that receives the saved Input; variant 1: the Runnable run when the
     * comment can't be recorded.
     */
    public final Object target;

    /**
     * Variant 0: the input id, used only in the error message; variant 1: the comment text.
     */
    public final Object argument;

    /**
     * Variant 0: the pathway id, used only in the error message; variant 1: the Input the comment
     * belongs to.
     */
    public final Object payload;

    /**
     * Variant 0: the Function0 run on an unsuccessful response; variant 1: the Runnable run after
     * the comment is stored.
     */
    public final Object completion;

    public ContentTask(Function1 function1, String inputId, Long pathwayId, Function0 ert) {
        variant = 0;
        target = function1;
        argument = inputId;
        payload = pathwayId;
        completion = ert;
        // Library code merged here by the decompiler stands in library-code/app/feed2/ContentTask.java.txt (block 1).
    }

    /**
     * The comment goes into argument and the input into payload, the reverse of the positions in
     * the other constructor.
     */
    public ContentTask(Runnable runnable, Input input, String comment, Runnable runnable1) {
        variant = 1;
        target = runnable;
        payload = input;
        argument = comment;
        completion = runnable1;
    }

    /**
     * Variant 0 expects an Response. Any other variant is handled as a comment post and expects
     * a ResponseBody.
     */
    @Override
    public void call(T gene) {
        Function1 function;
        String id;
        String errorMessage;
        switch (variant) {
            case 0: {
                function = (Function1) target;
                id = (String) argument;
                final Long pathwayId = (Long) payload;
                Function0 ert = (Function0) completion;
                Response inputApiResponse = (Response) gene;
                // A successful response with a null body calls neither function nor ert.
                if (inputApiResponse.isSuccessful()) {
                    Input input = (Input) inputApiResponse.body();
                    if (input != null) {
                        InputRepository.INSTANCE.saveInput(input);
                        if (function != null) {
                            function.invoke(input);
                        }
                    }
                } else {
                    // For example, id "abc" and pathway 7 give "Failed to download input abc/7"; a
                    // null pathwayId prints as "null".
                    errorMessage = "Failed to download input " + id + "/" + pathwayId;
                    Timber.e(new Exception(errorMessage), errorMessage);
                    if (ert != null) {
                        ert.invoke();
                    }
                }
                break;
            }
            default: {
                Runnable errorBlock = (Runnable) target;
                Input input2 = (Input) payload;
                String commentText = (String) argument;
                Runnable successBlock = (Runnable) completion;
                ResponseBody commentResponseBody = (ResponseBody) gene;
                try {
                    // the response body carries the id of the new comment
                    String id2 = commentResponseBody.string();
                    // Without a signed-in user the comment can't be attributed, so errorBlock runs
                    // instead and the input is left as it was.
                    User currentUser = UserRepository.INSTANCE.getCurrentUser();
                    if (currentUser != null) {
                        Comments comments;
                        // Only the first Comments block is used; a null or empty array starts a
                        // new, empty one.
                        Comments[] commentsArray = input2.getComments();
                        if (commentsArray != null && commentsArray.length > 0) {
                            comments = commentsArray[0];
                        } else {
                            comments = null;
                        }
                        if (comments == null) {
                            comments = new Comments();
                        }

                        Comment commentObject = new Comment();
                        commentObject.setUserProfileKey(currentUser.getUserProfileKey());
                        commentObject.setUserUrl(currentUser.getVanityUrl());
                        commentObject.setName(currentUser.getDisplayName());
                        commentObject.setProfileImage(currentUser.getPicture());
                        commentObject.setIsOwner(Boolean.TRUE);
                        commentObject.setDateAdded(TelvodorApplication.context.getString(R.string.just_now));
                        // For example, a body of "42" gives id 42; a non-numeric body or one
                        // outside int range throws NumberFormatException, which is caught below.
                        commentObject.setId(Integer.parseInt(id2));
                        commentObject.setComment(commentText);
                        Comment[] commentArray = new Comment[]{commentObject};
                        Comment[] comments2 = comments.getFeed();
                        if (comments2 == null) {
                            comments.setFeed(commentArray);
                        } else {
                            // The new comment goes first, so a feed [a, b] becomes [new, a, b].
                            comments.setFeed(ArrayUtils.addAll(commentArray, comments2));
                        }
                        // The array is replaced with just this block, so any blocks after the
                        // first are dropped.
                        input2.setComments(new Comments[]{comments});
                        // The input is saved before listeners hear of the change and before
                        // successBlock runs.
                        input2.updateDb();
                        EventBus.getDefault().post(new CommentsChangedEvent());
                        if (successBlock != null) {
                            successBlock.run();
                        }
                    } else if (errorBlock != null) {
                        errorBlock.run();
                    }
                } catch (IOException | NumberFormatException ignored) {
                    if (errorBlock != null) {
                        errorBlock.run();
                    }
                }
                break;
            }
        }
    }
    // Library code merged here by the decompiler stands in library-code/app/feed2/ContentTask.java.txt (block 2).
}

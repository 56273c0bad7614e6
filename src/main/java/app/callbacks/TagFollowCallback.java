/*
 * Keeps the current user's cached tag names in step with follow and unfollow results for one
 * Interest. Mode 0 handles an unfollow by removing the tag's name. Any other mode handles a follow
 * response by copying the server's Interest into the held tag and adding its name. Both modes read
 * the user from UserRepository, edit the tag-name array and save the user back.
 */
package app.callbacks;

import rx.functions.Action1;
import okhttp3.ResponseBody;
import retrofit2.Response;

import com.telvodor.android.model.Interest;
import com.telvodor.android.model.User;

import app.feed2.UserRepository;

import org.apache.commons.lang3.ArrayUtils;

public final class TagFollowCallback<T> implements Action1<T> {

    public final int mode;
    public final Interest tag;

    @Override
    public final void call(Object o) {
        switch (mode) {
            // The ResponseBody is never read; reaching this branch is enough to drop the tag
            // locally. If the name is missing under both spellings, the user is not saved.
            case 0: {
                Interest tag = this.tag;
                ResponseBody body = (ResponseBody) o;
                UserRepository repository = UserRepository.INSTANCE;
                User user = repository.getCurrentUser();
                if (user != null) {
                    String[] tagNames = user.getTagNames();
                    if (tagNames != null) {
                        int index = ArrayUtils.indexOf((Object[]) tagNames, tag.getDisplayName());
                        // The first followed tag is stored lower-cased, so it is looked up that way too.
                        if (index == -1 && tag.getDisplayName() != null) {
                            index = ArrayUtils.indexOf((Object[]) tagNames, tag.getDisplayName().toLowerCase());
                        }
                        if (index != -1) {
                            String[] remaining = ArrayUtils.remove(tagNames, index);
                            user.setTagNames(remaining);
                            repository.saveUser(user);
                        }
                    }
                }
                break;
            }

            default: {
                Interest tag = this.tag;
                Response response = (Response) o;
                // A failed follow response leaves both the held tag and the user untouched.
                if (response.isSuccessful()) {
                    Interest followed = (Interest) response.body();
                    tag.copyFrom(followed);
                    UserRepository repository = UserRepository.INSTANCE;
                    User user = repository.getCurrentUser();
                    if (user != null) {
                        String[] tagNames = user.getTagNames();
                        String[] updated;
                        // With no tags yet, the name is stored lower-cased, or as an empty string
                        // when the display name is null.
                        if (tagNames == null) {
                            String displayName = tag.getDisplayName();
                            String name;
                            if (displayName != null) {
                                name = displayName.toLowerCase();
                            } else {
                                name = "";
                            }

                            updated = new String[]{name};
                        } else {
                            String displayName = tag.getDisplayName();
                            // The duplicate check is exact and case-sensitive, and break skips the
                            // save. For example, with ["java"] stored, following "Java" finds no
                            // match and gives ["java", "Java"].
                            if (ArrayUtils.indexOf((Object[]) tagNames, displayName) != -1) {
                                break;
                            }

                            updated = ArrayUtils.add(tagNames, tag.getDisplayName());
                        }

                        user.setTagNames(updated);
                        repository.saveUser(user);
                    }
                }
                break;
            }
        }
    }

    public TagFollowCallback(Interest tag, int mode) {
        this.mode = mode;
        this.tag = tag;
    }
}

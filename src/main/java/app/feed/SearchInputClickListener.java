/*
 * Click handler for the group post box whose behaviour depends on which constructor built it. The
 * (holder, fragment) constructor sets mode 0, which focuses the text field, moves the cursor to
 * the end and opens the soft keyboard. The (fragment, holder) constructor sets mode 1, which sends
 * the trimmed text as a group post. A send marks the holder pending and disables input until
 * PostResultHandler or PostErrorHandler handles the response.
 */
package app.feed;

import kotlin.text.StringsKt;
import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.ui.ExtensionsKt;
import com.telvodor.android.Api;
import com.telvodor.android.R;
import com.telvodor.android.model.network.GroupPostRequest;

public final class SearchInputClickListener implements View.OnClickListener {
    public final InputFeedFragment.PostBoxViewHolder holder;
    public final InputFeedFragment fragment;
    public final int mode;

    /**
     * Only the order of the arguments picks the mode, so swapping them changes what a click does.
     */
    public SearchInputClickListener(InputFeedFragment.PostBoxViewHolder postBoxViewHolder, InputFeedFragment fragment) {
        this.mode = 0;
        this.holder = postBoxViewHolder;
        this.fragment = fragment;
    }

    public SearchInputClickListener(InputFeedFragment fragment, InputFeedFragment.PostBoxViewHolder postBoxViewHolder) {
        this.mode = 1;
        this.fragment = fragment;
        this.holder = postBoxViewHolder;
    }

    @Override
    public final void onClick(View view) {
        InputFeedFragment.PostBoxViewHolder postBoxViewHolder;
        Fragment fragment;
        String text;
        Api.ApiService createApiService;
        int i = this.mode;
        InputFeedFragment inputFeedFragment;
        InputMethodManager systemService;
        if (i != 0) {
            inputFeedFragment = this.fragment;
            postBoxViewHolder = this.holder;
            View view2 = inputFeedFragment.getView();
            // The share container is hidden on every send click, even when nothing is sent.
            ExtensionsKt.hide(view2 == null ? null : view2.findViewById(R.id.share_button_container));
            Long draftKey = inputFeedFragment.getDraftKey();
            // Without a draft key there is no group id to post to, so the click stops after hiding
            // the container.
            if (draftKey != null) {
                long groupId = draftKey.longValue();
                Editable text2 = postBoxViewHolder.getEditText().getText();
                String obj;
                // A null Editable gives "". Example: "  hi " becomes "hi", while "   " becomes ""
                // and nothing is sent.
                text = (text2 == null || (obj = text2.toString()) == null || (obj = StringsKt.trim(obj).toString()) == null) ? "" : obj;
                // The pending flag blocks a second send while a request is in flight; it is set
                // before the request is made.
                if (!text.equals("") && !postBoxViewHolder.getPending()) {
                    ExtensionsKt.show(postBoxViewHolder.getMProgressIndicator());
                    ExtensionsKt.hide(postBoxViewHolder.getMAvatarWrapper());
                    postBoxViewHolder.getEditText().setEnabled(false);
                    postBoxViewHolder.setPending(true);
                    createApiService = Api.createApiService();
                    String postText = "";
                    // The text is read and trimmed again for the request body; the field was
                    // disabled just above.
                    Editable text3 = postBoxViewHolder.getEditText().getText();
                    String str;
                    if (!(text3 == null || (str = text3.toString()) == null || (str = StringsKt.trim(str).toString()) == null)) {
                        postText = str;
                    }
                    // Responses are observed on the main thread because both handlers change
                    // views. Success goes to PostResultHandler and errors go to PostErrorHandler,
                    // both keyed by the same group id.
                    createApiService.shareGroupPost(new GroupPostRequest(groupId, postText)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new PostResultHandler(postBoxViewHolder, groupId, inputFeedFragment), new PostErrorHandler(groupId, postBoxViewHolder));
                }
            }
        } else {
            postBoxViewHolder = this.holder;
            fragment = this.fragment;
            postBoxViewHolder.getEditText().requestFocus();
            // Setting the selection to the text length puts the cursor after the last character.
            postBoxViewHolder.getEditText().setSelection(postBoxViewHolder.getEditText().getText().length());
            Activity activity = fragment.getActivity();
            if (activity != null) {
                EditText editText = postBoxViewHolder.getEditText();
                // "input_method" is Context.INPUT_METHOD_SERVICE; showSoftInput with flags 0 asks
                // for the keyboard on the field that was just focused.
                systemService = (InputMethodManager) activity.getSystemService("input_method");
                editText.requestFocus();
                systemService.showSoftInput(editText, 0);
            }
        }
    }
}

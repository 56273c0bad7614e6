/*
 * Fills the sheet's one message from its arguments. The current user sees a fixed text; anyone
 * else sees a template with the user's display name put in by Phrase. Missing arguments count as
 * not the current user and give an empty name.
 */
package app.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.phrase.Phrase;
import com.telvodor.android.R;
import com.telvodor.android.model.User;

/**
 * Bottom sheet telling what the active-learner ring on a profile means. Arguments: "isMe" (the
 * profile is the current user's) and "user" (the profile's user).
 */
public class ActiveLearnerSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_learner, container, false);
        Bundle args = getArguments();
        boolean isMe = args != null && args.getBoolean("isMe", false);
        User user = args == null ? null : (User) args.getParcelable("user");
        // A missing user or display name becomes an empty string, so the template's name slot is
        // still filled.
        String name = user == null || user.getDisplayName() == null ? "" : user.getDisplayName();
        TextView message = view.findViewById(R.id.active_learner_message);
        message.setText(isMe ? getString(R.string.active_learner_me)
                : Phrase.from(getString(R.string.active_learner_other)).put("name", name).format());
        return view;
    }
}

/*
 * Handles two actions on a profile collection item, chosen by mode. Non-zero modes open the
 * takeaways screen for the item, and mode 0 shares it. Sharing opens RecommendPeopleActivity only
 * when a user is signed in, the fragment's isOwner is set and canRecommend is true; otherwise the
 * system share sheet is used.
 */
package app.feed;

import android.content.Intent;
import android.view.View;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.activities.RecommendPeopleActivity;
import com.telvodor.android.activities.TakeawaysActivity;
import com.telvodor.android.model.Input;

public final class ShareClickListener implements View.OnClickListener {
    public final Input input;
    public final ProfileCollectionFragment fragment;
    public final int mode;

    public ShareClickListener(ProfileCollectionFragment fragment, Input input, int i) {
        this.mode = i;
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        ProfileCollectionFragment fragment;
        Input input;
        Intent intent;
        if (i != 0) {
            fragment = this.fragment;
            input = this.input;
            intent = new Intent(fragment.getActivity(), TakeawaysActivity.class);
            intent.putExtra("input", input);
            fragment.startActivity(intent);
            return;
        }
        fragment = this.fragment;
        input = this.input;
        // canRecommend is the flag ProfileCollectionUpdater.d writes in mode 0.
        boolean z = TelvodorApplication.getCurrentUser() != null && fragment.isOwner && fragment.canRecommend;
        Intent intent2;
        if (z) {
            intent2 = new Intent(fragment.getContext(), RecommendPeopleActivity.class);
            intent2.putExtra("input", input);
            // Request code 2 sends the result back to this fragment's onActivityResult.
            fragment.startActivityForResult(intent2, 2, null);
            return;
        }
        // A plain-text share puts the item's title in the subject and its URL in the body, and
        // createChooser always shows the picker with the title "Share...".
        intent2 = new Intent("android.intent.action.SEND");
        intent2.setType("text/plain");
        intent2.putExtra("android.intent.extra.SUBJECT", input.getTitle());
        intent2.putExtra("android.intent.extra.TEXT", input.getUrl());
        fragment.startActivity(Intent.createChooser(intent2, "Share..."));
    }
}

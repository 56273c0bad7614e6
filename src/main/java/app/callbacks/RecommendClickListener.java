/*
 * Handles two click actions on RecommendMessageActivity, chosen by kind: kind 0 opens a date
 * picker, and any other kind sends the recommendation.
 */
package app.callbacks;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.telvodor.android.activities.RecommendMessageActivity;

import app.feed.DatePickerFragment;
import kotlin.jvm.internal.Intrinsics;

public final class RecommendClickListener implements View.OnClickListener {

    public final int kind;
    public final RecommendMessageActivity activity;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // The activity is used through its FragmentActivity type, which supplies the
                // support fragment manager for the picker.
                FragmentActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                new DatePickerFragment().show(this$0.getSupportFragmentManager(),"assignDatePicker");
                return;
        }

        // Every kind except 0 reaches this line, so any other value sends the recommendation.
        RecommendMessageActivity this$02 = this.activity;
        Intrinsics.checkNotNullParameter(this$02, "this$0");
        this$02.sendRecommendation();
    }

    public RecommendClickListener(RecommendMessageActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}

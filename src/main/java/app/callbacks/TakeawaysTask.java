package app.callbacks;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.telvodor.android.Api;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.activities.TakeawaysActivity;
import com.telvodor.android.model.Input;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.TimeUnit;

import app.feed2.CompletionCallback;
import app.feed2.InputQueueCallback;
import app.feed2.Tracker;
import app.ui.widget.AddTakeawayRow;

/**
 * Mode picks the job: 0 sets up the takeaways screen, 1 shows the takeaways load error, and any
 * other value shows the comment deletion error.
 */
public final class TakeawaysTask implements Runnable {
    public final int mode;
    public final TakeawaysActivity activity;

    public TakeawaysTask(TakeawaysActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                TakeawaysActivity activity = this.activity;
                ActionBar supportActionBar = activity.getSupportActionBar();
                if (supportActionBar != null) {
                    Input input = activity.input;
                    String title;
                    // A missing input or title gives an empty action bar title rather than leaving
                    // the previous one in place.
                    if (input == null || (title = input.getTitle()) == null) {
                        title = "";
                    }
                    supportActionBar.setTitle(title);
                }
                // Watch the stored input row and refresh the screen whenever it changes
                sa.a_2 db = TelvodorApplication.getDatabase();
                Input input = activity.input;
                String query = "SELECT * FROM input WHERE inputId=" + input.getInputId();
                String[] args = new String[0];
                activity.inputSubscription = db.d(new sa.b_2(db, "input"), query, args)
                        .c(500L, TimeUnit.MILLISECONDS).g(cb.a_2.a())
                        .h(new TakeawaysQueryConsumer(activity), gb.a_2.d, gb.a_2.b, gb.a_2.c);
                Input current = activity.input;
                // Mode 1 of this same task goes to the failure callback, so a failed takeaways
                // request ends in the load-error snackbar.
                TakeawaysTask errorTask = new TakeawaysTask(activity, 1);
                Api.Service service = Api.getService();
                com.segment.analytics.a_2 properties = new com.segment.analytics.a_2();
                String inputType = current.getInputType();
                properties.m.put("InputType", inputType);
                Long inputId = current.getInputId();
                properties.m.put("InputId", inputId);
                // The tracking event is sent before the takeaways request starts, so it fires even
                // when the request later fails.
                Tracker.analytics.track("Takeaways Viewed", properties);
                service.getTakeaways(current.getInputId(), current.getInputType(), null, 10, 0,
                        TelvodorApplication.getRequestContext()).k(jf.a_2.b())
                        .e(jf.a_2.b()).j(new InputQueueCallback(current, 3), new CompletionCallback(errorTask, 0));
                FrameLayout layout = (FrameLayout) activity.findViewById(R.id.takeaway_add_row);
                AddTakeawayRow row = new AddTakeawayRow(layout, "");
                activity.addTakeawayRow = row;
                // The add-takeaway row starts out hidden (8 is View.GONE) but is already linked to
                // the current input.
                row.getView().setVisibility(8);
                row.input = activity.input;
                return;
            }
            case 1: {
                View view = (Toolbar) this.activity.findViewById(R.id.toolbar);
                // -1 is Snackbar.LENGTH_SHORT.
                Snackbar.make(view, view.getResources().getText(R.string.error_getting_takeaways), -1).show();
                return;
            }
            default: {
                View view = (Toolbar) this.activity.findViewById(R.id.toolbar);
                Snackbar.make(view, view.getResources().getText(R.string.error_deleting_comment), -1).show();
                return;
            }
        }
    }
}

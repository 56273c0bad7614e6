/*
 * Runnables bound to a TakeawaysActivity, with the mode choosing the work. Mode 0 sets up the
 * screen: it sets the action bar title, watches the stored input row with a debounced query, sends
 * a Takeaways Viewed analytics event, fetches comments and adds a hidden reply row. Any other mode
 * shows a short error snackbar on the toolbar. Mode 1 is the error-getting-takeaways message, and
 * mode 0 creates a mode 1 task and passes it to the CompletionCallback of the comments fetch.
 */
package app.callbacks;

import rx.schedulers.Schedulers;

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
import com.segment.analytics.Properties;
import widget.ReplyInput;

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
                    // A null input or a null title gives an empty action bar title.
                    if (input == null || (title = input.getTitle()) == null) {
                        title = "";
                    }
                    supportActionBar.setTitle(title);
                }
                // Watch the stored input row and refresh the screen whenever it changes
                storage.Database db = TelvodorApplication.getDatabase();
                // Unlike the title step, the steps from here on use activity.input without a null
                // check, so mode 0 needs the input set before it runs.
                Input input = activity.input;
                // The id is concatenated into the SQL text, so args stays empty.
                String query = "SELECT * FROM input WHERE inputId=" + input.getInputId();
                String[] args = new String[0];
                // Change notifications that come within 500 ms of each other reach the subscriber
                // as one. They are delivered on the main thread to a CallbackDispatcher bound to
                // the activity, and the activity keeps the disposable.
                activity.setPendingDisposable(db.createQuery("input", query, args)
                        .debounce(500L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new CallbackDispatcher(activity)));
                Input current = activity.input;
                TakeawaysTask errorTask = new TakeawaysTask(activity, 1);
                Api.ApiService service = Api.createApiService();
                Properties properties = new Properties();
                String inputType = current.getInputType();
                properties.put("InputType", inputType);
                Long inputId = current.getInputId();
                properties.put("InputId", inputId);
                Tracker.INSTANCE.sendEvent("Takeaways Viewed", properties);
                // Fetches comments for the input's id and type in the app language. Both
                // subscription and delivery run on the io scheduler. Results go to an
                // InputQueueCallback for the current input, and errorTask is handed to the
                // CompletionCallback.
                service.getComments(current.getInputId(), current.getInputType(), null, 10, 0,
                        TelvodorApplication.getLanguage()).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io()).subscribe(new InputQueueCallback(current, 3), new CompletionCallback(errorTask, 0));
                FrameLayout layout = (FrameLayout) activity.findViewById(R.id.takeaway_add_row);
                ReplyInput row = new ReplyInput(layout, "");
                activity.setReplyInput(row);
                // 8 is View.GONE, so the reply row starts hidden while already bound to the same
                // input.
                row.getContainer().setVisibility(8);
                row.input = activity.input;
                return;
            }
            case 1: {
                View view = (Toolbar) this.activity.findViewById(R.id.toolbar);
                // -1 is Snackbar.LENGTH_SHORT. The toolbar is the anchor view for the snackbar.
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

/*
 * Handles both outcomes of sending a problem report from ReportProblemActivity. Kind 0 receives
 * the response body and does not read it; it sets result code -1, the platform's RESULT_OK, and
 * finishes the activity. Any other kind receives the error, logs it, shows an alert and enables
 * the continue container again.
 */
package app.callbacks;

import rx.functions.Action1;
import timber.log.Timber;
import okhttp3.ResponseBody;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.telvodor.android.R;
import com.telvodor.android.activities.ReportProblemActivity;




public final class ReportProblemCallback<T> implements Action1<T> {
    public final ReportProblemActivity activity;
    public final int kind;
    @Override
    public final void call(Object obj) {
        int i = this.kind;
        switch (i) {
            case 0: {
                Activity activity = this.activity;
                ResponseBody body = (ResponseBody) obj;
                activity.setResult(-1);
                activity.finish();
                return;
            }
            default: {
                ReportProblemActivity activity = this.activity;
                Throwable it = (Throwable) obj;
                Timber.e(it, "Error sending report");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.error_sending_report);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
                ((FrameLayout) activity.findViewById(R.id.continue_container)).setEnabled(true);
                return;
            }
        }
    }

    /**
     * kind is stored as given; any value other than 0 runs the error branch.
     */
    public ReportProblemCallback(ReportProblemActivity reportProblemActivity, int i) {
        this.kind = i;
        this.activity = reportProblemActivity;
    }
}

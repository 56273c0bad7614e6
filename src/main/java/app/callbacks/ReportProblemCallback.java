package app.callbacks;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.telvodor.android.R;
import com.telvodor.android.activities.ReportProblemActivity;

import app.functional.Consumer;

import app.logging.Logger;

import app.http.HttpBody;

/**
 * kind 0 handles a sent report. Any other kind handles a send failure.
 */
public final class ReportProblemCallback implements Consumer {
    public final ReportProblemActivity activity;
    public final int kind;
    @Override
    public final void accept2(Object obj) {
        int i = this.kind;
        switch (i) {
            case 0: {
                Activity activity = this.activity;
                HttpBody body = (HttpBody) obj;
                // -1 is Activity.RESULT_OK, so the caller sees a successful result before this
                // screen closes.
                activity.setResult(-1);
                activity.finish();
                return;
            }
            default: {
                ReportProblemActivity activity = this.activity;
                Throwable it = (Throwable) obj;
                Logger.INSTANCE.logFailure(it, "Error sending report");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.error_sending_report);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
                ((FrameLayout) activity.findViewById(R.id.continue_container)).setEnabled(true);
                return;
            }
        }
    }

    public ReportProblemCallback(ReportProblemActivity reportProblemActivity, int i) {
        this.kind = i;
        this.activity = reportProblemActivity;
    }
}

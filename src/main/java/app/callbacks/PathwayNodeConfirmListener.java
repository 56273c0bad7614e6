package app.callbacks;

import android.app.Activity;
import android.content.DialogInterface;

import com.telvodor.android.Api;
import com.telvodor.android.activities.PathwayLessonActivity;
import com.telvodor.android.model.network.PathwayNodeParameter;

import app.feed2.PathwayActions;
import app.rx.SchedulerProvider;

public final class PathwayNodeConfirmListener implements DialogInterface.OnClickListener {

    public final PathwayLessonActivity activity;
    public final long lessonId;
    public final String nodeId;

    public PathwayNodeConfirmListener(PathwayLessonActivity activity, long lessonId, String nodeId) {
        this.activity = activity;
        this.lessonId = lessonId;
        this.nodeId = nodeId;
    }

    /**
     * Fires the node update without waiting for it, then finishes with RESULT_OK (-1). The request
     * keeps running after the activity closes.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        long lessonId = this.lessonId;
        String nodeId = this.nodeId;
        // lessonId is sent both as the path argument and inside the parameter body.
        Api.createApiService().updatePathwayNode(lessonId, new PathwayNodeParameter(lessonId, nodeId, null, null, 12, null)).subscribeOn(SchedulerProvider.background()).observeOn(SchedulerProvider.background())
                .subscribe(new ResponseCallback(null, 9), new PathwayActions(null, lessonId));
        activity.setResult(-1);
        activity.finish();
    }
}

/*
 * Handles the confirm button of a dialog that deletes one pathway node. It sends a delete request
 * for that node in the given lesson, then closes the lesson activity with an OK result. The
 * activity, lesson id and node id are fixed when the listener is built.
 */
package app.callbacks;

import rx.schedulers.Schedulers;

import android.app.Activity;
import android.content.DialogInterface;

import com.telvodor.android.Api;
import com.telvodor.android.activities.PathwayLessonActivity;
import com.telvodor.android.model.network.PathwayNodeParameter;

import app.feed2.TabClickListener;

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
     * Fires the node deletion without waiting for it, then finishes with RESULT_OK (-1). The request
     * keeps running after the activity closes.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        long lessonId = this.lessonId;
        String nodeId = this.nodeId;
        // Both subscribeOn and observeOn use the io scheduler, so the request and its callbacks
        // stay off the main thread. ResponseCallback receives each emitted result and
        // TabClickListener receives any error.
        Api.createApiService().deletePathwayNodes(lessonId, new PathwayNodeParameter(lessonId, nodeId, null, null)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new ResponseCallback(null, 9), new TabClickListener(null, lessonId));
        activity.setResult(-1);
        activity.finish();
    }
}

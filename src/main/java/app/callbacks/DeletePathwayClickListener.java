/*
 * Handles the confirm button of a pathway deletion dialog. It sends a delete request for the
 * stored pathway id on the IO scheduler, then closes the pathways screen without waiting for the
 * server's answer.
 */
package app.callbacks;

import rx.schedulers.Schedulers;

import android.content.DialogInterface;

import com.telvodor.android.Api;
import com.telvodor.android.activities.PathwaysActivity;
import app.feed2.FeedWriter;
import kotlin.jvm.internal.Intrinsics;

public final class DeletePathwayClickListener implements DialogInterface.OnClickListener {
    public final PathwaysActivity activity;
    public final long pathwayId;

    public DeletePathwayClickListener(PathwaysActivity activity, long pathwayId) {
        this.activity = activity;
        this.pathwayId = pathwayId;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        PathwaysActivity activity = this.activity;
        long pathwayId = this.pathwayId;
        int defaultValue = PathwaysActivity.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Success responses are ignored. Errors go to a FeedWriter built from the same pathway id
        // and 0. Because the request is only subscribed here, the next line can finish the
        // activity while the delete is still in flight.
        Api.createApiService().deletePathway(pathwayId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(RequestResultCallback.IGNORED_RESPONSE, new FeedWriter(pathwayId, 0));
        activity.finish();
    }
}

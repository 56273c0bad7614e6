/*
 * Final step of the upload chain: when completeVideoUpload answers, it builds an Input from the
 * returned media URL plus the organization id, title, summary and length it was built with, and
 * posts it through uploadMedia. Success goes to CallbackDispatcher for the activity; errors go to
 * the activity's error handler through CallbackAdapter mode 3.
 */
package app.callbacks;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

import com.telvodor.android.Api;
import com.telvodor.android.activities.UploadVideoActivity;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.network.VideoUploadCompletedResponse;

import kotlin.jvm.internal.Intrinsics;

public final class VideoSubmitCallback<T> implements Action1<T> {
    public final UploadVideoActivity activity;
    public final Api.ApiService api;
    public final long length;
    public final int organizationId;
    public final String summary;
    public final String title;

    public VideoSubmitCallback(int organizationId, String title, String summary, long length, Api.ApiService api, UploadVideoActivity activity) {
        this.organizationId = organizationId;
        this.title = title;
        this.summary = summary;
        this.length = length;
        this.api = api;
        this.activity = activity;
    }

    @Override
    public final void call(Object obj) {
        int organizationId = this.organizationId;
        String title = this.title;
        String summary = this.summary;
        long length = this.length;
        Api.ApiService api = this.api;
        UploadVideoActivity activity = this.activity;
        VideoUploadCompletedResponse videoUploadCompletedResponse = (VideoUploadCompletedResponse) obj;
        Intrinsics.checkNotNullParameter(title, "$title");
        Intrinsics.checkNotNullParameter(summary, "$summary");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Input input = new Input();
        // A null response still leads to an uploadMedia request, with a null URL, instead of
        // stopping the chain.
        input.setUrl(videoUploadCompletedResponse == null ? null : videoUploadCompletedResponse.getMediaUrl());
        input.setOrganizationId(organizationId);
        input.setTitle(title);
        input.setSummary(summary);
        input.setLength(length);
        // subscribeOn moves the request onto the io scheduler; with no observeOn here, both
        // subscribers run on whichever thread emits the result.
        api.uploadMedia(input).subscribeOn(Schedulers.io()).subscribe(new CallbackDispatcher(activity), new CallbackAdapter(activity.getErrorHandler(), 3));
    }
}

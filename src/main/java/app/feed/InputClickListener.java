/*
 * Runs one of three actions from the add-content bottom sheet for an Input, chosen by mode: 0 adds
 * it to the collection, 1 adds it to the queue, and any other value opens RecommendPeopleActivity.
 * The two-argument constructor sets that other value, 2. The first two actions subscribe their
 * request on the io scheduler, dismiss the sheet and show a confirmation snackbar.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telvodor.android.Api;
import com.telvodor.android.R;
import com.telvodor.android.activities.RecommendPeopleActivity;
import com.telvodor.android.model.Input;

import app.callbacks.RequestCallbacks;
import app.callbacks.RequestResultCallback;
import app.messages.SnackbarPresenter;

public final class InputClickListener implements View.OnClickListener {

    public final AddContentBottomSheet host;
    public final Input input;
    public final int mode;


    public InputClickListener(Input input, AddContentBottomSheet owner, int mode0) {
        super();
        this.input = input;
        this.host = owner;
        this.mode = mode0;
    }

    public InputClickListener(AddContentBottomSheet owner, Input input) {
        super();

        this.mode=2;
        this.host = owner;
        this.input = input;
    }


    @Override
    public final void onClick(View view) {
        switch(this.mode){case 0:{
            Input input = this.input;
            AddContentBottomSheet host = this.host;
            // Errors go to UrlErrorConsumer with mode 0, which logs its completing message; mode 1
            // below selects its saving message.
            Api.createApiService()
                    .addToCollection(input)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(RequestCallbacks.INPUT_IGNORED, new UrlErrorConsumer(view, 0));
            // The sheet is dismissed and the snackbar shown right after subscribing, without
            // waiting for the request to finish.
            host.dismiss();
            new SnackbarPresenter(host.getContext(), host.getLayoutInflater()).showMessage(R.string.completed);
            return;
        }
        case 1:{
            Input input = this.input;
            AddContentBottomSheet host = this.host;
            Api.createApiService()
                    .addToQueue(input)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(RequestResultCallback.ADD_CONTENT_INPUT_RESULT, new UrlErrorConsumer(view, 1));
            host.dismiss();
            new SnackbarPresenter(host.getContext(), host.getLayoutInflater()).showMessage(R.string.saved_to_queue);
            return;
        }
        default:{
        AddContentBottomSheet host = this.host;
        Input input = this.input;
        Context context = host.getContext();
        Intent intent = new Intent(context, RecommendPeopleActivity.class);
        intent.putExtra("input", input);
        // Request code 23 lets the host's onActivityResult pick out the result of this activity.
        host.startActivityForResult(intent, 23);
        }
    }


    }
}

/*
 * Logs a failed URL request through Timber as an error together with its throwable, and chooses
 * the message by mode: 0 logs the completing message, any other mode the saving message.
 */
package app.feed;

import android.view.View;

import rx.functions.Action1;
import timber.log.Timber;

public final class UrlErrorConsumer implements Action1<Throwable> {
    public final View view;
    public final int mode;

    public UrlErrorConsumer(View view0, int l /* mode */) {
        super();
        this.view = view0;
        this.mode = l;

    }

    @Override
    public final void call(Throwable t) {

        switch(this.mode){
            case 0:
            {
                Throwable it = (Throwable) t;
                View view = this.view;
                // The view fills %s through its toString, so the log shows the clicked view's
                // description.
                Timber.e(it, "Error completing URL: %s", view);
            }
            break;

            default: {
                Throwable it = (Throwable) t;
                View view = this.view;
                Timber.e(it, "Error saving URL: %s", view);
            }
        }
    }
}

/*
 * Makes the toolbar_settings view of a NotificationsFragment visible when run. The mode 0 branch
 * and every other mode do the same thing, and a missing fragment view passes null to show.
 */
package app.feed;

import android.view.View;

import com.telvodor.android.R;

import app.ui.ExtensionsKt;

public final class ToolbarSettingsRunnable implements Runnable {

    public final NotificationsFragment owner;
    public final int mode;

    public ToolbarSettingsRunnable(NotificationsFragment owner, int mode) {

        super();
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void run() {

        switch(this.mode){

            case 0 : {
                NotificationsFragment  owner = this.owner;
                View mainView = owner.getView();
                ExtensionsKt.show(mainView == null ? null : mainView.findViewById(R.id.toolbar_settings));
            }
            break;
             default:{
                NotificationsFragment owner = this.owner;

                // getView is read when the runnable runs, not when it is built, so the lookup sees
                // the view that exists at that moment.
                View mainView= owner.getView();
                ExtensionsKt.show(mainView == null ? null : mainView.findViewById(R.id.toolbar_settings));
            }
        }
    }
}

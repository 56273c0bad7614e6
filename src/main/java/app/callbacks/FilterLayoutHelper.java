/*
 * Shows a filter screen's frame layout and the button with the given id in that activity.
 */
package app.callbacks;

import android.widget.FrameLayout;

import com.telvodor.android.activities.FilterActivity;

import app.ui.ExtensionsKt;

public final class FilterLayoutHelper {
    public static void bindFilterLayout(FrameLayout frameLayout, FilterActivity filterActivity, int buttonId) {
        ExtensionsKt.show(frameLayout);
        ExtensionsKt.show(filterActivity.findViewById(buttonId));
    }
}

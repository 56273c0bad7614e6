/*
 * Shows or hides the indicator on the main notifications tab from the sum of two counts: the value
 * the Consumer receives and the value stored in a preference. The two kinds run the same steps.
 * For kind 0 the preference holds the required count, and for any other kind it holds the
 * notification count. So whichever count changes, the same indicator is recomputed from both.
 */
package app.callbacks;

import com.telvodor.android.R;
import com.telvodor.android.activities.MainActivity;
import com.telvodor.android.views.MainTabLayout;

import com.f2prateek.rx.preferences2.Preference;
import io.reactivex.functions.Consumer;
import app.ui.widget.TabButton;
import kotlin.jvm.internal.Intrinsics;

public final class CountBadgeUpdater implements Consumer<Object> {
    public final int kind;
    public final MainActivity activity;
    public final Preference<Integer> preference;

    @Override
    public final void accept(Object obj) {
        int obj2;
        int i;
        switch (kind) {
            case 0:
                MainActivity activity = this.activity;
                Preference<Integer> preference = this.preference;
                obj2 = ((Integer) obj).intValue();
                i = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(preference, "$requiredCountPref");
                // Emissions that arrive while the activity is finishing or destroyed are dropped
                // before any view lookup.
                if (activity.isFinishing() || activity.isDestroyed()) return;

                Object obj3 = preference.get();
                // The preference must hold a value; a null one makes checkNotNull throw
                // NullPointerException.
                Intrinsics.checkNotNull(obj3);
                // Example: an emitted 0 and a stored 3 give 3 > 0, so the indicator shows. It
                // hides only when the sum is 0 or less.
                boolean hasIndicator = obj2 + ((Number) obj3).intValue() > 0;
                TabButton notificationsTab = ((MainTabLayout) activity.findViewById(R.id.main_tabs)).getNotificationsTab();
                // The tab layout must expose a notifications tab, or checkNotNull throws.
                Intrinsics.checkNotNull(notificationsTab);
                notificationsTab.setHasIndicator(hasIndicator);
                return;
        }

        // Every kind except 0 reaches this block, where the preference is the notification count
        // and the emitted value the other count.
        MainActivity activity2 = this.activity;
        Preference<Integer> preference2 = this.preference;
        int i2 = ((Integer) obj).intValue();
        int i3 = MainActivity.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(activity2, "this$0");
        Intrinsics.checkNotNullParameter(preference2, "$notificationCountPref");
        if (activity2.isFinishing() || activity2.isDestroyed()) return;
        Object obj4 = preference2.get();
        Intrinsics.checkNotNull(obj4);
        boolean hasIndicator = ((Number) obj4).intValue() + i2 > 0;
        TabButton notificationsTab = ((MainTabLayout) activity2.findViewById(R.id.main_tabs)).getNotificationsTab();
        Intrinsics.checkNotNull(notificationsTab);
        notificationsTab.setHasIndicator(hasIndicator);
    }

    public CountBadgeUpdater(MainActivity activity, Preference<Integer> preference, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.preference = preference;
    }
}

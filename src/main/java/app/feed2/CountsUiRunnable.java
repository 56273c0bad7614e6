/*
 * Handles a failed Rx call: call casts the emitted value to a Throwable, logs it with the stored
 * name, then runs the onError callback. Kind 0 logs a pathway-creation message and any other kind
 * logs a target-creation message.
 */
package app.feed2;

import timber.log.Timber;
import rx.functions.Action1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CountsUiRunnable<T> implements Action1<T> {

    public final String name;
    public final Function0<?> onError;
    public final int kind;

    public CountsUiRunnable(String name, Function0<?> onError, int kind) {
        this.kind = kind;
        this.name = name;
        this.onError = onError;
    }

    @Override
    public final void call(T obj) {
        String itemName = this.name;
        Function0<?> callback = this.onError;
        // A value that is not a Throwable fails this cast with ClassCastException, so nothing is
        // logged and the callback does not run.
        Throwable throwable = (Throwable) obj;
        switch (this.kind) {
            case 0:
                // A null name or onError throws here, before the log line or the callback.
                Intrinsics.checkNotNullParameter(itemName, "$name");
                Intrinsics.checkNotNullParameter(callback, "$onError");
                Timber.e(throwable, Intrinsics.stringPlus("Error creating pathway: ", itemName));
                callback.invoke();
                return;
            default:
                Intrinsics.checkNotNullParameter(itemName, "$name");
                Intrinsics.checkNotNullParameter(callback, "$onError");
                Timber.e(throwable, Intrinsics.stringPlus("Error creating target: ", itemName));
                callback.invoke();
                return;
        }
    }
}

/*
 * Runs one of two deferred actions for an input shown in an InputFeedFragment. Kind 0 records the
 * input as expanded in the fragment's expandedState, keyed by its input id. Any other kind asks
 * the host activity, taken as a BaseTelvodorActivity, to open the input by id. That path does
 * nothing when the fragment has no activity or the input id is null.
 */
package app.feed;

import androidx.fragment.app.Fragment;

import app.callbacks.BaseTelvodorActivity;

import com.telvodor.android.model.Input;

import kotlin.jvm.internal.Intrinsics;

public final class InputUpdater implements Runnable {
    /**
     * Zero marks the input expanded, and every other value opens it.
     */
    public final int kind;
    public final InputFeedFragment owner;
    public final Input input;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                InputFeedFragment this$0 = this.owner;
                Input $input = this.input;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter($input, "$input");
                this$0.expandedState.put($input.getInputId(), Boolean.TRUE);
                return;
            default:
                Fragment this$02 = this.owner;
                Input $input2 = this.input;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Intrinsics.checkNotNullParameter($input2, "$input");
                BaseTelvodorActivity baseTelvodorActivity = (BaseTelvodorActivity) this$02.getActivity();
                if (baseTelvodorActivity != null) {
                    Long inputId = $input2.getInputId();
                    if (inputId != null) {
                        long inputId2 = inputId.longValue();
                        baseTelvodorActivity.openInputById(Long.valueOf(inputId2));
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public InputUpdater(InputFeedFragment inputFeedFragment, Input input, int kind) {
        this.kind = kind;
        this.owner = inputFeedFragment;
        this.input = input;
    }
}

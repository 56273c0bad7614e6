package app.disposable;

import java.util.concurrent.atomic.AtomicReference;

import reactive.Disposable;

/**
 * Holds a Disposable. Disposing this also disposes the held one.
 */
public final class AtomicDisposable extends AtomicReference<Disposable> implements Disposable {

    @Override
    public boolean isDisposed() {
        // The initial null value counts as not disposed.
        return get() == EmptyDisposable.INSTANCE;
    }

    /**
     * Disposes this Disposable and the one it holds.
     */
    @Override
    public void dispose() {
        if (get() != EmptyDisposable.INSTANCE) {
            // getAndSet hands the held Disposable to one caller only, so concurrent calls dispose
            // it at most once.
            Disposable d = getAndSet(EmptyDisposable.INSTANCE);
            if (d != null && d != EmptyDisposable.INSTANCE) {
                d.dispose();
            }
        }
    }
}

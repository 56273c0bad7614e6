package app.disposable;

import reactive.Disposable;

/**
 * Disposable that is always disposed; used as the disposed marker.
 */
public enum EmptyDisposable implements Disposable {
    /** The singleton instance. */
    INSTANCE;

    @Override
    public boolean isDisposed() {
        // Always true, which lets INSTANCE serve as the disposed marker.
        return true;
    }

    @Override
    public void dispose() {
        // nothing
    }
}

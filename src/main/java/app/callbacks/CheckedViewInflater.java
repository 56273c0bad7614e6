package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class CheckedViewInflater {
    // Fails with the given expression text if the inflater returns no view
    public static View inflateChecked(ViewGroup parent, int resource, ViewGroup root, boolean attachToRoot, String expression) {
        // parent only provides the Context; root and attachToRoot decide attachment.
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, root, attachToRoot);
        if (view == null) {
            throw new NullPointerException(expression + " must not be null");
        }
        return view;
    }
}

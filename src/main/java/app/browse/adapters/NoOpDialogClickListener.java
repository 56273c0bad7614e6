package app.browse.adapters;

import android.content.DialogInterface;

import reflect.KProperty;

/**
 * Holds no state, so the single INSTANCE serves every dialog that needs it.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Only reads the skill holder's delegated properties; the dialog needs no action.
        KProperty[] properties = FeedAdapter.SkillViewHolder.delegatedProperties;
    }
}

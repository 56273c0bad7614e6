package app.callbacks

/** Marks an activity whose status bar is left as it is on resume (UiHelper.applyStatusBarStyle). */
interface UnmonitoredActivity

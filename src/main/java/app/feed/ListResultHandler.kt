package app.feed

/**
 * Stores the preferences on the owner, then updates its views on the UI thread. The update is
 * skipped when activity is null.
 */
class ListResultHandler(
    val owner: NotificationsFragment
) : Function1<ArrayList<NotificationPreference>, Unit> {
    override fun invoke(value: ArrayList<NotificationPreference>) {
        owner.pushPreferences = value

        owner.activity?.runOnUiThread(ToolbarSettingsRunnable(owner, 1))
    }
}

/*
 * Toggles a group's membership when invoked. It flips isMember locally, sends a join or leave
 * request for the current user's profile, and refreshes the card's join state. The local flag and
 * the card change even when there is no user profile, in which case no request is sent.
 * GroupUpdateTask receives the response on the io scheduler, and CALLBACK_11 is passed as the
 * error handler.
 */
package app.browse.adapters

import app.callbacks.CallbackDispatcher2
import app.feed2.GroupUpdateTask
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.Group
import com.telvodor.android.model.network.GroupJoinRequest
import rx.schedulers.Schedulers

class GroupMembershipToggle(private val group: Group, private val holder: GroupCardViewHolder) : Function0<Unit> {
    override fun invoke() {
        // The flag flips before the request, so joined holds the new state: a member becomes a
        // non-member and leaveGroup is called.
        group.isMember = !group.isMember
        val joined = group.isMember
        val groupCopy = group
        Api.createApiService().apply {
            val user = TelvodorApplication.getCurrentUser()
            // join and leave are only sent for a known user profile
            user?.userProfileId?.let { userProfileId ->
                val retrofitObservable = if (joined) {
                    joinGroup(groupCopy.groupId,
                            GroupJoinRequest(groupCopy.groupId, userProfileId))
                } else {
                    leaveGroup(groupCopy.groupId)
                }

                retrofitObservable
                        .observeOn(Schedulers.io())
                        .subscribe(GroupUpdateTask(group, 0),
                                CallbackDispatcher2.CALLBACK_11)
            }
        }
        // Runs right after the request is subscribed, so the card shows the new state without
        // waiting for the server.
        holder.updateJoinState()
    }
}

/*
 * Renders one group card from a cursor row. bind rebuilds the Group, fills the name and
 * description, stacks member avatars with a count badge, and wires click handlers that each pass
 * the holder and an action number to GroupClickListener. The group field is shared state: bind
 * sets it first, and updateJoinState and the listeners read it afterwards, so updateJoinState does
 * nothing until a bind has produced a group. The canJoin and readOnly flags decide whether the
 * join controls and the menu button are visible.
 */
package app.browse.adapters

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.BaseTelvodorActivity
import app.ui.hide
import app.ui.show
import app.viewbinding.findViewHolderView
import com.telvodor.android.R
import com.telvodor.android.model.Group
import com.like.LikeButton
import java.lang.ref.WeakReference

/**
 * Binds one group card from a cursor row. The activity is held through a WeakReference, so
 * join-state updates stop once it is gone. Each tap target has its own GroupClickListener action.
 */
class GroupCardViewHolder(itemView: View, @JvmField val activityRef: WeakReference<BaseTelvodorActivity>, @JvmField val readOnly: Boolean, @JvmField val canJoin: Boolean, @JvmField val groupEvents: (() -> Unit)?) : RecyclerView.ViewHolder(itemView) {
    private val groupName: TextView by findViewHolderView(R.id.group_name)
    private val description: TextView by findViewHolderView(R.id.group_description)
    private val groupMembers: FrameLayout by findViewHolderView(R.id.group_member_images)
    val menuButton: View by findViewHolderView(R.id.group_menu_touch_area)
    private val joinButton: View by findViewHolderView(R.id.group_join_touch_area)
    val joinAnimation: LikeButton by findViewHolderView(R.id.group_join_button)
    private val joinButtonText: TextView by findViewHolderView(R.id.group_join_label)
    private val groupCard: View by findViewHolderView(R.id.group_card)
    @JvmField
    var group: Group? = null

    /**
     * Returns early if the activity is gone or no group is bound. The animation is marked liked
     * for both members and pending members. The label shows joined or pending in blue; otherwise
     * it shows a membership request when PrivacyLevel is 1, or plain join.
     */
    fun updateJoinState() {
        val activity = activityRef.get() ?: return
        val group = group ?: return
        joinAnimation.isLiked = group.isMember || group.isPendingMember
        if (group.isMember) {
            joinButtonText.setTextColor(activity.resources.getColor(R.color.blue))
            joinButtonText.setText(R.string.joined)
        } else if (group.isPendingMember) {
            joinButtonText.setTextColor(activity.resources.getColor(R.color.blue))
            joinButtonText.setText(R.string.requestPending)
        } else {
            joinButtonText.setTextColor(activity.resources.getColor(R.color.submarine))
            joinButtonText.setText(if (group.PrivacyLevel == 1)  R.string.requestMembership else R.string.join)
        }
    }

    fun bind(cursor: Cursor){
        // group is assigned before the null check, so a row that yields no Group leaves group null
        // and returns without touching the views or listeners.
        group = Group.buildFromCursor(cursor)
        val groupObj = group ?: return

        groupName.text = groupObj.name
        description.text = groupObj.description

        val context = groupMembers.context
        if (context != null) {
            val inflater = LayoutInflater.from(groupMembers.context)
            // Holders are recycled, so old children are removed first; otherwise the previous
            // group's avatars would stay in the stack.
            groupMembers.removeAllViews()


            groupObj.members?.also { members ->
                members.forEachIndexed { index, user ->
                    val member = inflater.inflate(R.layout.group_member_avatar, groupMembers, false) as ImageView
                    val margin = member.layoutParams as ViewGroup.MarginLayoutParams
                    // Each avatar is shifted 30dp further right than the one before, so they
                    // overlap in a row. At density 2.0, the avatar at index 2 gets a 120px left
                    // margin.
                    margin.setMargins((index * 30 * groupMembers.context.resources.displayMetrics.density).toInt(), 0, 0, 0)
                    user.loadAvatarImage(member)
                    groupMembers.addView(member, index)
                }
            }

            // This is the number of members not shown as avatars. MemberCount 12 with 3 avatars
            // gives 9, shown as "+9". When members is null, the whole MemberCount counts as
            // remaining.
            val remainingMembersCount = (groupObj.members?.size ?: 0).let { groupObj.MemberCount - it }

            if(remainingMembersCount > 0) {
                val memberCount = inflater.inflate(R.layout.group_member_count, groupMembers, false) as TextView
                val margin = memberCount.layoutParams as ViewGroup.MarginLayoutParams
                // The badge takes the slot after the last avatar, using the same 30dp step.
                val index = groupObj.members?.size ?: 0
                margin.setMargins((index * 30 * groupMembers.context.resources.displayMetrics.density).toInt(), 0, 0, 0)
                // A remainder of 100 or more shows "99+" instead of the exact number.
                memberCount.text = "+$remainingMembersCount".let { num ->
                    if(remainingMembersCount < 100) num else {
                        "99+"
                    }
                }
                groupMembers.addView(memberCount)
            }
        }

        groupCard.setOnClickListener {
            // Action codes are 0 for the card, 1 for the join animation, 2 for the join area and 3
            // for the menu. Each bind replaces the listeners of the previous binding.
            GroupClickListener(this, 0).onClick(it)
        }

        if(canJoin) {
            show(joinButton)
            updateJoinState()

            joinAnimation.setOnClickListener {
                GroupClickListener(this, 1).onClick(it)
            }

            joinButton.setOnClickListener {
                GroupClickListener(this, 2).onClick(it)
            }
        } else {
            hide(joinButton)
        }

        menuButton.setOnClickListener { GroupClickListener(this, 3).onClick(it) }

        // On a card that is not readOnly, the menu is hidden unless canJoin is false and the user
        // is a member. On readOnly cards it is left as it is.
        if ((canJoin || !groupObj.isMember) && !readOnly) {
            hide(menuButton)
        }
    }
}

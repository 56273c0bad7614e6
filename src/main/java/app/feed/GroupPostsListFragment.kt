/*
 * Loads one group and a few of its members for a list screen. buildGroupsQuery selects the group's
 * local row by id. loadFirstPage fires two API requests that deliver on the main thread into two
 * shared holders. Each GroupMembersConsumer gets the holders in the opposite order plus its own
 * index, 0 for the group and 1 for the members. No further pages exist.
 */
package app.feed

import android.os.Bundle
import app.feed2.GroupMembersConsumer
import app.feed2.InputRepository.ListCallback
import app.feed2.PagingErrorConsumer
import com.telvodor.android.Api
import kotlin.jvm.internal.Ref
import rx.android.schedulers.AndroidSchedulers

class GroupPostsListFragment : GroupListFragment() {
    var groupId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupId = arguments?.getLong("groupId")
    }

    override fun buildGroupsQuery() : String {
        val query = com.squareup.phrase.Phrase.from("SELECT * FROM \u007bgroup_table\u007d WHERE \u007bgroup_id_row\u007d=\u007bgroup_id\u007d")
        query.put("group_table", "groups")
        query.put("group_id_row", "_id")
        // A missing id becomes -1.
        query.put("group_id",(groupId?.toInt() ?: -1))
        return query.format().toString()
    }

    override fun loadFirstPage(pagingListener: ListCallback?) {
        val localGroupId =  groupId
        // Without a group id, nothing is requested and the listener is never called.
        if(localGroupId!=null) {
            val id=localGroupId.toLong()
            val api = Api.createApiService()
            // Shared holders filled by whichever response arrives first
            val group = Ref.ObjectRef<Any?>()
            val members = Ref.ObjectRef<Any?>()
            api.getGroup(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    GroupMembersConsumer(
                        group,
                        members,
                        id,
                        pagingListener,
                        0
                    ), PagingErrorConsumer(pagingListener, 0)
                )
            // The members consumer takes the holders with members first and index 1, and its error
            // consumer also uses 1, matching the group request's 0.
            api.getGroupMembers(id,5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GroupMembersConsumer(members,group,id,pagingListener,1), PagingErrorConsumer(pagingListener,1))
        }

    }

    /**
     * Empty, so only the first page is ever loaded.
     */
    override fun loadNextPage(pagingListener: ListCallback?) {

    }

}

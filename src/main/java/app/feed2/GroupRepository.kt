/*
 * Writes groups fetched from the server into the local SQLite database inside one transaction per
 * call. saveGroupWithMembers stores a single group with its member list and a member count.
 * saveGroups stores a page of groups together with their order in a feed through user_group rows.
 * Each method reports the outcome through its callback only after the transaction has ended.
 */
package app.feed2

import android.database.sqlite.SQLiteDatabase
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.Group
import com.telvodor.android.model.User
import com.telvodor.android.model.UserGroup
import com.telvodor.android.model.network.ItemsListResponse
import kotlin.jvm.internal.Ref
import timber.log.Timber

internal object GroupRepository {
    @JvmStatic
    fun saveGroupWithMembers(
        groupRef: Ref.ObjectRef<Group?>,
        membersRef: Ref.ObjectRef<ItemsListResponse<User>?>,
        groupId: Long,
        callback: InputRepository.ListCallback
    ) {
        // When either reference is still empty, the method returns without calling the callback.
        val group = groupRef.element ?: return
        val members = membersRef.element ?: return

        // The server total wins when present; otherwise the loaded members are counted. For
        // example, 3 members and no TotalCount gives 3.
        val membersCount =
            members.TotalCount ?: members.Items.size.toLong()

        val groupMetadata = Group(
            group.GroupId, group.Name, group.Description, membersCount,
            group.PrivacyLevel, group.IsMember, group.IsPendingMember, members.Items
        )

        val db = TelvodorApplication.getDatabase()
        val tx = db.newTransaction()

        try {
            try {
                // CONFLICT_REPLACE overwrites any stored row for the same group with the fresh
                // metadata.
                db.insert(
                    "groups",
                    groupMetadata.contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
                tx.setSuccessful()
            } catch (e: Exception) {
                Timber.e(e, "Failed to save group to db: %s", groupId)
                // The finally block still ends the transaction, and without setSuccessful the
                // insert is rolled back before onFailure returns to the caller.
                callback.onFailure()
                return
            }
        } finally {
            tx.end()
        }
        // Reached only after a committed transaction, so the caller learns of success once the row
        // is stored.
        callback.onResult(true, false)
    }

    fun saveGroups(groups: List<Group>, feedType: String, offset: Int, callback: ((Boolean) -> Unit)?) {
        val db = TelvodorApplication.getDatabase()
        val tx = db.newTransaction()
        try {
            try {
                // If it's a fresh load we need to delete the old content
                if (offset == 0) {
                    db.delete(
                        "user_group",
                        "FeedType=?",
                        feedType
                    )
                }

                var position = 0
                for (group: Group in groups) {
                    // Ordering continues from the page offset. For example, offset 20 with three
                    // groups gives 20, 21 and 22.
                    val userGroup: UserGroup = UserGroup(
                        group.GroupId, offset + position, feedType
                    )
                    position = position + 1
                    db.insert("groups", group.contentValues, SQLiteDatabase.CONFLICT_REPLACE)
                    db.insert(
                        "user_group", userGroup.contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                }

                tx.setSuccessful()
            } catch (e: Exception) {
                Timber.e(e, "Failed to update groups")
                // A failure anywhere in the loop rolls back the delete as well, so the earlier
                // page order stays intact.
                callback?.invoke(false)
                return
            }
        } finally {
            tx.end()
        }
        // The callback is optional and is invoked with true only after the commit.
        callback?.invoke(true)
    }
}

/*
 * Fetches targets from the server and stores them in the local database as ordered rows per feed
 * type. It also sends follow and unfollow requests, and mirrors the follow state locally in the
 * database and in the input state. saveTargets can place a "create target" row first on a fresh
 * load. Server results are observed on the Android main thread.
 */
package app.feed2

import android.database.sqlite.SQLiteDatabase
import app.callbacks.AsyncResultCallback
import app.callbacks.CallbackDispatcher2
import app.callbacks.CallbackDispatcher3
import app.callbacks.RequestResultCallback
import app.ui.InputActions
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.Target
import com.segment.analytics.Properties
import rx.android.schedulers.AndroidSchedulers
import com.squareup.phrase.Phrase

internal object TargetRepository {
    @JvmStatic
    fun fetchTargets() {
        // Results and errors are observed on the main thread and passed to the named handlers.
        Api.createApiService()
            .authoredTargets
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RequestResultCallback.AUTHORED_TARGETS_RESULT,
                CallbackDispatcher2.CALLBACK_20
            )
    }

    /**
     * JvmOverloads gives Java callers overloads for the defaulted offset and showCreateTarget
     * arguments.
     */
    @JvmOverloads
    fun saveTargets(
        targets: List<Target>?,
        feedType: String,
        offset: Int = 0,
        showCreateTarget: Boolean = false
    ) {
        var offset = offset
        // Nothing is written for a null list, or for an empty list when no create entry is asked
        // for. An empty list with showCreateTarget true still clears the feed and inserts that
        // entry.
        if (targets == null || !showCreateTarget && targets.isEmpty()) {
            return
        }

        val db = TelvodorApplication.getDatabase()
        val tx = db.newTransaction()

        try {
            // If it's a fresh load we need to delete the old content
            if (offset == 0) {
                db.delete("target", "FeedType=?", feedType)

                // The create entry is added only on a fresh load (offset 0) and takes ordering 0.
                // For example, two targets then get orderings 1 and 2.
                if (showCreateTarget) {
                    val createTarget: Target = Target(R.string.create_target)
                    createTarget.Ordering = offset
                    createTarget.FeedType = feedType

                    db.insert(
                        "target",
                        createTarget.contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )

                    offset++
                }
            }

            var position = 0
            for (target: Target in targets) {
                // Each target object is changed in place to carry its ordering and feed type
                // before its row is written.
                target.Ordering = position + offset
                target.FeedType = feedType

                position = position + 1

                db.insert("target", target.contentValues, SQLiteDatabase.CONFLICT_REPLACE)
            }

            tx.setSuccessful()
        } finally {
            tx.end()
        }
    }

    fun sendFollowState(target: Target, isFollowing: Boolean, createPlan: Boolean) {
        val api = Api.createApiService()
        // Following creates the target on the server; unfollowing deletes it by id.
        val request =
            if (isFollowing) api.createTarget(target) else api.deleteTarget(target.targetId)

        val event = if (isFollowing) "Plan Followed" else "Plan Unfollowed"
        val props: Properties = Properties()

        props.put("TargetId", target.targetId)
        props.put("TargetName", target.name)

        // createPlan and the event details go to the success callback, which receives the result
        // on the main thread.
        request.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                AsyncResultCallback(
                    createPlan, event, props
                ), CallbackDispatcher3.targetFollowErrorHandler
            )
    }

    /**
     * Sends whatever target.IsFollowing already holds (null counts as false) to the server, the
     * database and the input state. It never toggles the value.
     */
    fun updateFollowState(target: Target, createFollow: Boolean) {
        val isFollowing = target.isFollowing == true
        // The request is only started here, and the local database and input state are updated at
        // once without waiting for the server response.
        sendFollowState(target, isFollowing, createFollow)

        setLocalFollowing(target.targetId, isFollowing)
        InputActions.setFollowing(Input.from(target), isFollowing)
    }

    fun setLocalFollowing(targetId: Long, state: Boolean) {
        val db = TelvodorApplication.getDatabase()
        val tx = db.newTransaction()

        try {
            // Example: targetId 5 with state true gives UPDATE target SET IsFollowing=1 WHERE
            // TargetId=5.
            val query =
                Phrase.from("UPDATE {target_table} SET {is_following}={is_following_value} WHERE {target_id}={target_id_value}")
            query.put("target_table", "target")
            query.put("is_following", "IsFollowing")
            query.put("is_following_value", if (state) 1 else 0)
            query.put("target_id", "TargetId")
            query.put("target_id_value", targetId.toString())

            db.execute(query.format().toString())

            tx.setSuccessful()
        } finally {
            tx.end()
        }
    }
}

/*
 * Plain Gson model of one notification: each field is filled from the JSON key named in its
 * annotation, and any key missing from the payload leaves that field null. Type-specific details
 * arrive in a nested Parameters object, whose person field in turn holds a Person, so one JSON
 * object maps onto three classes. The companion holds the type names as ordinary string values.
 */
package com.telvodor.android.model

import com.google.gson.annotations.SerializedName

class Notification {
    @SerializedName("CreatedDate")
    var createdDate: String? = null

    /**
     * The JSON key contains a space, so the payload must spell it exactly that way for this field
     * to be filled.
     */
    @SerializedName("Formatted Date")
    var formattedDate: String? = null

    @SerializedName("NotificationId")
    var notificationId: Long? = null

    @SerializedName("NotificationText")
    var notificationText: String? = null

    @SerializedName("NotificationType")
    var notificationType: String? = null

    @SerializedName("Parameters")
    var parameters: Parameters? = null

    @SerializedName("ReadFlag")
    var readFlag: Boolean? = null

    /**
     * Declared with val rather than const, so Java callers reach these through the companion's
     * getters, not as compile-time constants.
     */
    companion object {
        val TYPE_MENTION_IN_COMMENT = "MentionInComment"
        val TYPE_REPLY_TO_COMMENT = "ReplyToComment"

        val TYPE_LIKE_COMMENT = "LikeComment"
        val TYPE_SINGLE_RECOMMENDATION = "SingleRecommendation"

        val TYPE_NEW_USER_FOLLOWER = "NewUserFollower"
        val TYPE_ASSIGNED_LEARNING = "AssignedLearning"

        val TYPE_COMPLETED_RECOMMENDATION = "CompletedRecommendation"
        val TYPE_COMPLETED_ASSIGNED_LEARNING = "CompletedAssignedLearning"

        val TYPE_NEW_TARGET_AUTHOR = "NewTargetAuthor"
        val TYPE_NEW_TARGET_RESOURCE = "NewTargetResource"
        val TYPE_GROUP_INVITE = "GroupInvite"
    }

    /**
     * Being inner, each Parameters instance carries a reference to an enclosing Notification;
     * every field is nullable because any key may be absent from the payload.
     */
    inner class Parameters {
        @SerializedName("AlreadyCompleted")
        var alreadyCompleted: Boolean? = null

        @SerializedName("Comment")
        var comment: String? = null

        @SerializedName("CommentId")
        var commentId: String? = null

        @SerializedName("DueDate")
        var dueDate: String? = null

        @SerializedName("GroupId")
        var groupId: Long? = null

        @SerializedName("GroupName")
        var groupName: String? = null

        @SerializedName("InputId")
        var inputId: Long? = null

        @SerializedName("InputType")
        var inputType: String? = null

        @SerializedName("InputUrl")
        var inputUrl: String? = null

        @SerializedName("ParentCommentText")
        var parentCommentText: String? = null

        @SerializedName("Person")
        var person: Person? = null

        @SerializedName("PersonCount")
        var personCount: Int? = null

        @SerializedName("SourceUrl")
        var sourceUrl: String? = null

        @SerializedName("TargetId")
        var targetId: Long? = null

        @SerializedName("TargetTitle")
        var targetTitle: String? = null

        @SerializedName("Title")
        var title: String? = null
    }

    /**
     * Profile details of a user named in a notification's parameters; the profile id is text while
     * the profile key is numeric.
     */
    inner class Person {
        @SerializedName("UserFullName")
        var fullName: String? = null

        @SerializedName("UserPictureUrl")
        var pictureUrl: String? = null

        @SerializedName("UserProfileUrl")
        var profileUrl: String? = null

        @SerializedName("UserProfileId")
        var userProfileId: String? = null

        @SerializedName("UserProfileKey")
        var userProfileKey: Long? = null
    }
}

/*
 * Models one comment with its nested replies and mentions, passed between Android components as a
 * Parcelable. getComment turns the raw text into display text: it unescapes HTML, swaps mention
 * placeholders for names through applyMentions, and, when a click handler is given, clips long
 * text and appends a clickable read-more link. writeToParcel and the CREATOR write and read the
 * fields in one fixed order, and they reach nested replies through the same CREATOR.
 */
package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import org.apache.commons.lang3.StringUtils
import app.ui.NullableParcelable
import app.ui.readBoolean as readNullableBoolean
import app.ui.readInteger
import app.ui.readLong as readNullableLong
import app.ui.unescapeHtml
import java.util.regex.Pattern

/**
 * Replies holds child comments of the same class, so a thread can nest to any depth.
 */
class Comment(var Id: Int? = null, var ParentId: Int? = null, var Comment: String? = null, var ShowReadMore: Boolean? = null, var UserProfileKey: Long? = null,
              var ProfileImage: String? = null, var Name: String? = null, var UserUrl: String? = null, var DateAdded: String? = null,
              var IsInappropriate: Boolean? = null, var IsOwner: Boolean? = null, var FavoritedByUser: Boolean? = null,
              var FavoritedCount: Int? = null, var HasShowMoreReplies: Boolean? = null, var RemainingReplies: Int? = null,
              var ReplyLimit: Int? = null, var Edited: Boolean? = null, var Replies: Array<Comment>? = null,
              var Mentions: Array<Mention>? = null) : NullableParcelable() {

    /** Lower-case names for the takeaway screens. */
    @get:JvmName("id") val id: Int? get() = Id
    @get:JvmName("parentId") val parentId: Int? get() = ParentId
    @get:JvmName("replies") val replies: Array<Comment>? get() = Replies
    /**
     * A read-write alias: setting it changes IsInappropriate itself.
     */
    var isInappropriate: Boolean? get() = IsInappropriate; set(value) { IsInappropriate = value }

    /**
     * Name with its HTML entities unescaped.
     */
    val displayName: String?
        get() = Name.unescapeHtml()

    // Replaces each "@[userProfileKey]" placeholder with the mentioned user's name
    private fun applyMentions(text: String?): String? {
        if (text == null) return null
        var commentText = text
        if (Mentions != null) {
            // j walks forward from 0 while i stays fixed at the last index, so each mention is
            // visited once, in order. For two mentions, j takes 0 and then 1, and the loop breaks
            // once j2 reaches 2. An empty array gives i = -1 and skips the loop.
            var j = 0
            var i = Mentions!!.size - 1
            while (i >= 0) {
                val j2 = j + 1
                // The brackets are escaped, so a key of 42 gives a pattern that matches the
                // literal text @[42].
                val pattern = "@\\[" + Mentions!![j].UserProfileKey + "\\]"
                // A mention without a name leaves its placeholder in the text.
                if (Mentions!![j].Name != null) {
                    val p = Pattern.compile(pattern)
                    commentText = p.matcher(commentText).replaceAll(StringUtils.trim(Mentions!![j].Name))
                }
                if (j2 > i) break
                j = j2
            }
        }
        return commentText
    }

    fun getComment(onClick: (() -> Unit)?): CharSequence? {
        // Replies, marked by a non-null ParentId, get a shorter limit than top-level comments.
        val maxChars = if (this.ParentId != null) 88 else 100
        // Null or empty text is returned unchanged and skips unescaping and mention handling.
        return if (TextUtils.isEmpty(this.Comment)) {
            this.Comment
        } else {
            var text = applyMentions(this.Comment.unescapeHtml()) ?: ""
            var spannable = SpannableStringBuilder(text)
            // Long comments are cut short and end with a clickable "read more" link
            if (text.length > maxChars && onClick != null) {
                val readMore = TelvodorApplication.get().resources.getString(R.string.read_more)
                // The cut leaves room for the link. For a top-level comment and a 9-character link
                // text, 91 characters remain, and with the space and the link the result is 101
                // characters.
                text = text.substring(0, maxChars - readMore.length)
                spannable = SpannableStringBuilder(text)
                spannable.append(" ")
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        onClick()
                    }
                }
                spannable.append(readMore)
                // The span covers only the appended link text, not the space before it.
                spannable.setSpan(clickableSpan, spannable.length - readMore.length, spannable.length, 0)
            }
            spannable
        }
    }

    /**
     * Field order here must match the argument order in createFromParcel exactly, because the
     * parcel holds values by position. A new field must go in the same place in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInteger(this.Id)
        dest.writeInteger(this.ParentId)
        dest.writeString(this.Comment)
        dest.writeBoolean(this.ShowReadMore)
        dest.writeLong(this.UserProfileKey)
        dest.writeString(this.ProfileImage)
        dest.writeString(this.Name)
        dest.writeString(this.UserUrl)
        dest.writeString(this.DateAdded)
        dest.writeBoolean(this.IsInappropriate)
        dest.writeBoolean(this.IsOwner)
        dest.writeBoolean(this.FavoritedByUser)
        dest.writeInteger(this.FavoritedCount)
        dest.writeBoolean(this.HasShowMoreReplies)
        dest.writeInteger(this.RemainingReplies)
        dest.writeInteger(this.ReplyLimit)
        dest.writeBoolean(this.Edited)
        // Each reply is written through its own writeToParcel, so the whole reply tree goes into
        // the parcel.
        dest.writeTypedArray(this.Replies, flags)
        dest.writeTypedArray(this.Mentions, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Comment> {
        override fun createFromParcel(source: Parcel): Comment {
            return Comment(source.readInteger(), source.readInteger(), source.readString(), source.readNullableBoolean(),
                    source.readNullableLong(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readNullableBoolean(), source.readNullableBoolean(), source.readNullableBoolean(), source.readInteger(), source.readNullableBoolean(),
                    source.readInteger(), source.readInteger(), source.readNullableBoolean(),
                    source.createTypedArray(Comment.CREATOR), source.createTypedArray(Mention.CREATOR))
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<Comment?> {
            return arrayOfNulls(size)
        }
    }
}

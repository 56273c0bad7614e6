/*
 * Models a pathway as a tree of sections (Level objects), lessons, steps and resource items, read
 * from JSON and passed between Android components as a Parcelable. Derived properties walk that
 * tree in order to flatten it into inputs or headers and to count required and completed items.
 * setEnrolled changes the in-memory flag first, then the cached input row inside a database
 * transaction, then starts a server call on the io scheduler and sends a tracking event without
 * waiting for that call. Parcel reading and writing share one fixed field order, with Details
 * carried as a JSON string.
 */
package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable
import app.callbacks.CallbackDispatcher2
import app.callbacks.RequestCallbacks
import app.callbacks.RequestResultCallback
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.segment.analytics.Properties
import com.squareup.phrase.Phrase
import rx.schedulers.Schedulers
import app.feed2.RefreshNotifier
import app.feed2.Tracker

data class Pathway(
        val Id: Long,
        val Title: String?,
        val ImageUrl: String?,
        val Summary: String?,
        val Completed: Boolean,
        val Queued: Boolean,
        val Details: PathwayDetails
) : Parcelable {
    val title: String? @JvmName("title") get() = Title
    val imageUrl: String? @JvmName("imageUrl") get() = ImageUrl
    val summary: String? @JvmName("summary") get() = Summary

    val id: Long @JvmName("id") get() = Id

    fun isEnrolled() = Details.IsEnrolled

    /**
     * True only for exactly one section holding exactly one lesson; steps and items are not
     * checked. The [0] index is reached only after size == 1 holds, so an empty Sections array
     * gives false.
     */
    fun isSingleLesson(): Boolean = Details.Sections.size == 1 && Details.Sections[0].Lessons.size == 1

    /**
     * Null Authors and an empty list both give false; one matching userProfileKey is enough for
     * true.
     */
    fun isAuthor(authorId: Long): Boolean = Details.Authors?.any { it.userProfileKey == authorId }  ?: false

    /**
     * Builds a new list on every access, one Input per item in section, lesson, step, item order,
     * so nothing is cached between calls.
     */
    val items: ArrayList<Input>
        get() {
            val inputs = ArrayList<Input>()
            Details.Sections.forEach { section ->
                section.Lessons.forEach { lesson ->
                    lesson.Steps.forEach { step ->
                        step.Items.forEach { resource ->
                            inputs.add (Input.from(resource.Reference, resource.Node, step))
                        }
                    }
                }
            }

            return inputs
        }

    /**
     * Each section header comes directly before its lessons' headers; two sections with 3 and 1
     * lessons give S1, L, L, L, S2, L, six entries. Lesson headers carry a copy of their steps.
     */
    val headers: ArrayList<PathwayHeader>
        get() {
            val items = ArrayList<PathwayHeader>()
            Details.Sections.forEach { section ->
                items.add(PathwayHeader(section.Title, section.Description, isSection = true, number = section.Number, node = section.Node))
                section.Lessons.forEach { lesson ->
                    val header = PathwayHeader(lesson.Title, lesson.Description, isSection = false, number = lesson.Number, node = lesson.Node, steps = lesson.Steps.toList())
                    items.add(header)
                }
            }

            return items
        }

    /**
     * Counts one per section plus one per lesson, matching the size of headers without building
     * it; the example above gives 6.
     */
    val headerCount: Int
        get() {
            var count = 0
            Details.Sections.forEach { section ->
                section.Lessons.forEach {
                    count += 1
                }
                count += 1
            }

            return count
        }

    /**
     * Counts items, not steps, and only in required steps; a required step with 3 items beside an
     * optional step with 5 adds 3.
     */
    val requiredCount: Int
        get() {
            var count = 0
            Details.Sections.forEach { section ->
                section.Lessons.forEach { lesson ->
                    lesson.Steps.forEach { step ->
                        if (step.IsRequired) {
                            count += step.Items.size
                        }
                    }
                }
            }

            return count
        }

    /**
     * Applies the same required-step filter as requiredCount, so it can never exceed it; completed
     * items in optional steps are ignored.
     */
    val completedCount: Int
        get() {
            var count = 0
            Details.Sections.forEach { section ->
                section.Lessons.forEach { lesson ->
                    lesson.Steps.forEach { step ->
                        if (step.IsRequired) {
                            step.Items.forEach { item ->
                                if (item.Reference.IsCompleted) {
                                    count += 1
                                }
                            }
                        }
                    }
                }
            }

            return count
        }

    /**
     * The database write runs on the caller's thread. The server call is subscribed on
     * Schedulers.io, so this returns before any reply, and a failed call leaves the local flag and
     * row as already changed.
     */
    fun setEnrolled(enrolled: Boolean) {
        this.Details.IsEnrolled = enrolled

        // Store the new enrollment flag on the locally cached input row
        val id = Id
        val database = TelvodorApplication.getDatabase()
        val transaction = database.newTransaction()
        // end() in finally runs even if execute throws; markSuccessful is reached only when
        // execute returns normally.
        try {
            // Phrase fills each {key} placeholder, and keys such as {flag} used twice get the same
            // value; every key in the template needs a put before format().
            val query = Phrase.from("UPDATE {input_table} SET {flag}={flag_value} WHERE {input_id}={input_id_value} AND {input_type}='{input_type_value}'")
            query.put("input_table", "input")
            query.put("flag", "isEnrolled")
            // The boolean is stored as 1 or 0.
            query.put("flag_value", if (enrolled) 1 else 0)
            query.put("input_id", "inputId")
            query.put("input_id_value", id.toString())
            query.put("input_type", "inputType")
            query.put("input_type_value", "Pathway")
            database.execute(query.format().toString())
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }

        val pathwayId = Id
        val pathwayName = Title
        val service = Api.createApiService()

        // Both branches send these same properties with their event.
        val properties = Properties()
        properties.put("PathwayId", pathwayId)
        properties.put("PathwayName", pathwayName)

        // Sync the change with the server and record the analytics event
        if (enrolled) {
            // Enrolling posts a PathwayEnrollment carrying true, while withdrawing below calls a
            // separate endpoint that takes only the id.
            service.enrollPathway(PathwayEnrollment(pathwayId, true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(RefreshNotifier(false), RequestCallbacks.ENROLL_PATHWAY_FAILED)

            Tracker.sendEvent("Pathway Enrolled", properties)
        } else {
            service.removeUserPathway(pathwayId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(RequestResultCallback.IGNORED_RESPONSE,
                            CallbackDispatcher2.CALLBACK_15)

            Tracker.sendEvent("Pathway Withdrawn", properties)
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; any nonzero byte reads back as true, and a
     * new Gson rebuilds Details from its JSON string.
     */
    @SuppressWarnings("unused")
    constructor(source: Parcel) : this(source.readLong(), source.readString(), source.readString(),
            source.readString(), source.readByte() != 0.toByte(), source.readByte() != 0.toByte(),
            Gson().fromJson(source.readString(), PathwayDetails::class.java))

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(Id)
        dest.writeString(Title)
        dest.writeString(ImageUrl)
        dest.writeString(Summary)
        dest.writeByte(if (Completed) 1.toByte() else 0.toByte())
        dest.writeByte(if (Queued) 1.toByte() else 0.toByte())
        // Sending Details as one JSON string means the nested Level, Lesson and Step classes need
        // no Parcelable code of their own.
        dest.writeString(Gson().toJson(Details))
    }

    /**
     * Named CREATOR so Android finds the Parcelable creator as a static field; it also holds table
     * and feed-key constants.
     */
    companion object CREATOR : Parcelable.Creator<Pathway> {

        const val TABLE = "pathway"
        const val ID = "Id"

        const val FEED_TYPE_PATHWAYS_PREFIX = "Pathways-"
        const val FEED_TYPE_PATHWAY_REFS_PREFIX = "Pathway-"

        override fun createFromParcel(source: Parcel): Pathway = Pathway(source)
        override fun newArray(size: Int): Array<Pathway?> = arrayOfNulls(size)
    }

    data class Level(
            val Number: Int,
            val Node: String,
            val Title: String?,
            val Description: String?
    ) {
        /**
         * Lessons is not a constructor parameter: it starts empty and holds whatever Gson writes
         * into the field when a Level is deserialized.
         */
        val Lessons = emptyArray<Lesson>()
    }

    data class Lesson(
            val Number: Int,
            val LevelNumber: Int,
            val Node: String,
            val Title: String?,
            val Description: String?
    ) {
        val Steps = emptyArray<Step>()
    }

    data class Step(
            val Number: Int,
            val LevelNumber: Int,
            val LessonNumber: Int,
            val IsRequired: Boolean
    ) {
        val Items = emptyArray<PathwayResourceContainer>()
    }

    data class PathwayDetails(
            val Id: Long,
            val TagNames: List<String>?,
            val Authors: List<User>?,
            val PrivacyLevel: Int,
            val Groups: List<GroupSelectable>?,
            var IsEnrolled: Boolean
    ) {
        /**
         * Gson reads the JSON key Levels into Sections, which is why the section entries are Level
         * objects.
         */
        @SerializedName("Levels")
        val Sections = emptyArray<Level>()
    }
}

/*
 * Writes a feed's inputs as paired user_input and input rows, each tagged with the feed type and
 * the next value of a shared counter: a header when responses exist, then a create button for the
 * authoring header, then each response in array order.
 */
@file:JvmName("InputSaver")

package app.feed2

import android.text.TextUtils
import storage.Database
import kotlin.jvm.internal.Ref
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.UserInput
import com.telvodor.android.model.network.PathwayResponse
import java.util.regex.Pattern

fun saveInputs(
    orderingCounter: Ref.IntRef,
    feedType: String,
    db: Database,
    showCreateButton: Boolean,
    inputs: Array<PathwayResponse>,
    headerResId: Int
) {
    if (inputs.size != 0) {
        val header = Input.headerFrom(headerResId)
        val userHeader = UserInput().apply {
            inputId = header.inputId!!
            // The counter is advanced in place, so with a start of 0, the button and two
            // responses, positions run 0 to 3 and the counter is left at 4.
            ordering = orderingCounter.element++
            this.feedType = feedType
        }
        db.insert("user_input", userHeader.contentValues, 5)
        db.insert("input", header.contentValues, 5)
    }

    // This is checked apart from the size test, so an empty array can still yield a button without
    // a header.
    if (showCreateButton && headerResId == R.string.authoring) {
        val btn = Input.buttonFrom(R.string.create_pathway)
        val userBtn = UserInput().apply {
            inputId = btn.inputId!!
            ordering = orderingCounter.element++
            this.feedType = feedType
        }
        db.insert("user_input", userBtn.contentValues, 5)
        db.insert("input", btn.contentValues, 5)
    }

    for (response in inputs) {
        val input = Input.from(response)
        val userInput = UserInput().apply {
            inputId = input.inputId!!
            ordering = orderingCounter.element++
            this.feedType = feedType
        }

        // Whitespace runs collapse to one space, so "a\n\n b" is stored as "a b", since this
        // happens before the insert below.
        if (!TextUtils.isEmpty(input.summary)) {
            input.summary = input.summary?.let {
                Pattern.compile("\\s+").matcher(it).replaceAll(" ")
            }
        }

        db.insert("user_input", userInput.contentValues, 5)
        db.insert("input", input.contentValues, 5)
    }
}

/*
 * Keeps the comment draft for one input current: after each edit the field's full text is stored
 * in the fragment's draftComments under the input id, replacing the earlier draft.
 */
package app.feed

import android.text.Editable
import android.text.TextWatcher
import com.telvodor.android.model.Input

internal class InputTextWatcher(private val fragment: InputFeedFragment, private val input: Input) : TextWatcher {
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {
        fragment.draftComments.put(input.inputId, s.toString())
    }
}

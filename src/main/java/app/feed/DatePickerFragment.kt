/*
 * Handles a picked date by labelling the recommend-date button, storing the date in the button's
 * tag, and turning the make-assignment switch on.
 */
package app.feed

import android.widget.Button
import android.widget.DatePicker
import androidx.appcompat.widget.SwitchCompat
import com.telvodor.android.R
import java.text.DateFormatSymbols

class DatePickerFragment : DatePickerFragment2() {

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        val selectionButton = activity?.findViewById<Button>(R.id.recommend_date_selection)
        selectionButton?.text = "${DateFormatSymbols().getMonths()[month]} $day, $year"
        // DatePicker months are zero-based, so month index 2 with day 5 gives a tag ending in
        // -3-5, with no zero padding.
        activity?.findViewById<Button>(R.id.recommend_date_selection)?.

        setTag("$year-${month + 1}-$day")
        activity?.findViewById<SwitchCompat>(R.id.make_assignment_switch)?.isChecked = true
    }
}

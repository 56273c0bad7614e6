/*
 * Base dialog that opens a date picker preset to seven days ahead in the device's time zone and
 * rejects past dates; concrete subclasses receive the chosen date through onDateSet.
 */
package app.feed

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.telvodor.android.TelvodorApplication
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

abstract class DatePickerFragment2 : DialogFragment(), DatePickerDialog.OnDateSetListener {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val instant = Instant.now()
        val zoneId = ZoneId.systemDefault()
        val zdt = ZonedDateTime.ofInstant(instant, zoneId)
        // Preselect the date one week from now
        val localDate = LocalDate.from(zdt.plusDays(7))
        // DatePickerDialog counts months from zero, so April (monthValue 4) is passed as 3. The
        // application context is used when the fragment has no activity.
        val dialog = DatePickerDialog(activity ?: TelvodorApplication.get(), this, localDate.year, localDate.monthValue - 1, localDate.dayOfMonth)
        // Any date before the current moment is disabled in the picker.
        dialog.datePicker.minDate = System.currentTimeMillis()
        return dialog
    }
}

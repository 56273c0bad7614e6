package app.messages

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Shows a short message that outlives the screen that asks for it (the add-content sheet is
 * dismissed right before), with an optional icon before the text.
 */
class SnackbarPresenter(private val context: Context?, private val inflater: LayoutInflater) {

    @JvmOverloads
    fun showMessage(@StringRes message: Int, @DrawableRes icon: Int = 0, long: Boolean = false) {
        val context = context ?: return
        val text = inflater.inflate(android.R.layout.simple_list_item_1, null) as TextView
        text.setText(message)
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        val toast = Toast(context)
        toast.duration = if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        toast.view = text
        toast.show()
    }
}

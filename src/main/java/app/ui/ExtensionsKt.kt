/*
 * Top-level helpers and extension functions for the UI layer: turning input ids back into numbers,
 * copying a stored input's fields into analytics properties, styling tabs, highlighting a search
 * term, converting dp to pixels, drawing spinner and progress rings into a RelativeLayout, reading
 * a URL from the clipboard, loading images through a fetch URL, opening links in a browser tab and
 * reading nullable values from a Parcel. Most functions stand alone. resetSpinner strips every
 * ProgressBar child before calling showGradientSpinner, so that function's limit on existing
 * ProgressBars does not block the new rings.
 */
@file:JvmName("ExtensionsKt")

package app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.callbacks.BaseTelvodorActivity
import app.dispatch2.DispatchRunnable
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.google.android.material.tabs.TabLayout
import com.segment.analytics.Properties
import com.squareup.picasso.Picasso
import com.squareup.picasso.Callback
import org.hashids.Hashids
import timber.log.Timber
import org.apache.commons.text.StringEscapeUtils
import java.net.URLEncoder
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.roundToInt

//region Alpha encoding/decoding methods

fun String?.decodeInputId(): Long? {
    // Null, empty or whitespace-only input gives null rather than an id.
    if (this == null || this.isBlank()) {
        return null
    }

    // A plain number such as "42" is taken as the id itself and skips hash decoding.
    if (this.toLongOrNull() != null) {
        // Input is not alpha encoded
        return this.toLong()
    }

    // Library code merged here by the decompiler stands in library-code/app/ui/ExtensionsKt.kt.txt (block 1).
    val hash = this.uppercase()
    // Hashids.decode re-encodes the decoded ids and returns them only if that gives the hash back.
    val ids: LongArray = Hashids("SALT_PLACEHOLDER", 10, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789").decode(hash)

    // The first decoded id is the input id.
    return ids[0]
}
//endregion

fun putInputProperties(properties: Properties, inputId: Long) {
    // Stays null when no row matches, so the properties are then left unchanged.
    var input: Input? = null
    val cursor = TelvodorApplication.getDatabase().query("SELECT * FROM input WHERE inputId=$inputId")

    // The cursor is closed on both branches, including when it exists but has no rows.
    if (cursor != null && cursor.moveToFirst()) {
        input = Input.buildFromCursor(cursor)
        cursor.close()
    } else {
        cursor?.close()
        Timber.d("No input found for input id %d", inputId)
    }

    input?.let {
        properties.put("DateCreated", it.dateCreated)
        properties.put("DateDue", it.dateDue)
        properties.put("DateRange", it.dateRange)
        properties.put("EndDate", it.endDate)
        properties.put("Hostname", it.hostname)
        properties.put("ImageUrl", it.imageUrl)
        properties.put("InputId", it.inputId)
        properties.put("InputType", it.inputType)
        properties.put("InternalUrl", it.internalUrl)
        properties.put("IsCompleted", it.isCompleted)
        properties.put("IsQueued", it.isQueued)
        properties.put("OrganizationId", it.organizationId)
        properties.put("QueueItemId", it.queueItemId)
        properties.put("RecommendationType", it.recommendationType)
        properties.put("Source", it.source)
        properties.put("StartDate", it.startDate)
        properties.put("Summary", it.summary)
        properties.put("Title", it.title)
        properties.put("Url", it.url)
        properties.put("UserInputId", it.userInputId)
        properties.put("UserSuggestionId", it.userSuggestionId)
    }
}

/**
 * Inflating with a null parent is intended here, since each view becomes a tab's custom view.
 */
@SuppressLint("InflateParams")
fun TabLayout.styleTabs(context: Context, unselectedColor: Int, selectedColor: Int) {
    // Selection changes recolour the custom TextView set below; tabs without one are ignored
    // through the safe cast.
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            (tab?.customView as TextView?)?.setTextColor(unselectedColor)
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            (tab?.customView as TextView?)?.setTextColor(selectedColor)
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {}
    })

    // iterate over all tabs and set the custom view
    for (i in 0..tabCount) {
        val tab = getTabAt(i)
        if (tab != null) {
            val tabTextView = LayoutInflater.from(context).inflate(R.layout.tab_textview, null) as TextView
            // Only the first tab starts in the selected colour, matching a layout whose first tab
            // is selected.
            tabTextView.setTextColor(if (i == 0) selectedColor else unselectedColor)

            tab.customView = tabTextView
            tab.text = "${tab.text}".uppercase(Locale.getDefault())
        }
    }
}

fun highlightText(text: CharSequence, searchTerm: String): CharSequence {
    val stringBuilder = SpannableString(text)
    // \Q and \E make the term match literally, and \b limits it to whole words, so "cat" matches
    // in "a cat sat" but not in "concat".
    val pattern = Pattern.compile("\\b\\Q" + searchTerm + "\\E\\b")
    val matcher = pattern.matcher(stringBuilder)

    // Only the first match is highlighted; for "a cat sat" the span covers 2 to 5.
    if (matcher.find()) {
        val start = matcher.start()
        stringBuilder.setSpan(TelvodorApplication.typefaceSpan, start, start + searchTerm.length, 0)
    }

    return stringBuilder
}

fun dpToPx(res: Resources, dp: Int): Int {
    val density = res.displayMetrics.density

    // For example, a density of 2.625 and 16 dp give 42 px.
    return (density * dp).roundToInt()
}

fun View.dpToPx(dp: Int): Int {
    return dpToPx(this.resources, dp)
}

fun View.viewDpToPx(dp: Int) = dpToPx(dp)

/**
 * Without this name, the JVM signature would clash with View.viewDpToPx, which also compiles to a
 * static method taking a View and an int.
 */
@JvmName("viewDpToPxOf")
fun viewDpToPx(view: View, dp: Int) = view.dpToPx(dp)

@Suppress("MagicNumber")
fun RelativeLayout.showGradientSpinner() {

    //If the layout has no context, return
    val context = this.context ?: return

    //Count all the ProgressBar children of the layout
    val progressBarsInList = this.children.count { item -> item is ProgressBar }

    //If there are 4 or more progressbars already, return
    if (progressBarsInList >= 4) return

    // In each call, the first number plus the second gives the next call's first number
    // (45+135=180, 180+45=225, 225+90=315), and 315+90=405 wraps back to 45, so the four pairs
    // together span 360.
    RingProgressHolder(this, context, false).apply {
        addRingView(ContextCompat.getColor(context, R.color.ocean), 45, 135)
        addRingView(ContextCompat.getColor(context, R.color.forest), 180, 45)
        addRingView(ContextCompat.getColor(context, R.color.red), 225, 90)
        addRingView(ContextCompat.getColor(context, R.color.fuchsia_dark), 315, 90)
    }

}

fun RelativeLayout.showProgressRing(percentComplete: Float) {
    //If the layout has no context, return
    val context = this.context ?: return

    RingProgressHolder(this, context, true).apply {
        // Expects a fraction; 0.25 gives 90, and toInt truncates any remainder.
        val completedDegrees = percentComplete
                .times(360)
                .toInt()

        addRingView(ContextCompat.getColor(context, R.color.blue), 270, completedDegrees)
        // With 90 completed, the grey pair is 360 and 270, so the two pairs together span the full
        // 360 starting from 270.
        addRingView(ContextCompat.getColor(context, R.color.light_gray), completedDegrees + 270, 360 - completedDegrees)
    }
}

fun getClipboardUrl(activity: Activity): String? {
    try {
        val clipboard = activity.getSystemService(Activity.CLIPBOARD_SERVICE)
        if (clipboard != null) {
            val clipboardManager = clipboard as ClipboardManager

            if (clipboardManager.hasPrimaryClip()) {
                val primaryClip = clipboardManager.primaryClip
                if (primaryClip != null) {
                    // Only the first clip item is read, and only text that is a valid URL is
                    // returned.
                    val item = primaryClip.getItemAt(0)
                    if (item != null) {
                        val pasteData = item.text?.toString()

                        if (!TextUtils.isEmpty(pasteData) && URLUtil.isValidUrl(pasteData)) {
                            return pasteData
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        //TODO: log this somehow?
    }

    // Reached for any missing clipboard, non-URL text or thrown exception.
    return null
}

/**
 * Safe to call on a null view; nothing happens.
 */
fun View?.hide() {
    this?.visibility = View.GONE
}

fun View?.show() {
    this?.visibility = View.VISIBLE
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun ImageView.loadCloudinaryImage(imageUrl: String?, callback: Callback) {
    // Null or empty URLs report an error to the callback without starting a load.
    if (imageUrl == null || imageUrl.isEmpty()) {
        callback.onError(null)
        return
    }

    // Encoded so the whole source URL fits as one path segment of the fetch URL.
    val urlEncoded = URLEncoder.encode(imageUrl, "utf-8")

    val density = TelvodorApplication.get().resources.displayMetrics.density
    // Density is floored, so 2.625 gives dpr_2.0.
    val ratio = Math.floor(density.toDouble()).toFloat()

    //SVG images are fetched as PNG with a fixed width
    val url = if (imageUrl.endsWith(".svg")) {
        "https://res.cloudinary.com/example-cloud/image/fetch/w_486,f_png,q_auto:best,dpr_$ratio/$urlEncoded"
    } else {
        "https://res.cloudinary.com/example-cloud/image/fetch/if_w_gte_240,w_240,ar_16:9,f_auto,g_faces,q_auto,c_fill,dpr_$ratio/$urlEncoded"
    }

    Picasso.get().load(url).into(this, callback)
}

fun Uri.openInCustomTab(activity: Activity) {
    try {
        //Creating custom tab with session
        val intent = Intent(Intent.ACTION_VIEW)

        // A session extra, even with a null binder, marks the intent as a Custom Tabs request for
        // browsers that support them.
        if (!intent.hasExtra(CustomTabsIntent.EXTRA_SESSION)) {
            val extras = Bundle()
            extras.putBinder(CustomTabsIntent.EXTRA_SESSION, null)
            intent.putExtras(extras)
        }

        intent.putExtra(CustomTabsIntent.EXTRA_ENABLE_INSTANT_APPS, true)

        intent.putExtras(Bundle())

        intent.putExtra(CustomTabsIntent.EXTRA_SHARE_STATE, CustomTabsIntent.SHARE_STATE_DEFAULT)

        intent.data = this

        //Launch the custom tab with URL as data
        ContextCompat.startActivity(activity, intent, null)
    } catch (e: ActivityNotFoundException) {
        // The fallback path requires activity to be a BaseTelvodorActivity. Any other type fails
        // this cast.
        val baseActivity = activity as BaseTelvodorActivity

        // The second attempt is a plain view intent without the Custom Tabs extras.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = this
            baseActivity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            //Display an alert (on UI Thread)
            val errorTitle = baseActivity.getString(R.string.browser_error)
            val errorMessage = baseActivity.getString(R.string.no_browser_found)

            // The alert is posted with runOnUiThread, so this catch block need not run on the main
            // thread.
            baseActivity.runOnUiThread(DispatchRunnable(baseActivity, errorTitle, errorMessage))
        }
    }
}

/**
 * These three readers expect a flag int before the value; a flag of 1 means null and no value
 * follows, otherwise the next int or long is read.
 */
fun Parcel.readBoolean(): Boolean? = if(readInt() == 1) null else readInt() == 1

fun Parcel.readInteger(): Int? = if(readInt() == 1) null else readInt()

fun Parcel.readLong(): Long? = if(readInt() == 1) null else readLong()

/**
 * Safe on a null dialog; it dismisses only a dialog that is showing.
 */
fun ProgressDialog?.dismissDialog() {
    if(this != null && isShowing) {
        this.dismiss()
    }
}

fun RelativeLayout.resetSpinner(showGradientSpinnerFlag: Boolean?) {
    //Find all the progress bars that was added (and remove it)
    val childrenCount = this.childCount
    val progressBarsInList = ArrayList<Int>()

    // Indices are collected in ascending order; getChildAt past the last child gives null, which
    // fails the ProgressBar check.
    for (index in 0..childrenCount) {
        val childItem = this.getChildAt(index)
        if (childItem is ProgressBar) {
            progressBarsInList.add(index)
        }
    }

    //Remove all progressbars - the order is important here, so that the removeAt function would be reliable  ^_^
    if (progressBarsInList.count() > 0) {
        // Removing from the highest index down keeps the lower indices valid: with bars at 1 and
        // 3, removing 1 first would shift the second bar to 2.
        for (index in progressBarsInList.count() - 1 downTo 0) {
            this.removeViewAt(progressBarsInList[index])
        }
    }

    if (showGradientSpinnerFlag == true) this.showGradientSpinner()
}

fun String?.unescapeHtml(): String? {
    try {
        // Null or blank input yields an empty string rather than null, and "&amp;" becomes "&".
        return if(this == null || this.isBlank()) "" else StringEscapeUtils.unescapeHtml4(this)
    } catch (e: NoSuchMethodError) {
        // The original string is returned unchanged
    }
    return this
}

/** UiHelper.showTypefaceSnackbar under the top-level name the save screens import. */
fun showTypefaceSnackbar(messageStringId: Int, iconBitmap: Char?, backgroundColorId: Int, viewContainer: View) = UiHelper.showTypefaceSnackbar(messageStringId, iconBitmap, backgroundColorId, viewContainer)

@file:JvmName("ViewHelpers")

package app.ui

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Callback

// The helpers of ExtensionsKt.kt in the forms Kotlin callers write them: hide(v), show(v), ...
// Each hands on to the form declared there.

fun hide(view: View?) = view.hide()

fun show(view: View?) = view.show()

fun decodeInputId(encoded: String?): Long? = encoded.decodeInputId()

fun unescapeHtml(text: String?): String? = text.unescapeHtml()

fun loadCloudinaryImage(view: ImageView, imageUrl: String?, callback: Callback) = view.loadCloudinaryImage(imageUrl, callback)

fun openInCustomTab(uri: Uri, activity: Activity) = uri.openInCustomTab(activity)

fun styleTabs(tabLayout: TabLayout, context: Context, unselectedColor: Int, selectedColor: Int) =
    tabLayout.styleTabs(context, unselectedColor, selectedColor)

fun showGradientSpinner(layout: RelativeLayout) = layout.showGradientSpinner()

fun showProgressRing(layout: RelativeLayout, percentComplete: Float) = layout.showProgressRing(percentComplete)

fun CharSequence.highlightText(searchTerm: String): CharSequence = highlightText(this, searchTerm)

fun Resources.dpToPx(dp: Int): Int = dpToPx(this, dp)

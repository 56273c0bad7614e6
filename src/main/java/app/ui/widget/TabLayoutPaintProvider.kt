/*
 * Makes a new fill Paint in the geyser color, taken from the tab layout's resources, each time it
 * is invoked.
 */
package app.ui.widget

import android.graphics.Paint
import com.telvodor.android.R
import com.telvodor.android.views.MainTabLayout

class TabLayoutPaintProvider(val tabLayout: MainTabLayout) : () -> Paint {
    override fun invoke(): Paint =
        Paint().apply {
            color = tabLayout.resources.getColor(R.color.geyser)
            style = Paint.Style.FILL
        }
}

/*
 * A radio button used as a tab that hides its label and paints everything itself in onDraw. The
 * text passed to setText becomes tabType, which chooses the icon. When checked, the icon is tinted
 * and a triangle marker is drawn. Picasso, through the Target callbacks, fills in avatarDrawable.
 * activeLearner adds a four-color ring around the avatar, and hasIndicator adds a dot. Several
 * sizes and the icon are lazy, so they are fixed by the view's size and tabType at the first draw.
 */
package app.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import app.ui.viewDpToPx
import com.telvodor.android.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import androidx.core.content.ContextCompat
import timber.log.Timber

class TabButton(context: Context) :
    AppCompatRadioButton(context, null, R.attr.radioButtonStyle),
    Target {

    /**
     * Computed from width and height at first use and never again, so a later resize does not move
     * it. Example: a 100x60 px view where viewDpToPx gives 60 px yields left 20, top 0, right 80,
     * bottom 60.
     */
    private val avatarRect: Rect by lazy {
        Rect().apply {
            val avatarSize = viewDpToPx(this@TabButton, 30)
            val topLeft = (width - avatarSize) / 2
            val topRight = (height - avatarSize) / 2
            set(topLeft, topRight, topLeft + avatarSize, topRight + avatarSize)
        }
    }

    /**
     * Centered the same way as the avatar rect but 34 dp wide, so the ring drawn on it sits just
     * outside the 30 dp avatar.
     */
    private val activeLearnerRect: RectF by lazy {
        RectF().apply {
            val indicatorSize = viewDpToPx(this@TabButton, 34)
            val topLeft = (width - indicatorSize) / 2
            val topRight = (height - indicatorSize) / 2
            set(
                topLeft.toFloat(),
                topRight.toFloat(),
                (topLeft + indicatorSize).toFloat(),
                (topRight + indicatorSize).toFloat()
            )
        }
    }
    /**
     * Reused for the icon and the triangle so onDraw does not allocate. Drawable.setBounds copies
     * the values, so setting it again for the triangle leaves the icon's bounds as they were.
     */
    private val tempBounds = Rect()
    /**
     * Resolved on first access, which is the first onDraw. A null or unknown tabType, or a missing
     * resource, leaves the tab with no icon for good.
     */
    private val iconDrawable: Drawable? by lazy {
        when (tabType) {
            "home" -> ContextCompat.getDrawable(this.context, R.drawable.ic_home) ?: return@lazy null
            "browse" -> ContextCompat.getDrawable(this.context, R.drawable.ic_browse) ?: return@lazy null
            "add_modal" -> ContextCompat.getDrawable(this.context, R.drawable.ic_plus) ?: return@lazy null
            "notifications" -> ContextCompat.getDrawable(this.context, R.drawable.ic_bell) ?: return@lazy null
            else -> return@lazy null
        }
    }

    private val indicatorXOffset: Float by lazy { resources.getDimension(R.dimen.tab_indicator_x_offset) }
    private val indicatorYOffset: Float by lazy { resources.getDimension(R.dimen.tab_indicator_y_offset) }
    private val indicatorRadius: Float by lazy { resources.getDimension(R.dimen.tab_indicator_radius) }

    private val indicatorPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            color = resources.getColor(R.color.orange)
            isAntiAlias = true
        }
    }

    /**
     * The four ring paints differ only in color; each one strokes a 2 dp arc.
     */
    private val oceanPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(this@TabButton.context, R.color.ocean)
            isAntiAlias = true
            strokeWidth = viewDpToPx(this@TabButton, 2).toFloat()
        }
    }

    private val forestPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(this@TabButton.context, R.color.forest)
            isAntiAlias = true
            strokeWidth = viewDpToPx(this@TabButton, 2).toFloat()
        }
    }

    private val redPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(this@TabButton.context, R.color.red)
            isAntiAlias = true
            strokeWidth = viewDpToPx(this@TabButton, 2).toFloat()
        }
    }

    private val fuchsiaDarkPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(this@TabButton.context, R.color.fuchsia_dark)
            isAntiAlias = true
            strokeWidth = viewDpToPx(this@TabButton, 2).toFloat()
        }
    }

    /**
     * Both setters invalidate, so the dot or ring shows or hides on the next frame.
     */
    var hasIndicator: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    var activeLearner: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Run by toggle when a tab that is already checked is tapped again.
     */
    var onReselected: Runnable? = null

    var tabType: CharSequence? = null

    var avatarDrawable: Drawable? = null

    /**
     * An empty StateListDrawable hides the radio circle and the transparent background drops the
     * default one, so only what onDraw paints is shown.
     */
    init {
        buttonDrawable = StateListDrawable()
        background =
            ContextCompat.getDrawable(this.context, android.R.color.transparent)
    }

    /**
     * Picasso's placeholder appears while loading; a null placeholder keeps whatever avatar was
     * there.
     */
    override fun onPrepareLoad(drawable: Drawable?) {
        if (drawable != null) {
            avatarDrawable = drawable
            invalidate()
        }
    }

    /**
     * Logs the failure, then shows the error drawable if Picasso supplies one.
     */
    override fun onBitmapFailed(exception: Exception, drawable: Drawable?) {
        Timber.e(exception)
        if (drawable != null) {
            avatarDrawable = drawable
            invalidate()
        }
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, loadedFrom: Picasso.LoadedFrom?) {
        avatarDrawable = BitmapDrawable(resources, bitmap)
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        var iconX = -1
        var iconY = -1

        iconDrawable?.run {
            iconX = (width - intrinsicWidth) / 2
            iconY = (height - intrinsicHeight) / 2
            // Centers the icon at its intrinsic size. For example, width 100 and an intrinsic
            // width of 24 give left 38 and right 62.
            tempBounds.set(
                iconX,
                iconY,
                iconX + intrinsicWidth,
                iconY + intrinsicHeight
            )
            iconDrawable?.bounds = tempBounds
        }

        if (isChecked) {
            // Loaded anew on each checked draw and centered horizontally, with its lower edge at
            // the view's bottom value. If the resource is missing, onDraw returns here and skips
            // the icon, avatar and dot.
            ContextCompat.getDrawable(context, R.drawable.triangle)?.run {
                iconX = (width - intrinsicWidth) / 2
                tempBounds.set(
                    iconX,
                    bottom - intrinsicHeight,
                    iconX + intrinsicWidth,
                    bottom
                )
                bounds = tempBounds
                if (canvas != null) draw(canvas)
            } ?: return

            // mutate keeps the tint from spreading to other drawables loaded from the same
            // resource.
            iconDrawable?.mutate()?.setTint(ContextCompat.getColor(context, R.color.ebony))
        } else {
            iconDrawable?.mutate()?.setTint(ContextCompat.getColor(context, R.color.submarine))
        }

        // Drawn after the triangle so the icon appears on top of it.
        if (canvas != null) iconDrawable?.draw(canvas)
        avatarDrawable?.run {
            bounds = avatarRect
            if (canvas != null) draw(canvas)
            // Canvas angles run clockwise from three o'clock. The sweeps 135+45+90+90 add up to
            // 360, so the four colors close a full ring that starts at 45°. The ring is drawn only
            // when an avatar exists.
            if (activeLearner) {
                canvas?.drawArc(activeLearnerRect, 45f, 135f, false, oceanPaint)
                canvas?.drawArc(activeLearnerRect, 180f, 45f, false, forestPaint)
                canvas?.drawArc(activeLearnerRect, 225f, 90f, false, redPaint)
                canvas?.drawArc(activeLearnerRect, 315f, 90f, false, fuchsiaDarkPaint)
            }
        }

        if (hasIndicator) {
            // Places the dot relative to the center. For example, a 100x60 view with offsets 12
            // and 10 puts it at (62, 20).
            val indicatorX = width / 2 + indicatorXOffset
            val indicatorY =
                height / 2 - indicatorYOffset
            canvas?.drawCircle(
                indicatorX,
                indicatorY,
                indicatorRadius,
                indicatorPaint
            )
        }
    }

    /**
     * Keeps the text color in step with the icon tint chosen in onDraw.
     */
    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        if (checked) {
            setTextColor(resources.getColor(R.color.ebony))
        } else {
            setTextColor(resources.getColor(R.color.submarine))
        }
        invalidate()
    }

    /**
     * Keeps the label as tabType and shows an empty string instead.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        tabType = text
        super.setText("", type)
    }

    /**
     * RadioButton.toggle does nothing once the button is checked, so tapping a selected tab only
     * fires onReselected.
     */
    override fun toggle() {
        if (isChecked) {
            onReselected?.run()
        }
        super.toggle()
    }
}

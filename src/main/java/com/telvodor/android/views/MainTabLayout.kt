package com.telvodor.android.views

import actions.ActionRunnable
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.telvodor.android.R
import app.events.NotificationReceivedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.viewDpToPx
import app.ui.widget.TabButton
import widgets.TabCheckedChangeListener
import app.ui.widget.TabLayoutPaintProvider

class MainTabLayout(context: Context, attrs: AttributeSet?): RadioGroup(context, attrs) {

    interface OnTabSelectedListener {
        fun onTabSelected(tab: TabButton)
    }

    var onTabSelectedListener: OnTabSelectedListener? = null
    var viewPager: ViewPager? = null
    var notificationsTab: TabButton? = null
    var avatarTab: TabButton? = null
    var selectedIndex = 0
    val tabs = ArrayList<TabButton>()
    val dividerHeight = viewDpToPx(1)
    private val dividerPaint: Paint by lazy(TabLayoutPaintProvider(this))

    init {
        // Registered at construction so that NotificationReceivedEvent reaches onMessageEvent.
        EventBus.getDefault().register(this)
        orientation = HORIZONTAL

        setOnCheckedChangeListener(
                TabCheckedChangeListener(this))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawRect(0f, 0f, width.toFloat(), dividerHeight.toFloat(), dividerPaint)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val count = childCount
        if (count == 0) {
            return
        }

        // This counts the GONE children, and those get no width below.
        val nonGoneCount = (0 until count).count({ index -> getChildAt(index).visibility == View.GONE })
        // If every child is GONE, stop here, which also keeps the division below from dividing by
        // zero.
        if (nonGoneCount >= count) {
            return
        }

        // For example, width 1000 with 5 children and 1 GONE gives 250 each. Any remainder from
        // the integer division is left empty at the right.
        val buttonWidth = width / (count - nonGoneCount)
        var currentX = 0
        for (i in 0 until count) {
            val button = getChildAt(i)
            if (button.visibility != View.GONE) {
                button.layout(currentX, 0, currentX + buttonWidth, height)
                currentX += buttonWidth
            }
        }
    }

    /**
     * Runs on the main thread because it changes a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NotificationReceivedEvent) {
        notificationsTab?.hasIndicator = true
    }

    fun setCurrentTab(index: Int) {
        // Index 2 is ignored. Other indices go into tabs, which holds no add_modal tab, so the
        // index must be below tabs.size.
        if (index == 2) {
            return
        }

        tabs[index].isChecked = true
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager

        // Rebuilding from scratch keeps repeated calls from adding duplicate tabs.
        removeAllViews()
        tabs.clear()

        val adapter = viewPager.adapter
        // With no adapter, no tabs are created.
        val count = if (adapter == null) { 0 } else { adapter.count }
        for (i in 0 until count) {
            val context = context
            val tab = TabButton(context)
            // The id equals the page index; check(NO_TAB) below checks the child whose id is 0.
            tab.id = i
            tab.tabType = adapter?.getPageTitle(i)

            when (tab.tabType) {
                "home" -> tab.contentDescription = context.getString(R.string.home)
                "browse" -> tab.contentDescription = context.getString(R.string.search)
                "add_modal" -> tab.contentDescription = context.getString(R.string.add_to_telvodor)
                "notifications" -> {
                    notificationsTab = tab
                    tab.contentDescription = context.getString(R.string.notifications)
                }
                "profile" -> {
                    avatarTab = tab
                    tab.contentDescription = context.getString(R.string.profile)
                }
            }

            tab.onReselected = ActionRunnable(this, tab)

            // The add_modal tab is added as a view but is left out of tabs.
            if (tab.tabType != "add_modal") {
                tabs.add(tab)
            }

            addView(tab)
        }

        // Always start at index zero
        check(NO_TAB)
    }

    companion object {
        const val NO_TAB = 0
    }
}

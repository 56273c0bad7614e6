package app.ui

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.telvodor.android.R
/* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
import com.google.android.gms.tasks.Task
import org.slf4j.ILoggerFactory
import org.slf4j.Logger
import org.slf4j.event.SubstituteLoggingEvent
import org.slf4j.helpers.SubstituteLogger
import tasks.TaskCompletionListener
import java.util.ArrayDeque
import java.util.HashMap
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

/**
 * The constructor picks one of three roles: logger factory (mode 2), listener queue (other modes)
 * or ring builder (layout constructor). Methods cast container and context to their own role's
 * types, so a method from another role throws ClassCastException.
 */
*/

/**
 * Adds progress rings to a RelativeLayout (thick or thin ones).
 */
open class RingProgressHolder {
    val container: Any
    var context: Any?
    var thick: Boolean
    /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.

    // Mode 2 sets up logger bookkeeping; any other mode only creates the lock for the listener queue.
    constructor(mode: Int) {
        if (mode != 2) {
            container = Any()
            thick = false
            context = null
        } else {
            thick = false
            container = HashMap<String, SubstituteLogger>()
            context = LinkedBlockingQueue<SubstituteLoggingEvent>()
        }
    }
    */

    constructor(parentLayout: RelativeLayout, context: Context, thick: Boolean) {
        container = parentLayout
        this.context = context
        this.thick = thick
    }
    /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.

    /**
     * Synchronized so that each name gets a single SubstituteLogger even under concurrent calls.
     * Later calls return the cached one.
     */
    @Synchronized
    override fun getLogger(name: String): Logger {
        var logger = (container as MutableMap<String, SubstituteLogger>)[name]
        if (logger == null) {
            logger = SubstituteLogger(name, context as LinkedBlockingQueue<SubstituteLoggingEvent>, thick)
            (container as MutableMap<String, SubstituteLogger>)[name] = logger
        }
        return logger
    }
    */

    /**
     * Each call adds one more ring centred in the parent, and earlier rings stay in place.
     */
    fun addRingView(color: Int, rotation: Int, progress: Int) {
        val inflater = LayoutInflater.from(context as Context?)
        val ringView: ProgressBar
        if (thick) {
            ringView = inflater.inflate(R.layout.border_ring_thick, container as RelativeLayout, false) as ProgressBar
        } else {
            ringView = inflater.inflate(R.layout.border_ring, container as RelativeLayout, false) as ProgressBar
        }
        ringView.rotation = rotation.toFloat()
        ringView.progress = progress
        ringView.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        val params = ringView.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        ringView.layoutParams = params
        (container as RelativeLayout).addView(ringView)
    }
    /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.

    /**
     * Only meaningful in mode 2. It drops the cached loggers and any pending events.
     */
    fun clear() {
        (container as MutableMap<*, *>).clear()
        (context as LinkedBlockingQueue<*>).clear()
    }

    /**
     * Queues a completion listener until drain is called.
     */
    fun enqueue(task: TaskCompletionListener) {
        // container is the lock here. The queue is created on the first enqueue.
        synchronized(container) {
            if (context == null) {
                context = ArrayDeque<TaskCompletionListener>()
            }
            (context as Queue<TaskCompletionListener>).add(task)
        }
    }

    fun drain(fuse: Task<*>) {
        synchronized(container) {
            // thick marks a drain in progress. A second call returns at once, and the running loop
            // picks up listeners enqueued in the meantime.
            if (context == null || thick) {
                return
            }
            thick = true
        }
        while (true) {
            val fuseTask: TaskCompletionListener
            synchronized(container) {
                val q = context as Queue<TaskCompletionListener>?
                val t = q!!.poll()
                if (t == null) {
                    thick = false
                    return
                }
                fuseTask = t
            }

            // Runs outside the lock, so a listener may enqueue more without blocking.
            fuseTask.onComplete(fuse)
        }
    }
    */
}

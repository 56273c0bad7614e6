/*
 * Lists the lessons of one pathway section, chosen by the section number passed in the intent,
 * followed by a final row for creating a new lesson. onCreate titles the toolbar and hands that
 * section's lesson array to LessonsAdapter, whose holders attach click listeners that receive this
 * activity. When a RESULT_OK arrives for request code 16, the pathway is fetched again through
 * Api, and PathwayLoadCallback and PathwayRefreshTask handle the response. The subscription is
 * kept so onDestroy can cancel it.
 */
package com.telvodor.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener2
import app.callbacks.BaseTelvodorActivity
import app.callbacks.CallbackDispatcher
import app.callbacks.ClickActionListener
import app.callbacks.PathwayLoadCallback
import app.callbacks.PathwayRefreshTask
import app.callbacks.CallbackDispatcher4
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.Pathway
import rx.Subscription
import rx.schedulers.Schedulers

class PathwayLessonsActivity: BaseTelvodorActivity() {

    @JvmField
    var pathway: Pathway? = null
    @JvmField
    var input: Input? = null
    @JvmField
    var sectionNumber: Int? = null

    /**
     * Held only so that onDestroy can unsubscribe from a reload still in flight.
     */
    private var reloadSubscription: Subscription? = null

    /**
     * Rows are the lessons in array order, plus one create row at the end.
     */
    inner class LessonsAdapter(private val activity: PathwayLessonsActivity,
                               private val lessons: Array<Pathway.Lesson>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class CreateLessonHolder(view: View,
                                             context: PathwayLessonsActivity,
                                             lessons: Array<Pathway.Lesson>): LessonHolder(view, context, lessons) {

            private val buttonText: TextView = view.findViewById(R.id.simple_list_button_text)
            private val createTouchArea: CardView = view.findViewById(R.id.simple_list_item_create_touch_area)

            override fun bind(position: Int) {

                buttonText.text = getString(R.string.create_lesson)
                createTouchArea.setOnClickListener(ClickActionListener(this, activity))
            }
        }

        /**
         * Common base that lets onBindViewHolder bind either kind of row through one cast; the
         * default bind does nothing.
         */
        abstract inner class LessonHolder(view: View,
                                          @JvmField
                                          val activity: PathwayLessonsActivity,
                                          val lessons: Array<Pathway.Lesson>): RecyclerView.ViewHolder(view) {

            open fun bind(position: Int) { }
        }

        inner class LessonItemHolder(view: View,
                                     context: PathwayLessonsActivity,
                                     lessons: Array<Pathway.Lesson>): LessonHolder(view, context, lessons) {

            private val titleView: TextView = view.findViewById(R.id.simple_list_item_name)
            private val touchArea: FrameLayout = view.findViewById(R.id.simple_list_item_touch_area)

            override fun bind(position: Int) {

                lessons[position].let {

                    // A null or blank title falls back to the lesson number, for example "Lesson
                    // 3".
                    titleView.text = if(it.Title != null && !it.Title!!.isBlank()) it.Title else "Lesson ${it.Number}"
                    touchArea.setOnClickListener(ActionClickListener2(activity, it, this))
                }
            }

        }

        private val createViewType = 1

        override fun getItemCount(): Int {
            // One extra slot for the create row: 3 lessons give 4 items, positions 0 to 2 for
            // lessons and 3 for create.
            return lessons.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // Only the position equal to lessons.size uses the create type, so an empty section
            // shows just the create row at position 0.
            return if(position == lessons.size) createViewType else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as LessonHolder).bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val itemView = when(viewType) {

                createViewType -> {
                    CreateLessonHolder(LayoutInflater.from(parent.context).inflate(R.layout.simple_list_item_create, parent, false),
                            activity, lessons)
                }

                else -> {
                    LessonItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.simple_list_item, parent, false),
                            activity, lessons)
                }
            }

            return itemView
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode != RESULT_OK)
            return

        when(requestCode) {

            16 -> {

                val pathwayId = pathway?.id ?: return
                // The loading bar is shown before the request starts.
                show(findViewById<ProgressBar>(R.id.simple_list_loading))
                // The request is both run and observed on IO threads, so the success handler and
                // the error handler, CallbackDispatcher, are called off the main thread.
                reloadSubscription = Api.createApiService().getPathwayByInput(pathwayId).
                        subscribeOn(Schedulers.io()).
                        observeOn(Schedulers.io()).
                        subscribe(CallbackDispatcher4(PathwayLoadCallback(this), pathwayId, PathwayRefreshTask(this)), CallbackDispatcher(pathwayId))
            }
        }
    }

    override fun onDestroy() {
        // Unsubscribing stops a pending reload from delivering its results after the activity is
        // destroyed.
        reloadSubscription?.unsubscribe()
        reloadSubscription = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.simple_list)

        // A missing pathway or input ends onCreate before the toolbar and the list are set up.
        pathway = intent?.extras?.getParcelable("pathway") ?: return
        input = intent?.extras?.getParcelable("input") ?: return

        // getInt returns 0 when the key is absent, so a missing number matches a section numbered
        // 0.
        sectionNumber = intent?.extras?.getInt("sectionNumber")
        val sectionTitle = intent?.extras?.getString("sectionTitle")

        setSupportActionBar(findViewById<Toolbar>(R.id.simple_list_toolbar))
        supportActionBar?.let {
            it.title = if(sectionTitle != null && !sectionTitle.isBlank()) sectionTitle else "Section $sectionNumber"
        }
        setupToolbar(findViewById<Toolbar>(R.id.simple_list_toolbar))

        // The first section whose Number equals sectionNumber supplies the lessons; if none
        // matches, the list gets no adapter.
        val lessons = pathway?.Details?.Sections?.
                find { it.Number == sectionNumber }?.Lessons ?: return

        findViewById<RecyclerView>(R.id.simple_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.simple_list).adapter = LessonsAdapter(this, lessons)
    }
}

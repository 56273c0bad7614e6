/*
 * Lists the sections of a pathway, followed by a row for creating a section, once the pathway has
 * been fetched from the server. onCreate takes the pathway's Input form from the intent, titles
 * the toolbar with it and calls loadPathway with its inputId. The pathway field stays null until
 * that fetch succeeds. On success the pathway is stored and ActionRunnable is posted to the main
 * thread, while the second callback posts DispatchRunnable. A RESULT_OK for request 13 reloads the
 * pathway, and one for request 15 passes RESULT_OK back and closes this screen.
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
import app.callbacks.CallbackDispatcher4
import app.dispatch.DispatchRunnable
import actions.ActionRunnable
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.Pathway
import rx.schedulers.Schedulers

class PathwaySectionsActivity: BaseTelvodorActivity() {

    /**
     * Set only by a successful loadPathway, so it stays null until the first fetch completes.
     */
    @JvmField
    var pathway: Pathway? = null
    @JvmField
    var input: Input? = null

    /**
     * Rows are the sections in order, followed by one create row.
     */
    inner class SectionsAdapter(private val activity: PathwaySectionsActivity,
                               private var sections: Array<Pathway.Level>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class CreateSectionHolder(view: View,
                                  context: PathwaySectionsActivity,
                                  sections: Array<Pathway.Level>): SectionHolder(view, context, sections) {

            private val buttonText: TextView = view.findViewById(R.id.simple_list_button_text)
            private val createTouchArea: CardView = view.findViewById(R.id.simple_list_item_create_touch_area)

            override fun bind(position: Int) {

                buttonText.text = getString(R.string.create_section)
                createTouchArea.setOnClickListener(ClickActionListener(this, activity))
            }
        }

        /**
         * Common base that lets onBindViewHolder bind either kind of row through one cast; the
         * default bind does nothing.
         */
        abstract inner class SectionHolder(view: View,
                                           @JvmField
                                           val activity: PathwaySectionsActivity,
                                           val sections: Array<Pathway.Level>): RecyclerView.ViewHolder(view) {

            open fun bind(position: Int) { }
        }

        inner class SectionItemHolder(view: View,
                                      context: PathwaySectionsActivity,
                                      sections: Array<Pathway.Level>): SectionHolder(view, context, sections) {

            private val titleView: TextView = view.findViewById(R.id.simple_list_item_name)
            private val touchArea: FrameLayout = view.findViewById(R.id.simple_list_item_touch_area)

            override fun bind(position: Int) {

                sections[position].let {

                    // A null or blank title falls back to the section number, for example "Section
                    // 2".
                    titleView.text = if(it.Title != null && !it.Title!!.isBlank()) it.Title else "Section ${it.Number}"
                    touchArea.setOnClickListener(ActionClickListener2(this, activity, it))
                }
            }
        }

        private val createViewType = 1

        override fun getItemCount(): Int {
            // One extra slot for the create row: 2 sections give 3 items, and position 2 becomes
            // the create row.
            return sections.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if(position == sections.size) createViewType else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as SectionHolder).bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val itemView = when(viewType) {

                createViewType -> {
                    CreateSectionHolder(LayoutInflater.from(parent.context).inflate(R.layout.simple_list_item_create, parent, false),
                            activity, sections)
                }

                else -> {
                    SectionItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.simple_list_item, parent, false),
                            activity, sections)
                }
            }

            return itemView
        }
    }

    /**
     * Shows the loading bar, then fetches the pathway for the given Input id. Because results are
     * observed on the IO scheduler, the success lambda assigns pathway off the main thread and
     * only then posts ActionRunnable to the UI thread. The second lambda posts DispatchRunnable
     * there, and errors go to CallbackDispatcher.
     */
    fun loadPathway(id: Long) {

        show(findViewById<ProgressBar>(R.id.simple_list_loading))
        Api.createApiService().getPathwayByInput(id).
                subscribeOn(Schedulers.io()).
                observeOn(Schedulers.io()).
                subscribe(CallbackDispatcher4({
                    pathway = it
                    runOnUiThread(ActionRunnable(this, it))
                }, id, { runOnUiThread(DispatchRunnable(this)) }), CallbackDispatcher(id))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored.
        when(resultCode) {
            RESULT_OK -> {

                when(requestCode) {

                    13 -> {

                        // No reload happens before the first load has stored a pathway.
                        val pathwayId = pathway?.id ?: return
                        loadPathway(pathwayId)
                    }

                    15 -> {

                        // Passes the OK on to the opener and closes this list.
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.simple_list)

        // Both pathwayAsInput and input are required; without either, nothing below is set up.
        val pathwayAsInput = intent?.extras?.getParcelable<Input>("pathwayAsInput") ?: return
        input = intent?.extras?.getParcelable("input") ?: return

        setSupportActionBar(findViewById<Toolbar>(R.id.simple_list_toolbar))

        supportActionBar?.let {
            // This return leaves onCreate, not just the let block, so a null title skips the
            // toolbar setup and the load below.
            it.title = pathwayAsInput.title ?: return
        }
        setupToolbar(findViewById<Toolbar>(R.id.simple_list_toolbar))

        findViewById<RecyclerView>(R.id.simple_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // A null inputId ends onCreate without loading anything.
        loadPathway(pathwayAsInput.inputId ?: return)
    }
}

/*
 * Shows a single lesson of a pathway: its title, an optional description and, when the launching
 * intent carries a non-empty item array, a two-column grid of those inputs. onCreate reads
 * everything from the intent extras, stores the inputs through InputRepository and builds the grid
 * adapter. The title and nodeId kept here feed the options menu, which is inflated only for
 * authors of the pathway. Its edit item opens LessonAuthoringActivity with request code 17, and
 * onActivityResult applies the returned name and description and reports RESULT_OK to whoever
 * started this screen.
 */
package com.telvodor.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browse.adapters.GridSpacingItemDecoration
import app.callbacks.BasePathwayActivity
import app.callbacks.InputItemsAdapter
import app.callbacks.PathwayNodeConfirmListener
import app.feed2.InputRepository
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input

class PathwayLessonActivity: BasePathwayActivity() {

    companion object {
        private const val NO_INDEX = 0
    }

    /**
     * Lesson title read from the intent in onCreate, replaced after an edit, and sent back out as
     * the "name" extra when editing again.
     */
    private var title: String? = null
    /**
     * Lesson node key from the intent; while it is null, menu selections return false without
     * acting.
     */
    private var nodeId: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode != RESULT_OK)
            return

        when(requestCode) {
            // 17 is the request code used for LessonAuthoringActivity in onOptionsItemSelected; a
            // missing name or description becomes an empty string rather than keeping the old
            // value.
            17 -> if(data != null) {
                val extras = data.extras
                if(extras != null) {

                    title = extras.getString("name") ?: ""
                    supportActionBar?.title = extras.getString("name") ?: ""
                    findViewById<TextView>(R.id.lesson_description).text = extras.getString("description") ?: ""

                    // Sets this activity's own result, so the screen that opened it can tell the
                    // lesson was edited.
                    setResult(RESULT_OK)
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

        setContentView(R.layout.activity_pathway_lesson)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))

        // Without extras the layout stays as inflated, with no title, pathway or adapter set.
        val activityData = intent?.extras ?: return

        title = activityData.getString("title")
        // A blank or missing title falls back to the lesson number; getInt yields 0 when "number"
        // is absent, giving "Lesson 0".
        if(title != null && !title!!.isBlank())
            supportActionBar?.title = title
        else
            supportActionBar?.title = "Lesson ${activityData.getInt("number")}"

        val description = activityData.getString("description")
        // An empty description hides the whole description container, not just the text view.
        if(description != null && description.isNotEmpty())
            findViewById<TextView>(R.id.lesson_description).text = description
        else
            findViewById<LinearLayout>(R.id.lesson_description_view).visibility = View.GONE

        pathway = activityData.getParcelable("pathway")
        nodeId = activityData.getString("node")

        val pathwayId = pathway?.Id ?: return

        // Only a non-empty array builds the grid; a missing or empty one falls through to the
        // branch that hides the list.
        activityData.getParcelableArray("items")?.
        takeIf { it.isNotEmpty() }?.
        let { items ->

            val inputs = arrayListOf<Input>()
            // Each element is cast to Input, so an element of another Parcelable type throws
            // ClassCastException here.
            items.map { inputs.add(it as Input) }

            val layoutManager = GridLayoutManager(this, 2)
            // Rows of view type 1 span both columns, others take one: a type-1 item at position 0
            // fills the first row, and if positions 1 and 2 are of another type they share the
            // next row.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if(pathwayAdapter?.getItemViewType(position) == 1) 2 else 1
                }
            }

            findViewById<RecyclerView>(R.id.lesson_collection).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.lesson_collection).addItemDecoration(GridSpacingItemDecoration())

            // The inputs are stored for this pathway before the adapter is built from the same
            // list.
            InputRepository.savePathwayInputs(inputs, pathwayId)

            pathwayAdapter = InputItemsAdapter(pathwayId, this, inputs)

            findViewById<RecyclerView>(R.id.lesson_collection).adapter = pathwayAdapter

            findViewById<TextView>(R.id.empty_view_lesson).visibility = View.GONE
            findViewById<TextView>(R.id.empty_view_lesson_in_progress).visibility = View.GONE

        } ?: let {

            findViewById<RecyclerView>(R.id.lesson_collection).visibility = View.GONE
        }
    }

    override fun reloadContent() {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        TelvodorApplication.getCurrentUser()?.
        UserProfileKey?.toLong()?.
        let { userKey ->

            pathway?.let {
                // The author menu, with its edit and delete items, is added only when the current
                // user's profile key identifies an author of this pathway.
                if(it.isAuthor(userKey))
                    menuInflater.inflate(R.menu.author, menu)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val pathwayId = pathway?.id ?: return false
        val nodeId = nodeId ?: return false

        when(item.itemId) {

            R.id.menu_delete -> {

                val alertDialog = AlertDialog.Builder(this)

                alertDialog.setTitle("Delete lesson").
                        setMessage("You will still see any content from this lesson in the Pathway Bin when you edit from a web browser").
                        setPositiveButton(getString(R.string.delete), PathwayNodeConfirmListener(this, pathwayId, nodeId)).
                        setNegativeButton(android.R.string.cancel, null).
                        show()
            }

            R.id.menu_edit -> {

                val intent = Intent(this, LessonAuthoringActivity::class.java)
                intent.putExtra("pathId", pathwayId)
                intent.putExtra("node", nodeId)
                intent.putExtra("name", title)
                // The description is taken from the view as displayed, so the editor starts from
                // the latest text.
                intent.putExtra("description", findViewById<TextView>(R.id.lesson_description).text)

                startActivityForResult(intent, 17)
            }
        }

        return super.onOptionsItemSelected(item)
    }
}

/*
 * Shows one task passed under the "task" extra, with a linked summary, a completion toggle and an
 * options menu. Tapping the heart button goes through reloadCompletion, which flips completion,
 * saves the task and redraws the button and label from the new value. The touch area's taps go to
 * ActionClickListener. pathwayEnabled decides whether add-to-pathway stays in the menu. The
 * managePathways preference is observed through CallbackDispatcher at the end of onCreate.
 */
package com.telvodor.android.activities

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.Scroller
import android.widget.TextView
import app.callbacks.ActionClickListener
import app.callbacks.BaseTelvodorActivity
import app.callbacks.CallbackDispatcher
import app.feed2.InputRepository
import app.ui.show
import app.ui.InputActions.toggleCompleted
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.like.LikeButton
import com.like.OnLikeListener
import com.f2prateek.rx.preferences2.RxSharedPreferences
import androidx.preference.PreferenceManager
import app.text.TextFormatter

class TasksActivity : BaseTelvodorActivity() {

	/**
	 * Stays null when the extra is missing; reloadCompletion then does nothing and no menu item is
	 * handled.
	 */
	var input: Input? = null
	/**
	 * In this activity it is read only when the menu is built, so it must be set before
	 * onCreateOptionsMenu runs.
	 */
	var pathwayEnabled = false

	companion object {

		// Flips the task's completion, persists it and refreshes the action views
		@JvmStatic
		fun reloadCompletion(telvodorActivity: TasksActivity) {
			telvodorActivity.input?.let { _input ->
				toggleCompleted(_input, "Pathway")
				InputRepository.saveInput(_input)
				// Uses the value after toggling, so the views show the state that was just saved.
				telvodorActivity.setCompletionState(_input.isCompleted)
			}
		}
	}

	fun setCompletionState(isCompleted: Boolean?) {
		// Null counts as not completed: it shows the mark-complete text in the submarine colour,
		// the same as false.
		findViewById<LikeButton>(R.id.input_action_button).isLiked = isCompleted == true
		if (isCompleted == true) {
			findViewById<TextView>(R.id.input_action).setText(R.string.completed)
			findViewById<TextView>(R.id.input_action).setTextColor(resources.getColor(R.color.blue))
		} else {
			findViewById<TextView>(R.id.input_action).setText(R.string.mark_complete)
			findViewById<TextView>(R.id.input_action).setTextColor(resources.getColor(R.color.submarine))
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_tasks)

		// Without the parcelable, onCreate returns here: the layout is shown but nothing is bound
		// and no listeners or preference observer are set.
		input = intent?.extras?.getParcelable("task") ?: return
		val item = input!!
		// A null summary is formatted as an empty string.
		findViewById<TextView>(R.id.task_summary).text = TextFormatter.format(this, item.summary ?: "")
		findViewById<TextView>(R.id.task_summary).movementMethod = LinkMovementMethod.getInstance()
		findViewById<TextView>(R.id.task_summary).setScroller(Scroller(this))

		setSupportActionBar(findViewById(R.id.toolbar))
		addToolbarNavigation(findViewById(R.id.toolbar))
		supportActionBar?.title = item.title

		findViewById<LikeButton>(R.id.input_action_button).show()
		findViewById<TextView>(R.id.input_action).show()

		findViewById<LinearLayout>(R.id.input_action_touch_area).setOnClickListener(ActionClickListener(this))
		findViewById<LikeButton>(R.id.input_action_button).setOnLikeListener(object : OnLikeListener {
			// Liking and unliking both call the same toggle. The new state comes from the saved
			// task, not from the button.
			override fun liked(likeButton: LikeButton) {
				reloadCompletion(this@TasksActivity)
			}

			override fun unLiked(likeButton: LikeButton) {
				reloadCompletion(this@TasksActivity)
			}
		})

		setCompletionState(item.isCompleted)

		RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this))
				.getBoolean("managePathways", false)
				.asObservable()
				.subscribe(CallbackDispatcher(this))
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.input, menu)
		// Remove and add-to-target are always taken out of the shared input menu for this screen.
		menu.removeItem(R.id.menu_remove_item)
		menu.removeItem(R.id.menu_add_to_target)
		if (!pathwayEnabled) menu.removeItem(R.id.menu_add_to_pathway)

		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Without a task, it returns false at once and does not call the base class.
		val _input = input ?: return false
		when (item.itemId) {
			// Request code 4 brings the report result back to onActivityResult. "Pathway" is the
			// same source label that toggleCompleted is given.
			R.id.menu_report -> {
				startActivityForResult(
					Intent(this, ReportProblemActivity::class.java).apply {
						putExtra("input", _input)
						putExtra("source", "Pathway")
					},
					4
				)
			}
			R.id.menu_add_to_pathway -> {
				startActivity(Intent(this, AddToPathwayActivity::class.java).apply {
					putExtra("input", _input)
				})
			}
			R.id.menu_add_to_target -> {
				startActivity(Intent(this, AddToTargetActivity::class.java).apply {
					putExtra("input", _input)
				})
			}
		}
		// Handled items still fall through to the base class, for example for toolbar handling.
		return super.onOptionsItemSelected(item)
	}
}

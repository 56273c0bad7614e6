/*
 * Lists the skill ratings of one input passed as "input", with the input's title in the toolbar. A
 * vertical list uses SkillRatingAdapter, built from the input and this activity.
 */
package com.telvodor.android.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.R
import com.telvodor.android.model.Input
import app.callbacks.ActionClickListener
import app.callbacks.BaseTelvodorActivity
import app.callbacks.SkillRatingAdapter

class SkillRatingsActivity : BaseTelvodorActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_skill_ratings)

        // Wired before the input check, so the back control works even when no input was passed.
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(ActionClickListener(this))

        val input = intent?.getParcelableExtra<Input>("input") ?: return
        findViewById<TextView>(R.id.toolbar_title).text = input.title

        // The safe call skips the list setup if the layout has no view with this id.
        findViewById<RecyclerView>(R.id.skill_ratings_list)?.let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

            it.adapter = SkillRatingAdapter(input, this)
        }
    }
}

/*
 * Shows one card per rating type for a skill input. The list starts with five placeholders in a
 * fixed order; init drops the peer and manager entries according to preferences and a feature
 * flag, then swaps in the input's own ratings of matching type. Binding picks a title by type and
 * shows the update button only for self. It flags credentials lacking a level and completion date
 * as in progress, and toggles the gray or blue logo and the level label by whether a level is set.
 */
package app.callbacks

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed2.FeatureFlags
import android.preference.PreferenceManager
import com.squareup.phrase.Phrase
import app.ui.hide
import app.ui.show
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.Rating
import com.google.android.material.button.MaterialButton
import java.lang.ref.WeakReference

class SkillRatingAdapter(private val input: Input, activity: BaseTelvodorActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField val activityRef = WeakReference(activity)
    /**
     * Order matters: init removes by index, relying on manager at 2 and peer at 3.
     */
    @JvmField val ratings = arrayOf(Rating.createFromType("credential"), Rating.createFromType("evaluation"), Rating.createFromType("manager"), Rating.createFromType("peer"), Rating.createFromType("self")).toMutableList()

    override fun getItemCount(): Int {
        return ratings.size
    }

    override fun onBindViewHolder(p0: RecyclerView.ViewHolder, p1: Int) {
        val holder = p0 as SkillRatingViewHolder
        val rating = ratings[p1]
        // Lowercased so titles and the self check ignore case; a null or unknown type leaves the
        // title empty.
        val ratingType = rating.type?.lowercase()
        var ratingTitle: String = ""
        when(ratingType) {
            "self" -> ratingTitle = holder.view.context.getString(R.string.self_rating)
            "peer" -> ratingTitle = holder.view.context.getString(R.string.peer_rating)
            "manager" -> ratingTitle = holder.view.context.getString(R.string.manager_rating)
            "credential" -> ratingTitle = holder.view.context.getString(R.string.skill_certification)
            "evaluation" -> ratingTitle = holder.view.context.getString(R.string.skill_review)
        }
        holder.view.findViewById<TextView>(R.id.skill_rating_type)?.text = ratingTitle
        val ratingButton = holder.view.findViewById<MaterialButton>(R.id.update_self_rating_button)
        if(ratingButton != null) {
            if(ratingType == "self") {
                ratingButton.show()
                ratingButton.setOnClickListener(ActionClickListener(holder))
            } else {
                ratingButton.hide()
            }
        }
        val grayLogo = holder.view.findViewById<ImageView>(R.id.skill_logo_gray)
        val blueLogo = holder.view.findViewById<ImageView>(R.id.skill_logo_blue)
        val levelDisplay = holder.view.findViewById<TextView>(R.id.skill_rating_level)
        val certInProgress = holder.view.findViewById<TextView>(R.id.skill_cert_in_progress)
        val level = rating.level
        val dateCompleted = rating.dateCompleted

        val certInProgressShow = ratingType == "credential" && (dateCompleted == null || dateCompleted.isBlank()) && level == null
        if(certInProgress != null) {
            if (certInProgressShow) {
                certInProgress.show()
            } else {
                certInProgress.hide()
            }
        }

        if(level == null) {
            grayLogo?.show()
            blueLogo?.hide()
            levelDisplay?.hide()
        } else {
            grayLogo?.hide()
            blueLogo?.show()
            if(levelDisplay != null) {
                levelDisplay.show()
                // The level_number string needs a {level} key for Phrase to fill.
                val sqlQuery = Phrase.from(holder.view.context.getString(R.string.level_number))
                sqlQuery.put("level", level)
                levelDisplay.text = sqlQuery.format()
            }
        }
    }

    init {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Peer is kept only when both the preference and FeatureFlags.allowPeerRatings are true.
        if(prefs.getBoolean("peerRatingEnabled", false)) {
            if(!FeatureFlags.allowPeerRatings) {
                ratings.removeAt(3)
            }
        } else {
            ratings.removeAt(3)
        }
        // Runs after the peer removal, which sits above index 2, so manager is still at 2; with
        // both off, [credential, evaluation, manager, peer, self] becomes [credential, evaluation,
        // self].
        if(!prefs.getBoolean("managerRatingEnabled", false)) {
            ratings.removeAt(2)
        }
        if(input.ratings != null) {
            input.ratings!!.forEach { rating ->
                val ratingType = rating.type?.lowercase()
                // The lowercased incoming type is compared with the placeholder's type as it is;
                // an input rating whose type is null, unlisted or removed above is dropped.
                val ratingIndex = ratings.indexOfFirst { ratingType != null && ratingType == it.type }
                if(ratingIndex != -1) {
                    ratings[ratingIndex] = rating
                }
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each holder gets the input and the weak activity reference, so handlers can reach the
        // activity without keeping it alive.
        return SkillRatingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.skill_rating_card, parent, false), input, activityRef)
    }

}

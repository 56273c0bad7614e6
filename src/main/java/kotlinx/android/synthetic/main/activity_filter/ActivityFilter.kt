// Stands in for the Kotlin Android Extensions synthetic accessors of layout/activity_filter.xml (the plugin is gone from Kotlin).
package kotlinx.android.synthetic.main.activity_filter

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.telvodor.android.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.filterExternal: FrameLayout get() = findViewById(R.id.filterExternal)
val Activity.filterExternalSwitch: Switch get() = findViewById(R.id.filterExternalSwitch)
val Activity.filterOpportunity: FrameLayout get() = findViewById(R.id.filterOpportunity)
val Activity.filterPathway: FrameLayout get() = findViewById(R.id.filterPathway)
val Activity.filterDirectories: FrameLayout get() = findViewById(R.id.filterDirectories)
val Activity.filterTarget: FrameLayout get() = findViewById(R.id.filterTarget)
val Activity.filterArticle: FrameLayout get() = findViewById(R.id.filterArticle)
val Activity.filterPeople: FrameLayout get() = findViewById(R.id.filterPeople)
val Activity.filterVideo: FrameLayout get() = findViewById(R.id.filterVideo)
val Activity.filterCourse: FrameLayout get() = findViewById(R.id.filterCourse)
val Activity.filterBook: FrameLayout get() = findViewById(R.id.filterBook)
val Activity.filterEpisode: FrameLayout get() = findViewById(R.id.filterEpisode)
val Activity.filterGroup: FrameLayout get() = findViewById(R.id.filterGroup)
val Activity.filterOpportunityCheckBox: CheckBox get() = findViewById(R.id.filterOpportunityCheckBox)
val Activity.filterPathwayCheckBox: CheckBox get() = findViewById(R.id.filterPathwayCheckBox)
val Activity.filterDirectoriesCheckBox: CheckBox get() = findViewById(R.id.filterDirectoriesCheckBox)
val Activity.filterTargetCheckBox: CheckBox get() = findViewById(R.id.filterTargetCheckBox)
val Activity.filterArticleCheckBox: CheckBox get() = findViewById(R.id.filterArticleCheckBox)
val Activity.filterPeopleCheckBox: CheckBox get() = findViewById(R.id.filterPeopleCheckBox)
val Activity.filterVideoCheckBox: CheckBox get() = findViewById(R.id.filterVideoCheckBox)
val Activity.filterCourseCheckBox: CheckBox get() = findViewById(R.id.filterCourseCheckBox)
val Activity.filterBookCheckBox: CheckBox get() = findViewById(R.id.filterBookCheckBox)
val Activity.filterEpisodeCheckBox: CheckBox get() = findViewById(R.id.filterEpisodeCheckBox)
val Activity.filterGroupCheckBox: CheckBox get() = findViewById(R.id.filterGroupCheckBox)
val Activity.filterOpportunityDivider: View get() = findViewById(R.id.filterOpportunityDivider)
val Activity.filterPathwayDivider: View get() = findViewById(R.id.filterPathwayDivider)
val Activity.filterDirectoriesDivider: View get() = findViewById(R.id.filterDirectoriesDivider)
val Activity.filterTargetDivider: View get() = findViewById(R.id.filterTargetDivider)
val Activity.filterArticleDivider: View get() = findViewById(R.id.filterArticleDivider)
val Activity.filterPeopleDivider: View get() = findViewById(R.id.filterPeopleDivider)
val Activity.filterVideoDivider: View get() = findViewById(R.id.filterVideoDivider)
val Activity.filterCourseDivider: View get() = findViewById(R.id.filterCourseDivider)
val Activity.filterBookDivider: View get() = findViewById(R.id.filterBookDivider)
val Activity.filterEpisodeDivider: View get() = findViewById(R.id.filterEpisodeDivider)
val Activity.filterReset: TextView get() = findViewById(R.id.filterReset)

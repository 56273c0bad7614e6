// Stands in for the Kotlin Android Extensions synthetic accessors of layout/activity_flag_as_inappropriate.xml (the plugin is gone from Kotlin).
package kotlinx.android.synthetic.main.activity_flag_as_inappropriate

import android.app.Activity
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.telvodor.android.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.continue_container: FrameLayout get() = findViewById(R.id.continue_container)

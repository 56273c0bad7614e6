// Stands in for the Kotlin Android Extensions synthetic accessors of layout/activity_takeaways.xml (the plugin is gone from Kotlin).
package kotlinx.android.synthetic.main.activity_takeaways

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.telvodor.android.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

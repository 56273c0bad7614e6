package callbacks

import android.widget.FrameLayout
import app.callbacks.FilterLayoutHelper
import com.telvodor.android.activities.FilterActivity

/** Shows this filter row and the activity's view with buttonId. */
fun FrameLayout.bindFilterLayout(activity: FilterActivity, buttonId: Int) = FilterLayoutHelper.bindFilterLayout(this, activity, buttonId)

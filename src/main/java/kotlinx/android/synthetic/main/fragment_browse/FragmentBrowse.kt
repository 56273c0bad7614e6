// Stands in for the Kotlin Android Extensions synthetic accessors of layout/fragment_browse.xml (the plugin is gone from Kotlin).
package kotlinx.android.synthetic.main.fragment_browse

import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.R

val Fragment.browseSearchTerms: EditText get() = requireView().findViewById(R.id.browseSearchTerms)
val Fragment.browseClearSearch: ImageView get() = requireView().findViewById(R.id.browseClearSearch)
val Fragment.browseFilter: ImageView get() = requireView().findViewById(R.id.browseFilter)
val Fragment.browseList: RecyclerView get() = requireView().findViewById(R.id.browseList)

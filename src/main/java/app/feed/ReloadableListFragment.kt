/*
 * Base for list screens that inflate the shared reloadable list layout and must supply reload.
 */
package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.telvodor.android.R

abstract class ReloadableListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_reloadable_list, container, false)
        return view
    }

    /**
     * refresh defaults to false, so a plain reload() call, as in BaseSingleInputListFragment, is a
     * non-refresh reload.
     */
    abstract fun reload(refresh: Boolean = false)
}

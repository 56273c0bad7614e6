/*
 * Base for list fragments that show their own toolbar. onViewCreated inflates the toolbar layout,
 * starts a reload, and makes the toolbar the activity's action bar with an up arrow and elevation
 * before the superclass setup runs. ProgressCallbackWrapper sits between the repository and a list
 * callback. It posts a visibility change to the UI thread, then passes the result on.
 */
package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.telvodor.android.R
import app.callbacks.ActionClickListener
import app.callbacks.BaseTelvodorActivity as BaseActivity
import app.feed2.InputRepository
import app.ui.viewDpToPx

abstract class ToolbarListFragment : InputFeedFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_reloadable_list_with_toolbar, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The reload starts before the toolbar is set up and before the superclass's onViewCreated
        // runs.
        reload()
        // The cast fails if the fragment is not attached to a BaseActivity.
        val baseActivity = activity as BaseActivity
        baseActivity.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        // With no action bar, this returns early, so the toolbar steps and super.onViewCreated are
        // skipped.
        val actionBar = baseActivity.supportActionBar ?: return
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_shuttle_gray)
        requireView().findViewById<Toolbar>(R.id.toolbar)
                .setNavigationOnClickListener(ActionClickListener(baseActivity))

        requireView().findViewById<Toolbar>(R.id.toolbar)
                .elevation = requireView().findViewById<View>(R.id.toolbar).viewDpToPx(4).toFloat()
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        const val defaultFlags = 0
    }

    /**
     * Failure posts ButtonVisibilityRunnable with 1 and a result posts it with 0. The delegate is
     * called right away on the calling thread, so it can run before the posted UI change. With no
     * activity, only the delegate is called.
     */
    class ProgressCallbackWrapper(val delegate: InputRepository.ListCallback,
                                  @JvmField
                                  val progressBar: ProgressBar,
                                  val activity: FragmentActivity?) : InputRepository.ListCallback {

        override fun onFailure() {
            activity?.runOnUiThread(ButtonVisibilityRunnable(this, 1))
            delegate.onFailure()
        }

        override fun onResult(pageLoaded: Boolean, modify: Boolean) {
            activity?.runOnUiThread(ButtonVisibilityRunnable(this, 0))
            delegate.onResult(pageLoaded, modify)
        }

    }
}

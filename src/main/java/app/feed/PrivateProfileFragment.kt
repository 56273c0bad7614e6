/*
 * A static private-profile screen whose only behaviour is a back button wired to an
 * ActionClickListener bound to this fragment.
 */
package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.callbacks.ActionClickListener
import app.viewbinding.findFragmentView
import com.telvodor.android.R

class PrivateProfileFragment : Fragment() {
    /**
     * Resolved from the fragment's view, so it can only be read after onCreateView, as
     * onViewCreated does.
     */
    private val backButton: View by findFragmentView(R.id.profile_back_private)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_private_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        backButton.setOnClickListener(ActionClickListener(this))
    }
}

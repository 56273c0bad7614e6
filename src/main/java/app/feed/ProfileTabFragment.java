/*
 * Hosts a profile in a child container for the user whose id is stored under userProfileId, and
 * can refresh it on demand. onCreate places the profile fragment under the tag meProfile.
 * refreshProfileFragment finds it again by that tag and reloads its collection, its pathways and
 * the initial data.
 */
package app.feed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvodor.android.Api;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;

import java.util.Objects;

import app.feed2.InitialDataCallback;
import androidx.preference.PreferenceManager;
import app.ui.ErrorHandler;

/**
 * Fragment holding the current user's profile inside its tab container.
 */
public class ProfileTabFragment extends Fragment {

    /**
     * Holds the value returned when onCreate finishes the root transaction.
     */
    public int commitId;

    //region Public methods

    public void refreshProfileFragment() {

        // Profile fragment
        Fragment profileFragment = getChildFragmentManager().findFragmentByTag("meProfile");

        // A refresh happens only when the tagged fragment is a UserProfileFragment showing the
        // user's own profile; otherwise nothing happens.
        if (profileFragment instanceof UserProfileFragment) {

            // Collection fragment
            UserProfileFragment otherFragment = (UserProfileFragment) profileFragment;

            // Both child fragments are required here; requireNonNull throws NullPointerException
            // if either one is missing.
            if (otherFragment.isOwnProfile) {

                // Refresh Collection tab
                ProfileCollectionFragment collectionFragment = otherFragment.collectionFragment;
                Objects.requireNonNull(collectionFragment);
                collectionFragment.reloadFirstPage();

                // Refresh my Pathways
                ProfilePathwaysFragment pathwaysFragment = otherFragment.pathwaysFragment;
                Objects.requireNonNull(pathwaysFragment);
                pathwaysFragment.fetchPathways();

                // Refresh Data
                ErrorHandler errorHandler = new ErrorHandler();
                // The same ErrorHandler backs both consumers; by their position in subscribe, the
                // one built with 2 receives the result and the one built with 3 receives errors.
                InitialDataCallback callbackSuccess = new InitialDataCallback(
                        errorHandler,
                        2);
                InitialDataCallback callbackFailure = new InitialDataCallback(
                        errorHandler,
                        3);
                // observeOn io delivers both callbacks on a background thread.
                Api.createApiService()
                        .getInitialData()
                        .observeOn(rx.schedulers.Schedulers.io())
                        .subscribe(callbackSuccess, callbackFailure);
            }
        }
    }

    //endregion

    //region Fragment

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get());
        // A missing key gives a null id, which is passed unchanged to the factory.
        String userProfileId = preferences.getString("userProfileId", null);

        // After a restore the child fragment manager brings back the profile fragment by itself,
        // so no second one is added.
        if (savedInstanceState != null) return;
        FragmentManager acts = getChildFragmentManager();
        FragmentTransaction transaction = acts.beginTransaction();
        transaction.replace(
                R.id.profile_tab_container,
                ProfileFragment.ProfileFragmentFactory.create(userProfileId, true),
                "meProfile");
        // The root transaction goes on the back stack as profile_root, and commit returns its
        // identifier, which is kept in commitId.
        transaction.addToBackStack("profile_root");
        commitId = transaction.commit();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile_tab, container, false);
        return view;
    }

    //endregion
}

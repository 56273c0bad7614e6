/*
 * Reads and writes users in the local database by profile id and requests profiles from the
 * network. The current profile id lives in default shared preferences: saveUserProfile stores it,
 * and getCurrentUser turns it into a query. Network results go to InitialDataCallback on the io
 * scheduler.
 */
package app.feed2

import android.text.TextUtils
import androidx.preference.PreferenceManager
import app.ui.ErrorHandler
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.User
import rx.schedulers.Schedulers
import timber.log.Timber

object UserRepository {
    @JvmField
    var cachedProfileId: String? = null

    /**
     * Returns the SQL query for the stored id, not the id itself; with nothing stored, the query
     * looks for an empty UserProfileId.
     */
    fun currentProfileId(): String {
        var str: String? = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get()).getString("userProfileId", "")
        if (str == null) {
            str = ""
        }
        return buildUserQuery(str)
    }

    // Single quotes are doubled so the id cannot end the SQL string literal
    fun buildUserQuery(profileId: String) =
        "SELECT * FROM user WHERE UserProfileId='${profileId.replace("'", "''")}'"

    fun getCurrentUser(): User? {
        val profileId = currentProfileId()
        val db = TelvodorApplication.getDatabase()
        // use closes the cursor on both return paths, and only the first matching row is built.
        db.query(profileId).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                return User.CREATOR.buildFromCursor(cursor)
            }
            return null
        }
    }

    fun getUserByProfileId(userProfileId: String): User? {
        val query = buildUserQuery(userProfileId)
        val db = TelvodorApplication.getDatabase()
        db.query(query).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                return User.CREATOR.buildFromCursor(cursor)
            }
            return null
        }
    }

    fun fetchCurrentUser(errorHandler: ErrorHandler) {
        Api.createApiService()
            .getCurrentUserProfile()
            .observeOn(Schedulers.io())
            .subscribe(InitialDataCallback(errorHandler, 2), InitialDataCallback(errorHandler, 3))
    }

    fun fetchUserByVanityUrl(vanityUrl: String, errorHandler: ErrorHandler) {
        val currentUser = getCurrentUser()
        // If the locally stored current user already has this vanity URL, the current-profile
        // request is sent instead.
        if (currentUser != null && TextUtils.equals(currentUser.vanityUrl, vanityUrl)) {
            fetchCurrentUser(errorHandler)
        } else {
            Api.createApiService()
                .getUserProfile(vanityUrl)
                .observeOn(Schedulers.io())
                .subscribe(InitialDataCallback(errorHandler, 4), InitialDataCallback(errorHandler, 5))
        }
    }

    fun saveUserProfile(user: User) {
        saveUser(user)
        // The id is stored only after saveUser returns, and apply writes the preference
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get()).edit().putString("userProfileId", user.UserProfileId).apply()
    }

    fun saveUser(user: User?) {
        if (user == null) {
            return
        }
        val db = TelvodorApplication.getDatabase()
        val transaction = db.newTransaction()
        try {
            Timber.d("Saving user with orgId: %s", user.OrgId)
            // The update that follows rewrites any row with the same UserProfileId, so an existing
            // user is refreshed as well as a new one added.
            db.insert("user", user.contentValues, 4)
            db.update("user", user.contentValues, "UserProfileId=?", user.userProfileId)
            // This is reached only if both writes return normally, while end in finally runs
            // either way.
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }
}

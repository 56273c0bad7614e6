/*
 * Gives the current user's profile id, or null when UserRepository has no current user.
 */
package app.browse.adapters

import app.feed2.UserRepository

object CurrentProfileIdProvider : () -> String? {
	override fun invoke(): String? {
		val me = UserRepository.getCurrentUser()
		return me?.userProfileId
	}
}

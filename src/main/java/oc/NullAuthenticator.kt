/*
 * Answers every authentication challenge with null, so no retried request is produced.
 */
package oc

class NullAuthenticator : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? = null
}

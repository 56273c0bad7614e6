/*
 * Reports paging outcomes to the profile collection host by clearing its loading flag and setting
 * whether more pages exist; a failure stops further paging.
 */
package app.feed

import app.feed2.InputRepository

class PagingCallback(private val host: ProfileCollectionFragment) : InputRepository.ListCallback {
    override fun onResult(isRefresh: Boolean, hasMorePages: Boolean) {
        host.loading = false
        host.hasMorePages = hasMorePages
    }

    override fun onFailure() {
        host.hasMorePages = false
        host.loading = false
    }
}

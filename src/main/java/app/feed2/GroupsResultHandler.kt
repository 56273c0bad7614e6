/*
 * Turns the boolean outcome of a save into a ListCallback call. On success, hasItems is true when
 * the response carried at least one group, and hasMoreItems is passed through from the response.
 */
package app.feed2

import com.telvodor.android.model.network.GroupsResponse

internal class GroupsResultHandler(
    private val callback: InputRepository.ListCallback,
    private val response: GroupsResponse
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            callback.onResult(response.Groups.size > 0, response.HasMoreItems)
        } else {
            callback.onFailure()
        }
    }
}

/*
 * Fetches rating levels on demand and keeps them in a shared field, and the count falls back to 8
 * when none are known.
 */
@file:JvmName("RatingLevels")

package app.feed2

import app.callbacks.ResponseCallback
import rx.schedulers.Schedulers
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.RatingLevel
import java.util.concurrent.CountDownLatch

@JvmField
var levels: List<RatingLevel>? = null

fun getRatingLevels(): List<RatingLevel> {
    var ratingLevels = levels
    // A miss sends a request on the io scheduler and the caller waits; if levels is still null
    // afterwards, an empty list is returned but not stored, so the next call asks again.
    if (ratingLevels == null) {
        val latch = CountDownLatch(1)
        val callback = {
            latch.countDown()
        }
        Api.createApiService().getRatingLevels(TelvodorApplication.language).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
            ResponseCallback(callback, 4),
            ResponseCallback(callback, 5)
        )
        // Blocks until one of the callbacks has counted down
        latch.await()

        ratingLevels = levels ?: emptyList()
    }
    return ratingLevels
}

fun getRatingLevelCount(): Int {
    val ratingLevels = getRatingLevels()
    return if (ratingLevels.size == 0) {
        8
    } else ratingLevels.size
}

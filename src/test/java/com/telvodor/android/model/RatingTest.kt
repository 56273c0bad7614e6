/*
 * Runs under Robolectric, which gives Parcel a working implementation in a JVM test; the one test
 * writes a Rating built by createFromType, rewinds the parcel and reads it back.
 */
package com.telvodor.android.model

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RatingTest {
    /** A skill rating passed between screens keeps every field, and its nulls, in place. */
    @Test
    fun parcelRoundTripKeepsFieldsAndNulls() {
        val rating = Rating.createFromType("Self")
        rating.Level = 3
        rating.UserProfileKey = 42L
        val parcel = Parcel.obtain()
        rating.writeToParcel(parcel, 0)
        // Rewinds the parcel so reading starts at the first written value.
        parcel.setDataPosition(0)
        val copy = Rating.createFromParcel(parcel)
        assertEquals("Self", copy.Type)
        assertEquals(3, copy.Level)
        assertEquals(42L, copy.UserProfileKey)
        // TagId and DateCompleted were never set, so these check that nulls come back as nulls.
        assertNull(copy.TagId)
        assertNull(copy.DateCompleted)
    }
}

/*
 * Holds a list of Reference values under the Resources field.
 */
package com.telvodor.android.model

data class TargetReferencesContainer(
        val Resources: List<Reference>
)

/*
 * Describes one pathway heading or section and works out required and completed counts from its
 * optional list of steps each time they are read.
 */
package com.telvodor.android.model

data class PathwayHeader(
    val title: String?,
    val description: String?,
    val isSection: Boolean,
    val number: Int,
    val node: String,
    val steps: List<Pathway.Step>? = null
) {
    /**
     * Counts steps flagged IsRequired; a null steps list gives 0.
     */
    val requiredCount: Int
        get() {
            var count = 0
            if (steps == null) return count
            for (step in steps!!) {
                if (step.IsRequired) count++
            }
            return count
        }

    /**
     * Adds one for each completed item inside a required step, so a required step holding two
     * completed items adds 2; a null steps list gives 0.
     */
    val completedCount: Int
        get() {
            var count = 0
            if (steps != null) {
                for (step in steps!!) {
                    for (reference in step.Items) {
                        if (step.IsRequired && reference.Reference.IsCompleted) count++
                    }
                }
            }
            return count
        }
}

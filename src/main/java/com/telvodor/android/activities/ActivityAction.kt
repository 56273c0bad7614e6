package com.telvodor.android.activities

/**
 * Declaration order fixes each constant's ordinal.
 */
enum class ActivityAction {

	MarkedComplete,

	Saved,

	Recommended,

	AddedToPathway,
	AddedToTarget

	}

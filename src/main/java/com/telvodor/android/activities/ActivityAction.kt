/*
 * Names the kinds of confirmation an action can report, plus a sharing alias.
 */
package com.telvodor.android.activities

enum class ConfirmationType {

	MarkedComplete,

	Saved,

	Recommended,

	AddedToPathway,
	AddedToTarget

	}

typealias ShareConfirmationType = ConfirmationType

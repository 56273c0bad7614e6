/*
 * A subclass of NodeAuthoringActivity that adds no members of its own.
 */
package com.telvodor.android.activities

import app.callbacks.NodeAuthoringActivity

class LessonAuthoringActivity : NodeAuthoringActivity() {
}

/*
 * Adds no members of its own and takes all behavior from NodeAuthoringActivity.
 */
package com.telvodor.android.activities

import app.callbacks.NodeAuthoringActivity

class SectionAuthoringActivity : NodeAuthoringActivity()

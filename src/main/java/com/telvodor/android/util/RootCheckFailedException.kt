/*
 * Marker exception carrying no message or cause, thrown and caught by type only.
 */
package com.telvodor.android.util

class RootCheckFailedException : Exception()

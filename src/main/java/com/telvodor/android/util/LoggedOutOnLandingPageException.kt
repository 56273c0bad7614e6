/*
 * Marker exception with no message or cause; callers branch on its type alone.
 */
package com.telvodor.android.util

class LoggedOutOnLandingPageException : Exception()

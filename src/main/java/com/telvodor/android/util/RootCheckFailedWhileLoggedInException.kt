/*
 * Extends Exception directly, so catching RootCheckFailedException never catches this one.
 */
package com.telvodor.android.util

class RootCheckFailedWhileLoggedInException : Exception()

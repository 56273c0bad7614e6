package com.telvodor.android.util

/**
 * The message is required and passed on to Exception.
 */
class ContentAccessTokenException(message: String): Exception(message)

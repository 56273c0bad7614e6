package com.telvodor.android.util

/**
 * The cause may be null and is passed on to Exception.
 */
class TokenRefreshFailedException(throwable: Throwable?):
        Exception(throwable)

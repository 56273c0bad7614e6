package com.telvodor.android.util

/**
 * Carries no message and no cause.
 */
class TokenRefreshedException: Exception()

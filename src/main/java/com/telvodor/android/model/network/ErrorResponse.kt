package com.telvodor.android.model.network

/** Error body of the auth endpoints, e.g. {"error": "user_blocked_by_org"}. */
class ErrorResponse(val error: String?)

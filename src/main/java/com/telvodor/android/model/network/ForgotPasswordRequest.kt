package com.telvodor.android.model.network

class ForgotPasswordRequest(val Email: String)

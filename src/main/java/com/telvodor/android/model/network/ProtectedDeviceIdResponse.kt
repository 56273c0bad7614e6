package com.telvodor.android.model.network

class ProtectedDeviceIdResponse(val ProtectedDeviceId: String?)

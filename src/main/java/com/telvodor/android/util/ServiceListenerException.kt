package com.telvodor.android.util

import network.ApiResponse

/**
 * result may be null, so readers must check it.
 */
class ServiceListenerException(val result: ApiResponse<*>?):
        Exception()

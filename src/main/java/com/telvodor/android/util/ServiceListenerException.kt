package com.telvodor.android.util

import retrofit2.Response

/**
 * result may be null, so readers must check it.
 */
class ServiceListenerException(val result: Response<*>?):
        Exception()

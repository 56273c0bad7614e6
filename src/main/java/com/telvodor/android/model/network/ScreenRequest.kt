package com.telvodor.android.model.network

import ae.e_2

class ScreenRequest(
    val name: String,
    val context: Context = Context(),
    val sentAt: String = e_2.C().toString()
)

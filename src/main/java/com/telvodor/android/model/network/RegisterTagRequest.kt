package com.telvodor.android.model.network

class RegisterTagRequest(val Name: String?)

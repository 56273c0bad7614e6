package com.telvodor.android.model.network

class FollowUserRequest(val UserProfileId: String?)

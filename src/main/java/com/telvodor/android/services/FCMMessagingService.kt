package com.telvodor.android.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.feed2.CrashReporter
import app.feed2.UserRepository
import app.events.NotificationReceivedEvent
import org.greenrobot.eventbus.EventBus

class FCMMessagingService: FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage?) {
        // Only posts an event; the message itself is not read, and a null message is handled the
        // same way.
        EventBus.getDefault().post(NotificationReceivedEvent())
    }

    override fun onNewToken(token: String) {
        handleToken(token)
    }

    companion object {
        var pendingToken: String? = null

        fun handleToken(token: String) {
            // pendingToken is set on every call, whether or not a validated user exists.
            pendingToken = token
            val user = UserRepository.getCurrentUser()
            // With no current user or no profile key, the token is logged and also kept in
            // cachedProfileId.
            if (user?.userProfileKey == null) {
                CrashReporter.logMessage("The device $token wants to register for push notifications but the user account has not been validated. Trying again later")
                UserRepository.cachedProfileId = token
            }
        }
    }
}

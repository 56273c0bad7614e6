/*
 * Gathers app, OS, device, locale, timezone and screen details when constructed. Each nested
 * object reads its values once, when the Context is created, and as inner classes they hold a
 * reference to it.
 */
package com.telvodor.android.model.network

import android.os.Build

import com.telvodor.android.TelvodorApplication
import com.telvodor.android.services.FCMMessagingService

import java.util.Locale
import java.util.TimeZone

class Context {
    val app = App()
    val os = OS()
    val device = Device()
    /**
     * Assigned in the init block, which runs after app, os, device and screen are built.
     */
    val locale: String
    val timezone: String
    val screen = Screen()

    inner class App {
        val version = "2.3.17"
    }

    inner class OS {
        val name = "Android"
        val version = Build.VERSION.RELEASE
    }

    inner class Device {
        /**
         * Empty string when no messaging token is pending.
         */
        val id = FCMMessagingService.pendingToken ?: ""
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val type = "android"
    }

    inner class Screen {
        /**
         * The !! throws if displayMetrics is still null when a Context is created.
         */
        val height = TelvodorApplication.displayMetrics!!.heightPixels
        val width = TelvodorApplication.displayMetrics!!.widthPixels
    }

    init {
        locale = Locale.getDefault().toString()
        timezone = TimeZone.getDefault().id ?: ""
    }
}

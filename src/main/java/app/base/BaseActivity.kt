package app.base

/** The app's base activity under the name the feed fragments use. */
typealias BaseActivity = app.callbacks.BaseTelvodorActivity

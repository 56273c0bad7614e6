// Stand-in for Firebase's com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics needs Google's
// servers): messages, keys and exceptions go to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() { return instance; }

    public void log(String message) { Log.i("Crashlytics", message); }

    public void recordException(Throwable throwable) { Log.e("Crashlytics", "non-fatal", throwable); }

    public void setCustomKey(String key, String value) { Log.i("Crashlytics", key + "=" + value); }
}

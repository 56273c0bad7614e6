// Stand-in for Firebase's com.google.firebase.installations.FirebaseInstallations (firebase-installations needs Google's
// servers): the installation's token is a random id made once and kept in the app's preferences.
package com.google.firebase.installations;

import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import java.util.UUID;

public class FirebaseInstallations {
    private final FirebaseApp app;

    private FirebaseInstallations(FirebaseApp app) { this.app = app; }

    public static FirebaseInstallations getInstance() { return getInstance(FirebaseApp.getInstance()); }

    public static FirebaseInstallations getInstance(FirebaseApp app) { return new FirebaseInstallations(app); }

    /**
     * The task is already complete on return, while the real call completes later after a server
     * request.
     */
    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("com.google.firebase.installations", 0);
        String token = prefs.getString("token", null);
        if (token == null || forceRefresh) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        Task<InstallationTokenResult> task = new Task<>();
        task.setResult(new InstallationTokenResult(token));
        return task;
    }
}

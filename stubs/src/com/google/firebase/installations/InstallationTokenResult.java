// Stand-in for Firebase's com.google.firebase.installations.InstallationTokenResult (firebase-installations).
package com.google.firebase.installations;

public class InstallationTokenResult {
    private final String token;

    /**
     * Holds only the token, without the expiry times Firebase's result gives.
     */
    public InstallationTokenResult(String token) { this.token = token; }

    public String getToken() { return token; }
}

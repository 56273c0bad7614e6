// Stand-in for Firebase's com.google.firebase.installations.FirebaseInstallationsException (firebase-installations).
package com.google.firebase.installations;

public class FirebaseInstallationsException extends Exception {
    public FirebaseInstallationsException(String message) { super(message); }
}

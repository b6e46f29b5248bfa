// Stand-in for Firebase Installations' com.google.firebase.installations.InstallationTokenResult
// (com.google.firebase:firebase-installations, not usable here): only the members the app calls.
// Holds the installation's token.
package com.google.firebase.installations;

public class InstallationTokenResult {

    private final String token;

    InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

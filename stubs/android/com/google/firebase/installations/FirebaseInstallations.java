// Stand-in for Firebase Installations' com.google.firebase.installations.FirebaseInstallations
// (com.google.firebase:firebase-installations, whose tokens come from Google's servers): only the
// members the app calls. getToken gives a token for this installation: a random id made once and
// kept in the app's preferences (in memory only before FirebaseApp.initializeApp), handed over
// as the result of an already completed Task.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstallations {

    private static final String PREFS = "com.google.firebase.installations";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstallations instance;

    private String token;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null)
            instance = new FirebaseInstallations();
        return instance;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        FirebaseApp app = FirebaseApp.getInstanceOrNull();
        SharedPreferences prefs = app == null ? null
                : app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (token == null && prefs != null)
            token = prefs.getString(KEY_TOKEN, null);
        if (token == null || forceRefresh) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        if (prefs != null)
            prefs.edit().putString(KEY_TOKEN, token).apply();
        return Tasks.forResult(new InstallationTokenResult(token));
    }
}

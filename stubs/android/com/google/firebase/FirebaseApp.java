// Stand-in for com.google.firebase.FirebaseApp (com.google.firebase:firebase-common), needed
// because Firebase Installations below is a stand-in too: only the members the app calls. It keeps
// the application context so that FirebaseInstallations can keep its id in the app's preferences.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null)
            instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /** The app initialised by initializeApp, or null before that. */
    public static synchronized FirebaseApp getInstanceOrNull() {
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}

// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry here
// serves: only the members the app calls, and they only log through Timber.
package com.google.firebase.crashlytics;

import timber.log.Timber;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Timber.i("Crashlytics log: %s", message);
    }

    public void setCustomKey(String key, String value) {
        Timber.d("Crashlytics key %s = %s", key, value);
    }
}

package com.dalrevo.android.vsm.dji.authentification;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Keeps the login and password the app signs in to the ground station's server with.
 */
public interface AuthCredential {

    /**
     * Each store in this package calls it exactly once per loadCredential call.
     */
    interface CredentialListener {
        /**
         * Both are null when no credential is known.
         */
        void onCredentialLoaded(@Nullable String login, @Nullable String password);
    }

    /**
     * Whether the login dialog offers to remember the credential.
     */
    boolean getShowSaveCheckBox();

    /**
     * The listener may be called later, on another thread.
     */
    void loadCredential(CredentialListener listener);

    /**
     * Takes the credential for the next sign-in, and keeps it across restarts when remember is
     * set. A store that asks the user first reports the answer to the fragment's
     * onActivityResult with requestCode.
     */
    void saveCredential(Fragment fragment, int requestCode, String login, String password, boolean remember);
}

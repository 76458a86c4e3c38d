/*
 * Holds the login and password in fields, loaded once from private shared preferences at
 * construction, and hands them to the listener at once on load. Saving always updates the fields.
 * With remember set, it writes both values to the preferences; without it, it removes them, so a
 * credential remembered earlier is gone after the next restart.
 */
package com.dalrevo.android.vsm.dji.authentification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

/**
 * Keeps the credential in memory, and in the app's private preferences when it is to be
 * remembered.
 */
public class AuthCredentialImpl implements AuthCredential {
    private static final String PREFS_NAME = "auth_credential";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_PASSWORD = "password";

    private final SharedPreferences prefs;
    private String login;
    private String password;

    public AuthCredentialImpl(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null when nothing was remembered, which loadCredential passes on as no credential.
        this.login = prefs.getString(KEY_LOGIN, null);
        this.password = prefs.getString(KEY_PASSWORD, null);
    }

    @Override
    public boolean getShowSaveCheckBox() {
        return true;
    }

    @Override
    public void loadCredential(CredentialListener listener) {
        listener.onCredentialLoaded(login, password);
    }

    @Override
    public void saveCredential(Fragment fragment, int requestCode, String login, String password, boolean remember) {
        this.login = login;
        this.password = password;
        if (remember) {
            prefs.edit().putString(KEY_LOGIN, login).putString(KEY_PASSWORD, password).apply();
        } else {
            prefs.edit().remove(KEY_LOGIN).remove(KEY_PASSWORD).apply();
        }
    }
}

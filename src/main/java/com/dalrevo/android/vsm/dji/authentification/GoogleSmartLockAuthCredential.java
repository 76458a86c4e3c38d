/*
 * Stores the credential with the Smart Lock credentials client and reads it back from it.
 * loadCredential answers from the in-memory copy of the last saved credential when there is one,
 * and asks Smart Lock otherwise. saveCredential updates that copy at once and then asks Smart Lock
 * to save. A resolvable failure goes to the fragment as an intent, so the user can confirm.
 */
package com.dalrevo.android.vsm.dji.authentification;

import android.content.Context;
import android.content.IntentSender;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.common.api.ResolvableApiException;

import timber.log.Timber;

/**
 * Keeps the credential in Google Smart Lock, which offers it on the user's other devices too.
 * Smart Lock asks the user itself whether to save, so the login dialog shows no save check box;
 * the credential of the last sign-in is kept in memory as well.
 */
public class GoogleSmartLockAuthCredential implements AuthCredential {
    private final CredentialsClient credentialsClient;
    private String login;
    private String password;

    public GoogleSmartLockAuthCredential(Context context) {
        this.credentialsClient = Credentials.getClient(context);
    }

    @Override
    public boolean getShowSaveCheckBox() {
        return false;
    }

    @Override
    public void loadCredential(CredentialListener listener) {
        // Only the login is checked, so a credential saved with a null password is still answered
        // from memory.
        if (login != null) {
            listener.onCredentialLoaded(login, password);
            return;
        }
        final CredentialRequest request = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();
        // The listener is called later, from the task's completion listener. A failed request, or
        // one with no result, yields two nulls.
        credentialsClient.request(request).addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                final Credential credential = task.getResult().getCredential();
                listener.onCredentialLoaded(credential.getId(), credential.getPassword());
            } else {
                Timber.d(task.getException(), "No Smart Lock credential");
                listener.onCredentialLoaded(null, null);
            }
        });
    }

    @Override
    public void saveCredential(Fragment fragment, int requestCode, String login, String password, boolean remember) {
        // Memory is updated before the save finishes, so later loads return this credential even
        // if Smart Lock does not keep it.
        this.login = login;
        this.password = password;
        final Credential credential = new Credential.Builder(login).setPassword(password).build();
        credentialsClient.save(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Timber.d("Credential saved to Smart Lock");
                return;
            }
            final Exception e = task.getException();
            // A resolvable failure is handed to the user through its resolution, but only while
            // the fragment is still added. Otherwise the failure is just logged.
            if (e instanceof ResolvableApiException && fragment.isAdded()) {
                try {
                    fragment.startIntentSenderForResult(((ResolvableApiException) e).getResolution().getIntentSender(),
                            requestCode, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException ex) {
                    Timber.e(ex, "Smart Lock save request failed");
                }
            } else {
                Timber.e(e, "Credential not saved to Smart Lock");
            }
        });
    }
}

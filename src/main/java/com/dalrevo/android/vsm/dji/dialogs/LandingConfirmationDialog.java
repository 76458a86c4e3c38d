/*
 * Builds a two-button alert for the landing pause. The positive button sends the flight
 * controller's confirm-landing action through the SDK key manager, and the negative button only
 * closes the dialog. The result of the action is only logged and is never shown to the pilot.
 */
package com.dalrevo.android.vsm.dji.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalrevo.android.vsm.djishared.R;

import dji.common.error.DJIError;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 * Asked when the aircraft stops just above the ground and waits for the pilot: confirming lets
 * it land, cancelling keeps it hovering.
 */
public class LandingConfirmationDialog extends DialogFragment {

    /**
     * The fragment framework needs an empty public constructor to re-create the dialog after a
     * configuration change or a process restart.
     */
    public LandingConfirmationDialog() {
        // Do nothing.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Titles and labels come from string resources, and the Cancel label is the platform's own
        // string. The alert closes itself after either button is pressed.
        return new AlertDialog.Builder(requireActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.landing_confirmation_title))
                .setMessage(getString(R.string.landing_confirmation_text))
                .setPositiveButton(getString(R.string.landing_confirmation_confirm),
                        (dialog, which) -> confirmLanding())
                .setNegativeButton(getString(android.R.string.cancel),
                        (dialog, which) -> dismiss())
                .create();
    }

    /**
     * Sends the action asynchronously, so the method returns before the aircraft answers. Nothing
     * is retried on failure.
     */
    private void confirmLanding() {
        final KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        // Without a key manager the action can't be sent, so the confirmation is dropped with only
        // a log warning.
        if (keyManager == null) {
            Timber.w("Landing not confirmed: no key manager");
            return;
        }
        keyManager.performAction(FlightControllerKey.create(FlightControllerKey.CONFIRM_LANDING), new ActionCallback() {
            @Override
            public void onSuccess() {
                Timber.i("Landing confirmed");
            }

            @Override
            public void onFailure(DJIError djiError) {
                Timber.w("Landing confirmation failed: %s", djiError.getDescription());
            }
        });
    }
}

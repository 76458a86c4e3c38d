/*
 * Shows a dialog that cannot be cancelled, with a failure message passed in the launching intent;
 * pressing Close ends the activity.
 */
package com.dalrevo.android.vsm.dji.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalrevo.android.vsm.activities.base.WithVsmAppMainServiceActivity;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;

public abstract class DjiSharedPermissionCheckFailureActivity<SERVICE extends DjiVsmAppMainService> extends WithVsmAppMainServiceActivity<SERVICE> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is built on each onStart, so a screen that stops and starts again shows it
        // again.
        displayAlert();
    }

    private void displayAlert(){
        // This key must match the one
        // DjiSharedSelectDroneTypeActivity.startPermissionCheckFailureActivity uses with putExtra;
        // with no such extra the message is null and the dialog shows only its title.
        String paramText = getIntent().getStringExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE");
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.dji_shared_init_failure_title));
        alert.setMessage(paramText);
        // Back and outside taps cannot close the dialog, so Close, which calls finish, is the only
        // way out.
        alert.setCancelable(false);
        alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.create().show();
    }

    /**
     * The dialog does not use the service, so a change in its connection needs no action.
     */
    @Override
    protected void onServiceConnectionChanged() {

    }
}

package dji.ux.widget;

import android.content.DialogInterface;

import dji.common.flightcontroller.flyzone.FlyZoneInformation;
import dji.sdk.useraccount.UserAccountManager;

/**
 * Listener for the login dialog button.
 * It will attempt to log into the user account when the button is clicked.
 */
class FlyZoneLoginClickListener implements DialogInterface.OnClickListener {

    /**
     * The map widget whose context is used for login and whose dialogs report the result.
     */
    final MapWidget widget;
    /**
     * The zone to unlock once the login succeeds.
     */
    final FlyZoneInformation flyZoneInformation;

    FlyZoneLoginClickListener(MapWidget widget, FlyZoneInformation flyZoneInformation) {
        this.widget = widget;
        this.flyZoneInformation = flyZoneInformation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The callback keeps this listener so it can reach the widget and fly zone after login
        // completes.
        UserAccountManager.getInstance()
                .logIntoDJIUserAccount(widget.getContext(),
                        new FlyZoneLoginCompletionCallback(FlyZoneLoginClickListener.this));
    }
}

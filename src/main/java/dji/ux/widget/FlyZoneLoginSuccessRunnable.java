/*
 * Acts on a finished login on the widget's handler. Only the AUTHORIZED state unlocks the fly zone
 * held by the originating click listener and then refreshes the login indicator; any other
 * returned state shows an error dialog with the login-failed message.
 */
package dji.ux.widget;

import dji.common.useraccount.UserAccountState;
import dji.ux.R;

class FlyZoneLoginSuccessRunnable implements Runnable {

    final FlyZoneLoginCompletionCallback callback;
    final UserAccountState userAccountState;

    FlyZoneLoginSuccessRunnable(FlyZoneLoginCompletionCallback callback, UserAccountState userAccountState) {
        this.callback = callback;
        this.userAccountState = userAccountState;
    }

    @Override
    public void run() {
        if (userAccountState == UserAccountState.AUTHORIZED) {
            callback.listener.widget.unlockFlyZone(callback.listener.flyZoneInformation);
            callback.listener.widget.handleLoginIndicatorVisibility();
        } else {
            // A login call that succeeds but reports any state other than AUTHORIZED lands here.
            callback.listener.widget.showSingleButtonDialog(callback.listener.widget.getResources()
                            .getString(R.string.error),
                    callback.listener.widget.getResources()
                            .getString(R.string.fly_zone_login_failed));
        }
    }
}

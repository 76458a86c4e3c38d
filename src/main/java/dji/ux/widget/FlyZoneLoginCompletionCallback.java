/*
 * Receives the result of the account login started from the fly-zone login dialog and hands it to
 * the map widget's handler, posting a success or a failure runnable. Both runnables keep this
 * callback so they can reach the listener, its widget and the fly zone to unlock.
 */
package dji.ux.widget;

import android.os.Handler;

import dji.common.error.DJIError;
import dji.common.useraccount.UserAccountState;
import dji.common.util.CommonCallbacks;

/**
 * Callback for the user account login. It posts the handling of the login result
 * to the widget's handler.
 */
class FlyZoneLoginCompletionCallback implements CommonCallbacks.CompletionCallbackWith<UserAccountState> {

    final FlyZoneLoginClickListener listener;

    FlyZoneLoginCompletionCallback(FlyZoneLoginClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(final UserAccountState userAccountState) {
        Handler handler = listener.widget.getHandler();
        // With no handler the result is dropped: no unlock and no dialog.
        if (handler != null) {
            handler.post((new FlyZoneLoginSuccessRunnable(this, userAccountState)));
        }
    }

    @Override
    public void onFailure(DJIError djiError) {
        Handler handler = listener.widget.getHandler();
        if (handler != null) {
            handler.post(new FlyZoneLoginFailureRunnable(this));
        }
    }

}

/*
 * Shows the widget's single-button error dialog when the login call itself fails, reading the
 * title and message from the widget's resources; it runs on the widget's handler after the
 * completion callback posts it.
 */
package dji.ux.widget;

import dji.ux.R;

class FlyZoneLoginFailureRunnable implements Runnable {

    final FlyZoneLoginCompletionCallback callback;

    FlyZoneLoginFailureRunnable(FlyZoneLoginCompletionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.widget.showSingleButtonDialog(callback.listener.widget.getResources()
                        .getString(R.string.error),
                callback.listener.widget.getResources()
                        .getString(R.string.fly_zone_login_failed_error));
    }
}

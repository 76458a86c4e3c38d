/*
 * Callback for reporting update progress, with or without a text message.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

public interface UpdateNotificator {
    void notifyUpdate(int progress, String message);

    void notifyUpdate(int progress);
}

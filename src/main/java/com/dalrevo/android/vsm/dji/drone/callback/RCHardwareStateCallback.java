/*
 * Relays each remote-controller hardware state update from the DJI SDK to one RCButtonLitener.
 * setUpKeyListeners registers this object on the aircraft's remote controller. setRCButtonLitener
 * must be called before updates arrive, because onUpdate passes every update straight to that
 * listener.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import com.dalrevo.android.model.vehicle.VehicleModelContainer;

import dji.common.remotecontroller.HardwareState;
import dji.sdk.products.Aircraft;

public class RCHardwareStateCallback implements HardwareState.HardwareStateCallback {

    VehicleModelContainer vehicleModelContainer;
    private RCButtonLitener rcButtonLitener;

    public RCHardwareStateCallback(VehicleModelContainer modelContainer) {
        vehicleModelContainer = modelContainer;
    }

    public void setUpKeyListeners(Aircraft product){
        product.getRemoteController().setHardwareStateCallback(this);
    }

    /**
     * Replaces any listener set earlier; only one is held at a time.
     */
    public void setRCButtonLitener(RCButtonLitener rcButtonLitener){
        this.rcButtonLitener = rcButtonLitener;
    }

    @Override
    public void onUpdate(HardwareState hardwareState) {
        rcButtonLitener.onRCButtonClicked(hardwareState);

    }

    public static interface RCButtonLitener{
        public void onRCButtonClicked(HardwareState hardwareState);
    }
}

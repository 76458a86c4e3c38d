// Run-time stand-in for the DJI SDK's dji.sdk.products.Aircraft: the stand-in aircraft with its
// flight controller, remote controller, air link, cameras, gimbals and batteries (built by standin.dji).
package dji.sdk.products;

import dji.common.product.Model;
import dji.sdk.airlink.AirLink;
import dji.sdk.accessory.AccessoryAggregation;
import dji.sdk.base.BaseProduct;
import dji.sdk.basestation.BaseStation;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.lidar.Lidar;
import dji.sdk.mobilerc.MobileRemoteController;
import dji.sdk.remotecontroller.RemoteController;

import java.util.Collections;
import java.util.List;

public class Aircraft extends BaseProduct {
    private final FlightController flightController;
    private final RemoteController remoteController;
    private final AirLink airLink;

    public Aircraft(Model model, String firmwarePackageVersion, FlightController flightController,
                    RemoteController remoteController, List<Camera> cameras, List<Gimbal> gimbals,
                    List<Battery> batteries) {
        super(model, firmwarePackageVersion, cameras, gimbals, batteries);
        this.flightController = flightController;
        this.remoteController = remoteController;
        this.airLink = new AirLink(model, flightController);
    }

    /** The link the model has (OcuSync, Lightbridge or Wi-Fi). */
    @Override
    public AirLink getAirLink() {
        return airLink;
    }

    public FlightController getFlightController() {
        return flightController;
    }

    public synchronized List<Gimbal> getGimbals() {
        return gimbals();
    }

    public RemoteController getRemoteController() {
        return remoteController;
    }

    /** The stand-in aircraft has no mobile remote controller. */
    public MobileRemoteController getMobileRemoteController() {
        return null;
    }

    /** The stand-in aircraft carries no lidar. */
    public synchronized List<Lidar> getLidars() {
        return Collections.emptyList();
    }

    /** The stand-in aircraft has nothing on its accessory port (no beacon, speaker or spotlight). */
    public AccessoryAggregation getAccessoryAggregation() {
        return null;
    }

    /** The stand-in aircraft has no RTK base station. */
    public BaseStation getBaseStation() {
        return null;
    }
}

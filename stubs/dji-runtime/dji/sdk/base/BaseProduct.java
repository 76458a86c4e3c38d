// Run-time stand-in for the DJI SDK's dji.sdk.base.BaseProduct: a product with a model, a firmware
// package version and its components.
package dji.sdk.base;

import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.AirLink;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.gimbal.Gimbal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseProduct {

    public enum ComponentKey {
        CAMERA,
        GIMBAL,
        REMOTE_CONTROLLER,
        FLIGHT_CONTROLLER,
        BATTERY,
        HAND_HELD_CONTROLLER,
        AIR_LINK,
        MOBILE_REMOTE_CONTROLLER,
        PAYLOAD,
        ACCESSORY_AGGREGATION,
        BASE_STATION,
        BATTERY_BOX,
        RADAR,
        LIDAR
    }

    private final Model model;
    private final String firmwarePackageVersion;
    private final List<Camera> cameras;
    private final List<Gimbal> gimbals;
    private final List<Battery> batteries;
    /**
     * Starts true and changes only through standInSetConnected; nothing in the stub follows a real
     * link.
     */
    private volatile boolean connected = true;

    protected BaseProduct(Model model, String firmwarePackageVersion,
                          List<Camera> cameras, List<Gimbal> gimbals, List<Battery> batteries) {
        this.model = model;
        this.firmwarePackageVersion = firmwarePackageVersion;
        // The component lists are fixed at construction, so cameras, gimbals and batteries never
        // appear or vanish here.
        this.cameras = Collections.unmodifiableList(new ArrayList<>(cameras));
        this.gimbals = Collections.unmodifiableList(new ArrayList<>(gimbals));
        this.batteries = Collections.unmodifiableList(new ArrayList<>(batteries));
    }

    public Model getModel() {
        return model;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getFirmwarePackageVersion() {
        return firmwarePackageVersion;
    }

    /** The name the user gave the aircraft; the stand-in's is fixed. */
    public void getName(CommonCallbacks.CompletionCallbackWith<String> callback) {
        callback.onSuccess("Stand-in aircraft");
    }

    public Camera getCamera() {
        return cameras.isEmpty() ? null : cameras.get(0);
    }

    public synchronized List<Camera> getCameras() {
        return cameras;
    }

    public Battery getBattery() {
        return batteries.isEmpty() ? null : batteries.get(0);
    }

    public synchronized List<Battery> getBatteries() {
        return batteries;
    }

    public Gimbal getGimbal() {
        return gimbals.isEmpty() ? null : gimbals.get(0);
    }

    /** No air link here; the stand-in aircraft has its own (Aircraft.getAirLink). */
    public AirLink getAirLink() {
        return null;
    }

    protected List<Gimbal> gimbals() {
        return gimbals;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + model + ")";
    }

    // ---- stand-in hooks (not SDK members) ----

    public void standInSetConnected(boolean connected) {
        this.connected = connected;
    }
}

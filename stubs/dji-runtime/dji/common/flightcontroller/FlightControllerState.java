// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.FlightControllerState: the
// flight controller's state as the stand-in aircraft keeps it.
package dji.common.flightcontroller;

import dji.common.model.LocationCoordinate2D;

public class FlightControllerState {
    public interface Callback {
        void onUpdate(FlightControllerState state);
    }

    private float velocityX;
    private float velocityY;
    private float velocityZ;
    private LocationCoordinate2D homeLocation;
    private boolean homeLocationSet;
    private float takeoffLocationAltitude;
    private boolean goingHome;
    private int satelliteCount;
    private LocationCoordinate3D aircraftLocation;
    private boolean flying;
    private boolean motorsOn;

    public FlightControllerState() {
    }

    public float getVelocityX() {
        return velocityX;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public float getVelocityZ() {
        return velocityZ;
    }

    public void setVelocityZ(float velocityZ) {
        this.velocityZ = velocityZ;
    }

    public LocationCoordinate2D getHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(LocationCoordinate2D homeLocation) {
        this.homeLocation = homeLocation;
    }

    public boolean isHomeLocationSet() {
        return homeLocationSet;
    }

    public void setHomeLocationSet(boolean homeLocationSet) {
        this.homeLocationSet = homeLocationSet;
    }

    public float getTakeoffLocationAltitude() {
        return takeoffLocationAltitude;
    }

    public void setTakeoffLocationAltitude(float takeoffLocationAltitude) {
        this.takeoffLocationAltitude = takeoffLocationAltitude;
    }

    public boolean isGoingHome() {
        return goingHome;
    }

    public void setGoingHome(boolean goingHome) {
        this.goingHome = goingHome;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public LocationCoordinate3D getAircraftLocation() {
        return aircraftLocation;
    }

    public void setAircraftLocation(LocationCoordinate3D aircraftLocation) {
        this.aircraftLocation = aircraftLocation;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public boolean areMotorsOn() {
        return motorsOn;
    }

    public void setMotorsOn(boolean motorsOn) {
        this.motorsOn = motorsOn;
    }
}

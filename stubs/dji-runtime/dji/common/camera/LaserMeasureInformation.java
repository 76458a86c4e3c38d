// Run-time stand-in for the DJI SDK's dji.common.camera.LaserMeasureInformation: one measurement of
// a lens's laser rangefinder (the target's location and distance, the laser spot on the picture in
// percent of its size, and the measurement's state).
package dji.common.camera;

import android.graphics.PointF;

import dji.common.flightcontroller.LocationCoordinate3D;

public class LaserMeasureInformation {
    public interface Callback {
        void onUpdate(LaserMeasureInformation information);
    }

    private final LocationCoordinate3D targetLocation;
    private final float targetDistance;
    private final PointF targetPoint;
    private final LaserError laserError;

    public LaserMeasureInformation(LocationCoordinate3D targetLocation, float targetDistance, PointF targetPoint, LaserError laserError) {
        this.targetLocation = targetLocation;
        this.targetDistance = targetDistance;
        this.targetPoint = targetPoint;
        this.laserError = laserError;
    }

    public LocationCoordinate3D getTargetLocation() {
        return targetLocation;
    }

    public float getTargetDistance() {
        return targetDistance;
    }

    public PointF getTargetPoint() {
        return targetPoint;
    }

    public LaserError getLaserError() {
        return laserError;
    }
}

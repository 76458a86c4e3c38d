/*
 * Keeps the vehicle's ground speed, course, velocity components and highest speed seen, and
 * reports ground speed and course to VehicleModelContainer under the keys ucs_ground_speed and
 * ucs_course. Both setters publish only when the stored value changes, and the constructor
 * publishes the starting values 0 and null. setValues is the usual entry point: it stores the
 * components, derives the course from the horizontal ones and raises maxSpeed when needed.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;

import java.util.Objects;

public class Speed  {
    private volatile double groundSpeed = 0;
    private final VehicleModelContainer vehicleModelContainer;
    private volatile Double   course = null;
    public volatile double velocityX = 0;
    public volatile double velocityY = 0;
    public volatile double velocityZ = 0;
    public volatile double maxSpeed = 0;

    public Speed(VehicleModelContainer vehicleModelContainer) {
        this.vehicleModelContainer = vehicleModelContainer;
        vehicleModelContainer.TelemetryUpdated("ucs_ground_speed", getGroundSpeed());
        vehicleModelContainer.TelemetryUpdated("ucs_course", getCourse());
    }

    public double getGroundSpeed() {
        return groundSpeed;
    }

    public void setGroundSpeed(double value) {
        // Both doubles are boxed to Double here, so a repeated NaN counts as unchanged and is not
        // published again, while a switch between 0.0 and -0.0 counts as a change.
        if(!Objects.equals(value, groundSpeed)) {
            groundSpeed = value;
            vehicleModelContainer.TelemetryUpdated("ucs_ground_speed", groundSpeed);
        }
    }

    public Double getCourse() {
        return course;
    }

    public void setCourse(Double course) {
        if(!Objects.equals(course, this.course)) {
            this.course = course;
            vehicleModelContainer.TelemetryUpdated("ucs_course", this.course);
        }
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setValues(double speed, double velocityX, double velocityY, double velocityZ) {
        setGroundSpeed(speed);
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
        // With no horizontal motion the course is set to null instead of being computed, and null
        // is published as the course.
        if(velocityX == 0 && velocityY == 0) {
            setCourse(null);
        } else
            setCourse(MathUtils.getCourseFromVelocity(velocityX, velocityY));

        // maxSpeed only ever grows and nothing shown resets it. It is fed the value
        // MathUtils.getSpeedFromVelocity returns for the new ground speed and the vertical
        // component.
        double ms = MathUtils.getSpeedFromVelocity(groundSpeed, this.velocityZ);
        if(maxSpeed < ms)
            maxSpeed = ms;
    }
    public void setValues(double velocityX, double velocityY, double velocityZ) {
        // Ground speed comes from the two horizontal components only, and the vertical component
        // is passed through unchanged.
        setValues(MathUtils.getSpeedFromVelocity(velocityX, velocityY), velocityX, velocityY, velocityZ);
    }
}

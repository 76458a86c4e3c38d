/*
 * Four-axis control input with pitch, roll, yaw and zoom, which the constructor sets to zero on
 * every axis.
 */
package com.dalrevo.android.model.dto;

public class Joystick {
    public double pitch;
    public double roll;
    public double yaw;
    public double zoom;


    public Joystick() {
        this.pitch = 0;
        this.roll = 0;
        this.yaw = 0;
        this.zoom = 0;
    }
}

/*
 * Adds a yaw value to a latitude, longitude and altitude coordinate and makes it Parcelable by
 * writing the four doubles in a fixed order. The private Parcel constructor reads them back in
 * that same order, so it and writeToParcel must change together. copyMe gives a separate copy, or
 * passes null through.
 */
package com.dalrevo.android.model.coordinate;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLongAltYaw extends LatLongAlt {
    /**
     * Lets Android rebuild instances from a Parcel, which a Parcelable class needs in order to be
     * unparcelled.
     */
    public static final Parcelable.Creator<LatLongAltYaw> CREATOR = new Parcelable.Creator<LatLongAltYaw>() {
        @Override
        public LatLongAltYaw createFromParcel(Parcel source) {
            return new LatLongAltYaw(source);
        }

        @Override
        public LatLongAltYaw[] newArray(int size) {
            return new LatLongAltYaw[size];
        }
    };

    /**
     * Stays 0 when built with the no-argument constructor.
     */
    private double yaw = 0;


    public LatLongAltYaw() {
    }

    public LatLongAltYaw(double latitude, double longitude, double altitude, double yaw) {
        super(latitude, longitude, altitude);
        this.yaw = yaw;
    }

    /**
     * Reads latitude, longitude, altitude and yaw in exactly the order writeToParcel writes them,
     * so a mismatch would swap values.
     */
    private LatLongAltYaw(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        yaw = in.readDouble();
    }

    public LatLongAltYaw(LatLong latLong, double altitude, double yaw) {
        super(latLong, altitude);
        this.yaw = yaw;
    }

    public LatLongAltYaw(LatLongAlt latLongAlt, double yaw) {
        super(latLongAlt);
        this.yaw = yaw;
    }

    public double getYaw() {
        return yaw;
    }

    public void setYaw(double yaw) {
        this.yaw = yaw;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeDouble(yaw);
    }

    /**
     * Builds a new instance from the four values, and a null input gives null instead of throwing.
     */
    public static LatLongAltYaw copyMe(LatLongAltYaw coord){
        if (coord == null){
            return null;
        }
        return new LatLongAltYaw(coord.latitude, coord.longitude, coord.altitude, coord.yaw);
    }
}

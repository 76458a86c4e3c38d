/*
 * Extends the latitude/longitude position with an altitude in metres, adding it to copying,
 * equality, hashing, text and Parcel form after the inherited fields.
 */
package com.dalrevo.android.model.coordinate;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Geographic position with an altitude in meters.
 */
public class LatLongAlt extends LatLong {
    public static final Parcelable.Creator<LatLongAlt> CREATOR = new Parcelable.Creator<LatLongAlt>() {
        @Override
        public LatLongAlt createFromParcel(Parcel source) {
            // Arguments are read left to right: latitude, longitude, then altitude, the order
            // writeToParcel produces.
            return new LatLongAlt(source.readDouble(), source.readDouble(), source.readDouble());
        }

        @Override
        public LatLongAlt[] newArray(int size) {
            return new LatLongAlt[size];
        }
    };

    protected double altitude;

    public LatLongAlt() {
    }

    public LatLongAlt(double latitude, double longitude, double altitude) {
        super(latitude, longitude);
        this.altitude = altitude;
    }

    public LatLongAlt(LatLong latLong, double altitude) {
        super(latLong);
        this.altitude = altitude;
    }

    public LatLongAlt(LatLongAlt latLongAlt) {
        // Passes itself as the LatLong part, so latitude and longitude come from the same source
        // as the altitude.
        this(latLongAlt, latLongAlt.altitude);
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public boolean equals(Object o) {
        // The cast is reached only after super.equals has checked that both objects have the same
        // class, so o is a LatLongAlt here.
        return super.equals(o) && Double.compare(((LatLongAlt) o).altitude, altitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Double.hashCode(altitude);
    }

    @NonNull
    @Override
    public String toString() {
        // Altitude prints with two decimals, e.g. (48.5000000, 11.0000000, 120.25).
        return String.format(Locale.US, "(%.7f, %.7f, %.2f)", latitude, longitude, altitude);
    }

    /**
     * Writes latitude, longitude, then altitude; CREATOR reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(altitude);
    }
}

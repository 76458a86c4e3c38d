/*
 * Holds a mutable latitude/longitude pair in degrees that can be copied, compared, printed and
 * sent through an Android Parcel. The CREATOR and writeToParcel must agree on field order, and
 * isValid decides whether a position may be used.
 */
package com.dalrevo.android.model.coordinate;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Geographic position in degrees. The default instance is (0, 0), which counts as not valid.
 */
public class LatLong implements Parcelable {
    public static final Parcelable.Creator<LatLong> CREATOR = new Parcelable.Creator<LatLong>() {
        @Override
        public LatLong createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first double read becomes the
            // latitude, matching the order writeToParcel writes.
            return new LatLong(source.readDouble(), source.readDouble());
        }

        @Override
        public LatLong[] newArray(int size) {
            return new LatLong[size];
        }
    };

    protected double latitude;
    protected double longitude;

    public LatLong() {
    }

    public LatLong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The source must not be null; only its two coordinates are copied.
     */
    public LatLong(LatLong latLong) {
        this(latLong.latitude, latLong.longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Takes the latitude and longitude of the other position.
     */
    public void set(LatLong other) {
        this.latitude = other.latitude;
        this.longitude = other.longitude;
    }

    /**
     * True for a finite position inside [-90, 90] x [-180, 180] that is not the unset (0, 0).
     */
    public boolean isValid() {
        // NaN fails every comparison, so it must be caught here or the range check below would let
        // it through.
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return false;
        }
        // Infinite values exceed these limits and are rejected here too.
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return false;
        }
        // (0, 0) is rejected because a default instance holds it, so a real position exactly there
        // is treated as not valid as well.
        return latitude != 0 || longitude != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final LatLong other = (LatLong) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the Double.hashCode values used in hashCode.
        return Double.compare(other.latitude, latitude) == 0
                && Double.compare(other.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @NonNull
    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator on any device: 48.5 and 11 print as
        // (48.5000000, 11.0000000).
        return String.format(Locale.US, "(%.7f, %.7f)", latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes latitude, then longitude; CREATOR reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}

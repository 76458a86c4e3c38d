// Run-time stand-in for the DJI SDK's dji.common.model.LocationCoordinate2D.
package dji.common.model;

import java.io.Serializable;
import java.util.Objects;

public class LocationCoordinate2D implements Serializable {
    private final double latitude;
    private final double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static boolean isValid(double latitude, double longitude) {
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isValid() {
        return isValid(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocationCoordinate2D
                && ((LocationCoordinate2D) o).latitude == latitude && ((LocationCoordinate2D) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude);
    }

    @Override
    public String toString() {
        return "(" + latitude + ", " + longitude + ")";
    }
}

/*
 * A geo-fence circle with a mutable centre and radius, always visible, filled and stroked with
 * fixed colours at a stroke width of 2.
 */
package com.dalrevo.android.maps.circles;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.model.coordinate.LatLong;

public class GeoFenceCircle extends CircleInfo {

    private LatLong center;
    private double radius;

    public GeoFenceCircle(LatLong center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    /**
     * Only stores the values; the drawn circle changes after the next updateCircle call.
     */
    public void update(LatLong center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    @Override
    public LatLong getCenter() {
        return center;
    }

    @Override
    public double getRadius() {
        return radius;
    }

    @Override
    public int getFillColorRes() {
        return R.color.geo_fence_circle_fill_color;
    }

    @Override
    public int getStrokeColorRes() {
        return R.color.geo_fence_circle_stroke_color;
    }

    @Override
    public float getStrokeWidth() {
        return 2;
    }

    @Override
    public boolean isEnabled() {
        // Always true, so every updateCircle makes this circle visible.
        return true;
    }
}

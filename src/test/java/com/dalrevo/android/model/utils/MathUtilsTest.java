/*
 * Checks MathUtils geodesy and angle helpers, mostly by round trips. A point moved along a bearing
 * must give back that distance and heading. Fixed values check angle wrapping, course and speed
 * from velocity, min and max that skip null, and the points of a bank-turn curve.
 */
package com.dalrevo.android.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;

import org.junit.Test;

import java.util.List;

public class MathUtilsTest {
    private static final LatLong ORIGIN = new LatLong(56.95, 24.1);

    @Test
    public void distanceAndHeadingMatchAPointMovedAlongABearing() {
        final LatLong moved = MathUtils.newCoordFromBearingAndDistance(ORIGIN, 135, 1000);
        // The distance comes back within 0.01 of the 1000 used to move the point.
        assertEquals(1000, MathUtils.getDistance2D(ORIGIN, moved), 0.01);
        assertEquals(135, MathUtils.getHeadingFromCoordinates180(ORIGIN, moved), 0.01);
        // west of north gives a negative heading
        final LatLong west = MathUtils.newCoordFromBearingAndDistance(ORIGIN, 270, 500);
        // A bearing of 270 comes back as -90 from the plus-minus-180 heading.
        assertEquals(-90, MathUtils.getHeadingFromCoordinates180(ORIGIN, west), 0.01);
        // one degree of latitude is about 111.3 km
        assertEquals(111319.5, MathUtils.getDistance2D(0, 0, 1, 0), 1);
    }

    @Test
    public void distance3DAddsTheAltitudeDifference() {
        final LatLong north = MathUtils.newCoordFromBearingAndDistance(ORIGIN, 0, 30);
        // A horizontal distance of 30 with an altitude change from 10 to 50, which is 40, gives
        // sqrt(30² + 40²) = 50.
        assertEquals(50, MathUtils.getDistance3D(new LatLongAlt(ORIGIN, 10), new LatLongAlt(north, 50)), 0.01);
    }

    @Test
    public void anglesAreBroughtIntoPlusMinus180() {
        assertEquals(-170, MathUtils.toPlusMinus180(190.0), 1e-9);
        // -180 maps to +180, so the range is half-open: above -180 and up to 180.
        assertEquals(180, MathUtils.toPlusMinus180(-180.0), 1e-9);
        // The float overload: 730 is 2·360 + 10, which gives 10.
        assertEquals(10, MathUtils.toPlusMinus180(730f), 1e-6);
        // 190.7 plus 0 wraps to 190.7 − 360 = -169.3.
        assertEquals(-169.3, MathUtils.addToCourse180(190.7, 0.0), 1e-9);
    }

    @Test
    public void courseAndSpeedFromVelocity() {
        // x is north, y is east
        assertEquals(90, MathUtils.getCourseFromVelocity(0, 2), 1e-9);
        assertEquals(270, MathUtils.getCourseFromVelocity(0, -2), 1e-9);
        // Components 3 and 4 give the hypotenuse 5.
        assertEquals(5, MathUtils.getSpeedFromVelocity(3, 4), 1e-9);
    }

    @Test
    public void minAndMaxSkipNull() {
        // A null argument is skipped and the other value is returned; when both are null the
        // result is null.
        assertEquals(Float.valueOf(2f), MathUtils.minOrNull(null, 2f));
        assertEquals(Float.valueOf(1f), MathUtils.minOrNull(3f, 1f));
        assertEquals(Double.valueOf(3), MathUtils.maxOrNull(3.0, null));
        assertNull(MathUtils.minOrNull((Double) null, null));
    }

    @Test
    public void bankTurnRunsFromStartToEndThroughTheCornerSide() {
        final LatLong start = new LatLong(0, 0);
        final LatLong corner = new LatLong(0, 0.001);
        final LatLong end = new LatLong(0.001, 0.001);
        final List<LatLong> curve = MathUtils.calculateAdaptiveBankTurnSpLine(start, corner, end, 4);
        // Four segments give five points, counting both ends.
        assertEquals(5, curve.size());
        assertEquals(start, curve.get(0));
        assertEquals(end, curve.get(4));
        // The middle point equals 0.25·start + 0.5·corner + 0.25·end: latitude 0.25·0.001 and
        // longitude 0.5·0.001 + 0.25·0.001, which pulls it toward the corner side.
        assertEquals(0.00025, curve.get(2).getLatitude(), 1e-12);
        assertEquals(0.00075, curve.get(2).getLongitude(), 1e-12);
        // Without a corner the method returns null instead of a curve.
        assertNull(MathUtils.calculateAdaptiveBankTurnSpLine(start, null, end, 4));
    }
}

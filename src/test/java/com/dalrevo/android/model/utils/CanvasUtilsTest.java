package com.dalrevo.android.model.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CanvasUtilsTest {

    @Test
    public void yawZeroIsUpAndYawGrowsClockwiseOnScreen() {
        // Radius 100 with width 20 puts the outer arc at 110. Each point is an x, y pair, so 6
        // points give 12 values.
        final double[] arc = CanvasUtils.polyArc(0, 90, 100, 20, 45);
        // outer arc 0, 45, 90 then inner arc back: 6 points
        assertEquals(12, arc.length);
        CanvasUtils.translateToScreenPoints(arc, 200, 200);
        // yaw 0 on the outer radius 110 is straight above the centre
        assertEquals(200, arc[0], 1e-9);
        assertEquals(90, arc[1], 1e-9);
        // yaw 90 is to the right
        assertEquals(310, arc[4], 1e-9);
        assertEquals(200, arc[5], 1e-9);

        final double[] arrow = {0, 10};
        // Rotating by 90 turns (0, 10) into (10, 0), the same clockwise sense as yaw.
        CanvasUtils.rotate(arrow, 90);
        assertEquals(10, arrow[0], 1e-9);
        assertEquals(0, arrow[1], 1e-9);
    }

    @Test
    public void tiltShrinksTheFarSideOfThePlane() {
        final double[] points = {0, 100, 0, -100};
        CanvasUtils.rotate3d(points, 90, 100);
        // at 90 degrees the plane is seen edge on
        assertEquals(0, points[1], 1e-9);
        final double[] tilted = {100, 100, 100, -100};
        // At 45 degrees the point at y 100 moves inward and the one at y -100 moves outward, so
        // the y 100 side is the far one.
        CanvasUtils.rotate3d(tilted, 45, 1000);
        assertEquals(true, tilted[0] < 100 && tilted[2] > 100);
    }
}

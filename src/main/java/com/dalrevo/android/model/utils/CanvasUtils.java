package com.dalrevo.android.model.utils;

/**
 * Point arithmetic for views that draw on a canvas. Point arrays hold x,y pairs. Except for
 * yawPointsAndTranslateToCanvas, the points are in a y-up plane around the origin, where yaw 0
 * points up and yaw grows clockwise; translateToScreenPoints turns them into screen points.
 */
public final class CanvasUtils {
    private CanvasUtils() {
    }

    /**
     * Rotates the canvas points of src by yawRad (clockwise on screen, where y points down) around
     * the origin, moves them to (centerX, centerY) and writes them to dst.
     */
    public static void yawPointsAndTranslateToCanvas(double[] src, double[] dst, double yawRad,
                                                     double centerX, double centerY) {
        final double cos = Math.cos(yawRad);
        final double sin = Math.sin(yawRad);
        for (int i = 0; i + 1 < src.length; i += 2) {
            final double x = src[i];
            final double y = src[i + 1];
            dst[i] = centerX + x * cos - y * sin;
            dst[i + 1] = centerY + x * sin + y * cos;
        }
    }

    /**
     * Closed polygon of a ring sector from yawFrom to yawTo (degrees), centred on radius and
     * width wide: the outer arc forward in steps of stepDeg, then the inner arc back.
     */
    public static double[] polyArc(int yawFrom, int yawTo, double radius, double width, int stepDeg) {
        final int steps = Math.max(1, (int) Math.ceil((double) (yawTo - yawFrom) / stepDeg));
        final double outer = radius + width / 2;
        final double inner = radius - width / 2;
        final double[] points = new double[(steps + 1) * 4];
        int p = 0;
        for (int i = 0; i <= steps; i++) {
            p = putOrbitPoint(points, p, yawFrom + (double) (yawTo - yawFrom) * i / steps, outer);
        }
        for (int i = steps; i >= 0; i--) {
            p = putOrbitPoint(points, p, yawFrom + (double) (yawTo - yawFrom) * i / steps, inner);
        }
        return points;
    }

    private static int putOrbitPoint(double[] points, int p, double yawDeg, double radius) {
        final double angle = Math.toRadians(yawDeg) - Math.PI / 2;
        points[p] = Math.cos(angle) * radius;
        points[p + 1] = -Math.sin(angle) * radius;
        return p + 2;
    }

    /**
     * Rotates the points clockwise by yawDeg around the origin, in place.
     */
    public static void rotate(double[] points, double yawDeg) {
        final double rad = Math.toRadians(yawDeg);
        final double cos = Math.cos(rad);
        final double sin = Math.sin(rad);
        for (int i = 0; i + 1 < points.length; i += 2) {
            final double x = points[i];
            final double y = points[i + 1];
            points[i] = x * cos + y * sin;
            points[i + 1] = -x * sin + y * cos;
        }
    }

    /**
     * Tilts the plane away from the viewer by pitchDeg around the x axis and projects it in
     * perspective, seen from cameraDistance, in place: points up the plane shrink toward the
     * centre line.
     */
    public static void rotate3d(double[] points, double pitchDeg, double cameraDistance) {
        final double rad = Math.toRadians(pitchDeg);
        final double cos = Math.cos(rad);
        final double sin = Math.sin(rad);
        for (int i = 0; i + 1 < points.length; i += 2) {
            final double y = points[i + 1];
            final double scale = cameraDistance / (cameraDistance + y * sin);
            points[i] = points[i] * scale;
            points[i + 1] = y * cos * scale;
        }
    }

    /**
     * Moves y-up points to screen points around (centerX, centerY), in place.
     */
    public static void translateToScreenPoints(double[] points, double centerX, double centerY) {
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] = centerX + points[i];
            points[i + 1] = centerY - points[i + 1];
        }
    }
}

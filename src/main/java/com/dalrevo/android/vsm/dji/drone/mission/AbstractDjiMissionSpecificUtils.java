/*
 * Builds waypoint lists for calibration flight figures (a U-shaped zigzag and a figure eight)
 * around a figure's center. It also sets the DJI flight controller's signal-loss behavior and fits
 * camera series intervals to camera capabilities. getFigurePoints picks the generator by figure
 * type. Each generator first resets the static last-point state, then places every waypoint
 * through getVectorEnding, which turns a right/up offset from the center into a coordinate and
 * trims its corner radius against the previous waypoint. Points must therefore be produced in
 * flight order, one figure at a time.
 */
package com.dalrevo.android.vsm.dji.drone.mission;

import com.dalrevo.android.connector.dto.WaypointDto;
import com.dalrevo.android.connector.dto.WaypointTurnType;
import com.dalrevo.android.domain.camera.CameraRepository;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.CalibrationFigure;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.attributes.EmergencyActionType;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.mission.items.MissionItemType;
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.vsm.dji.utils.DjiTypeUtils;

import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class AbstractDjiMissionSpecificUtils implements DjiMissionSpecificUtils {
    private static int eightFigureSegmentsCount = 8;
    private static double eightFigureScale = 0.95;
    /**
     * Signed corner radius and position of the waypoint last made by getVectorEnding; being
     * static, they are shared by all instances and carry over between calls until a figure
     * generator resets them.
     */
    private static double lastRoundCornerDistance;
    private static LatLong lastWaypoint;

    private List<WaypointDto> getUFigurePoints(CalibrationFigure calibrationFigure) {
        List<WaypointDto> waypoints;

        double H = calibrationFigure.getHeight();
        double W = calibrationFigure.getWidth();
        double ALT = calibrationFigure.getCenter().getAltitude();
        double canvasRadOffset = Math.toRadians(calibrationFigure.getHeading() + 180);
        double PI90 = Math.toRadians(90);
        // A pass count of zero or less falls back to three zigzag legs.
        int PASSES = calibrationFigure.getPasses() > 0 ? calibrationFigure.getPasses() : 3;

        // swap them unless width is bigger than height
        if (W <= H) {
            // After the swap W is the longer side, and the canvas is turned a quarter turn the
            // other way so that W lies along the up axis.
            double tmpSize = H;
            H = W;
            W = tmpSize;
            canvasRadOffset -= PI90;
        }

        // Reset before the first getVectorEnding call so the previous figure's last point cannot
        // trim this figure's first corner.
        lastRoundCornerDistance = 0.0;
        lastWaypoint = null;

        waypoints = new ArrayList<>();
        LatLongAlt center = calibrationFigure.getCenter();

        // making zigzagging
        while (PASSES > 0) {
            // Odd counts swing to +H/2 and even ones to -H/2, so three passes go right, left,
            // right, each leg ending W/2 up with no corner radius.
            int swingSign = (PASSES % 2 != 0) ? 1 : -1;
            // zigzagging right then left
            waypoints.add(getVectorEnding(center, canvasRadOffset, swingSign * (H / 2), W / 2, ALT, 0));
            PASSES--;
        }
        // For H = 20, Cr = 0.4142 * 10 - 1 ≈ 3.14 and dS = 5 - 0.354 * 3.14 ≈ 3.89; for H below
        // about 4.83, Cr is negative.
        double Cr = (Math.sqrt(2) - 1) * (H / 2) - 1; // corner radius target value
        double dS = H / 4 - (Math.sqrt(2) / 4) * Cr; // horizontal length of single corner

        // side polygon
        waypoints.add(getVectorEnding(center, canvasRadOffset, H / 2, -(W / 2 - (H / 2) + dS), ALT, Cr));
        // The far end of the turn sits on the up axis at W/2 + dS with radius H/2, between two
        // rounded side corners.
        waypoints.add(getVectorEnding(center, canvasRadOffset, 0, -(W / 2 + dS), ALT, H / 2));
        waypoints.add(getVectorEnding(center, canvasRadOffset, -H / 2, -(W / 2 - (H / 2) + dS), ALT, Cr));
        // ending passage
        waypoints.add(getVectorEnding(center, canvasRadOffset + 2 * PI90, -H / 2, W / 2, ALT, 0));

        return waypoints;
    }


    private List<WaypointDto> getEightFigurePoints(CalibrationFigure calibrationFigure) {
        double dHeight = calibrationFigure.getHeight();
        double dWidth = calibrationFigure.getWidth();
        double dAlt = calibrationFigure.getCenter().getAltitude();
        double canvasRadOffset = Math.toRadians(calibrationFigure.getHeading());
        double PI90 = Math.toRadians(90);
        // One pass unless the figure asks for more.
        int nPasses = 1;

        lastRoundCornerDistance = 0.0;
        lastWaypoint = null;
        List<WaypointDto> waypoints = new ArrayList<>();

        if (calibrationFigure.getPasses() > 0) {
            nPasses = calibrationFigure.getPasses();
        }

        LatLongAlt center = calibrationFigure.getCenter();
        // Each pass draws one loop from segment 0 to 7, then the other loop with the canvas turned
        // 180 degrees, walking segments 7 down to 1.
        for (int pn = 0; pn < nPasses; pn++) {
            for (int s = 0; s < eightFigureSegmentsCount; s++) {
                WaypointDto newWP;
                newWP = getWPforSpecifiedSegmentInEllipse(center, canvasRadOffset, dHeight, dWidth, dAlt, eightFigureSegmentsCount, s);
                // Segment 0 is added only on the first pass or when there is a single pass; one
                // pass gives 8 + 7 = 15 points, two give 15 + 14 = 29, before the center is
                // appended.
                if (s > 0 || pn == 0 || nPasses == 1) {
                    waypoints.add(newWP);
                }
            }
            for (int s = 1; s < eightFigureSegmentsCount; s++) {
                WaypointDto wp;
                wp = getWPforSpecifiedSegmentInEllipse(center, canvasRadOffset + 2 * PI90, dHeight, dWidth, dAlt, eightFigureSegmentsCount, eightFigureSegmentsCount - s);
                waypoints.add(wp);
            }
        }

        // The figure ends back at the center with no corner radius.
        waypoints.add(latLongAltToWP(calibrationFigure.getCenter()));
        WaypointDto preWP = waypoints.get(waypoints.size() - 1);

        // Walks backward so each waypoint is checked against the one after it: a leg shorter than
        // twice the radius gets half the leg minus 0.1, or zero when half the leg is under 0.3, so
        // a leg of 1 gives 0.4 and a leg of 0.5 gives 0.
        for (int wn = waypoints.size() - 2; wn >= 0; wn--) {
            WaypointDto wp = waypoints.get(wn);
            double dSegLenght = MathUtils.getDistance2D(wp.getLatitude(), wp.getLongitude(),
                    preWP.getLatitude(), preWP.getLongitude());

            if (preWP != null && dSegLenght < 2 * wp.getCornerRadius()) {
                if (dSegLenght / 2 >= 0.3) {
                    wp.setCornerRadius((dSegLenght / 2) - 0.1);
                } else {
                    wp.setCornerRadius(0.0);
                }
            }
            preWP = wp;
        }

        return waypoints;
    }

    /**
     * Spline waypoint exactly at the given point, with no corner radius.
     */
    private WaypointDto latLongAltToWP(LatLongAlt cp) {
        return new WaypointDto(cp.getLatitude(),
                cp.getLongitude(),
                null,
                cp.getAltitude(),
                null,
                null,
                WaypointTurnType.SPLINE,
                0.0);
    }

    /**
     * Places segment nSegNumber of nSegments on one loop of the eight: the angle spans 360
     * degrees, the point lies on an ellipse scaled by eightFigureScale and shifted H/4 right, and
     * the radius is six times the gap to the unscaled ellipse. For H = 40, segment 0 lands 0.5
     * right of the center with radius 3, which getVectorEnding cuts to 0.15.
     */
    private WaypointDto getWPforSpecifiedSegmentInEllipse(LatLong initialLatLong, double fCanvasRadOffset, double dHeight, double dWidth, double dAlt, double nSegments, double nSegNumber) {

        double dStrongSwing = 6;
        double dAngle = (nSegNumber / nSegments) * 360;

        double dMapX = (eightFigureScale * dHeight / 4) * Math.cos(Math.toRadians(180 - dAngle)) + (dHeight / 4);
        double dMapY = (eightFigureScale * dWidth / 2) * Math.sin(Math.toRadians(dAngle));

        double dFracCanvasX = dHeight / 4 + (dHeight / 4) * Math.cos(Math.toRadians(180 - dAngle));
        double dFracCanvasY = (dWidth / 2) * Math.sin(Math.toRadians(dAngle));

        double dSegLength = Math.sqrt((dMapX - dFracCanvasX) * (dMapX - dFracCanvasX) + (dMapY - dFracCanvasY) * (dMapY - dFracCanvasY));

        return getVectorEnding(initialLatLong, fCanvasRadOffset, dMapX, dMapY, dAlt, dStrongSwing * dSegLength);
    }

    /**
     * Turns the offset (rightVecLen, upVecLen), rotated by offsetAngle, into a coordinate that far
     * from canvasOriginLl, using atan(up/right) shifted by about pi when both parts are negative
     * or when the offset points only along negative right. Offsets of 0.2 or less keep the origin
     * and skip trimming. The radius is kept below half the offset and below what the gap to the
     * previous point leaves after its radius, then stored unsigned, and this point becomes the
     * previous one.
     */
    protected static WaypointDto getVectorEnding(LatLong canvasOriginLl, double offsetAngle, double rightVecLen, double upVecLen, double alt, double cornerRadius) {
        LatLong outLl;

        // considering vector end offset by the height if the vector it's possible to correct AutoPilot turn radius
        if (Math.sqrt(rightVecLen * rightVecLen + upVecLen * upVecLen) > 0.2) //  0.2 is the minimum segment length for turning calculation
        {
            // approximate real height value along the single vector
            double ellipseRadH = 2 * rightVecLen / 2;
            double ellipseRadW = upVecLen / 1;
            double vecLen = Math.sqrt(ellipseRadH * ellipseRadH + ellipseRadW * ellipseRadW);
            // A zero right part makes the ratio infinite, so atan returns plus or minus pi/2
            // without failing.
            double vecAngleRad = Math.atan(ellipseRadW / ellipseRadH);
            if (vecAngleRad == 0 && upVecLen == 0 && rightVecLen < 0) {
                vecAngleRad = 3.1415;
            }
            if (upVecLen < 0 && rightVecLen < 0) {
                vecAngleRad += 3.1415;
            }

            outLl = MathUtils.newCoordFromBearingAndDistance(canvasOriginLl, Math.toDegrees(vecAngleRad + offsetAngle), vecLen);

            double halfSegmentLength = vecLen / 2;
            // cornerRadius have to be lower than half of incoming vector
            if (cornerRadius >= halfSegmentLength) {
                // For an offset of 10 and a radius of 6 the limit is 5, so the radius becomes 4.9.
                cornerRadius = halfSegmentLength - 0.1;
            }

            // also it has to be lower than half of previous inbound vector
            if (lastWaypoint != null) {
                double previousSegmentLength = MathUtils.getDistance2D(outLl, lastWaypoint);
                if (previousSegmentLength < lastRoundCornerDistance + cornerRadius) {
                    // A gap of 8 after a previous radius of 4 leaves 8 - 4 - 0.1 = 3.9; the result
                    // can go below zero, and only its absolute value reaches the waypoint.
                    cornerRadius = previousSegmentLength - lastRoundCornerDistance - 0.1;
                }
            }

        } else {
            outLl = canvasOriginLl;
        }

        WaypointDto waypoint = new WaypointDto(outLl.getLatitude(),
                outLl.getLongitude(),
                null,
                alt,
                null,
                null,
                WaypointTurnType.SPLINE,
                Math.abs(cornerRadius));

        lastWaypoint = outLl;
        // The signed radius is kept here, so the next call's gap check subtracts it as is.
        lastRoundCornerDistance = cornerRadius;

        return waypoint;
    }

    /**
     * Writes the connection fail-safe behavior through the DJI key manager without a callback, so
     * the write's outcome is not seen here; a missing manager or key only logs an error.
     */
    public static void setRCLostAction(EmergencyActionType rthRCLostAction) {
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (keyManager != null) {
            final FlightControllerKey cffsb =
                    FlightControllerKey.create(FlightControllerKey.CONNECTION_FAIL_SAFE_BEHAVIOR);
            if (cffsb != null) {
                keyManager.setValue(
                        cffsb,
                        DjiTypeUtils.fromEmergencyActionType(rthRCLostAction),
                        null);
            } else {
                Timber.e("Unable to get the flight controller key");
            }
        } else {
            Timber.e("Unable to get the DJI key manager");
        }
    }

    public List<WaypointDto> getFigurePoints(CalibrationFigure calibrationFigure) {
        List<WaypointDto> waypoints = null;
        // Figure types other than EIGHT and U leave the list null and end in the exception below.
        switch (calibrationFigure.getType()) {
            case EIGHT:
                waypoints = getEightFigurePoints(calibrationFigure);
                break;

            case U:
                waypoints = getUFigurePoints(calibrationFigure);
                break;
        }

        if (waypoints == null) {
            throw new IllegalArgumentException("No point-mapping found for the figure " + calibrationFigure.getType());
        }

        return waypoints;
    }

    public void adoptCameraCapabilities(Mission mission, CameraRepository.CameraCapabilities cameraCapabilities) {
        if (cameraCapabilities == null) {
            return;
        }

        for (MissionItem item : mission.getMissionItems()) {
            if (item.getType() == MissionItemType.CAMERA_SERIES_TIME) {
                CameraSeriesTime csi = (CameraSeriesTime) item;
                // The rounded interval becomes the fastest supported value for it, scaled by 1000;
                // other item types are untouched, and null capabilities change nothing.
                int adoptedInterval = cameraCapabilities.getFastestSupported(csi.getRoundedIntervalInSeconds()) * 1000;
                csi.setInterval(adoptedInterval);
            }
        }
    }
}

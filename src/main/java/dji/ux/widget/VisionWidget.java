/*
 * Shows a top-bar icon for the aircraft's vision and obstacle-avoidance state, driven by
 * flight-controller and product key values. initKey registers the keys, and transformValue casts
 * each incoming value into a field; vision detection states are reduced per sensor position to a
 * VisionSystemStatus in statusMap. updateWidget then derives an overall vision status and an
 * avoidance status from those fields, and onIsVisionUsedChange picks a drawable or hides the
 * widget depending on the model's sensor kit. Fields keep their defaults until a value arrives, so
 * before any detection state the overall status is CLOSED.
 */
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.VisionDetectionState;
import dji.common.flightcontroller.VisionDrawHeadingMode;
import dji.common.flightcontroller.VisionDrawStatus;
import dji.common.flightcontroller.VisionSensorPosition;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.tapfly.TapFlyMode;
import dji.common.product.Model;
import dji.internal.logics.CommonUtil;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.ProductKey;
import dji.sdk.mission.MissionControl;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.internal.appearance.VisionWidgetAppearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.utils.DJIProductUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UI Widget user can visualize vision system or avoidance system status
 */
public class VisionWidget extends FrameLayoutWidget {

    private static final String TAG = "VisionWidget";
    /**
     * Reports one sensor position per value, so successive values fill statusMap position by
     * position.
     */
    private static final DJIKey VISION_DETECTION_STATE_KEY =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.VISION_DETECTION_STATE);

    private static final DJIKey IS_USERAVOID_ENABLE_KEY =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.INTELLIGENT_FLIGHT_ASSISTANT_IS_USERAVOID_ENABLE);

    private static final DJIKey FLIGHT_MODE_KEY =
            FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE);

    private static final DJIKey TRACKING_MODE_KEY =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.ACTIVE_TRACK_MODE);

    private static final DJIKey DRAW_STATUS_KEY =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.DRAW_STATUS);

    private static final DJIKey DRAW_HEADING_MODE_KEY =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.DRAW_HEADING_MODE);

    private static final DJIKey IS_FRONT_RADAR_OPEN =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.IS_FRONT_RADAR_OPEN);
    private static final DJIKey IS_BACK_RADAR_OPEN =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.IS_BACK_RADAR_OPEN);
    private static final DJIKey IS_LEFT_RADAR_OPEN =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.IS_LEFT_RADAR_OPEN);
    private static final DJIKey IS_RIGHT_RADAR_OPEN =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.IS_RIGHT_RADAR_OPEN);
    private static final DJIKey MODEL_KEY = ProductKey.create(ProductKey.MODEL_NAME);

    /**
     * Radar-open flags start false, so ALL and FRONT_BACK cannot be reported until the matching
     * keys deliver true.
     */
    private boolean isFrontOpen;
    private boolean isBackOpen;
    private boolean isLeftOpen;
    private boolean isRightOpen;
    private boolean isUserAvoidEnabled;
    /**
     * These defaults are what isVisionSystemEnabled sees until the corresponding keys arrive; the
     * TRACE default lets the tracking condition pass.
     */
    private FlightMode flyState = FlightMode.GPS_ATTI;
    private ActiveTrackMode trackingMode = ActiveTrackMode.TRACE;
    private VisionDrawStatus drawStatus = VisionDrawStatus.OTHER;
    private VisionDrawHeadingMode drawHeadingMode = VisionDrawHeadingMode.FORWARD;
    /**
     * Not tied to a key; refreshed from the tap fly mission operator each time
     * isVisionSystemEnabled runs.
     */
    private TapFlyMode tapMode = TapFlyMode.UNKNOWN;
    private ImageView visionIcon;

    private BaseWidgetAppearances widgetAppearances;
    private Model model;

    /**
     * Holds the latest status per sensor position, each new detection state replacing the old
     * entry; get on a position never reported returns null.
     */
    private Map<VisionSensorPosition, VisionSystemStatus> statusMap =
            new ConcurrentHashMap<VisionSensorPosition, VisionSystemStatus>();

    public VisionWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }


    /**
     * vision system status
     */
    public enum VisionSystemStatus {
        CLOSED, DISABLED, NORMAL
    }

    /**
     * avoidance system status
     */
    public enum AvoidanceSensorStatus {
        ALL, FRONT_BACK, NONE, CLOSED
    }

    /**
     * get avoidance system status
     * ALL: all sensors enabled | FRONT_BACK: only front and back enabled
     */
    private AvoidanceSensorStatus getAvoidanceSystemStatus() {
        // Mavic 2 Enterprise rules are looser: ALL needs only the four radar flags, and FRONT_BACK
        // needs either nose and tail vision normal or front and back radar open, e.g. radar all
        // false but NOSE and TAIL NORMAL still gives FRONT_BACK.
        if (DJIProductUtil.isMavic2Enterprise()) {
            if (isAllAvoidanceDataOpen()) {
                return AvoidanceSensorStatus.ALL;
            } else if (isNoseTailVisionNormal() || isNoseTailDataOpen()) {
                return AvoidanceSensorStatus.FRONT_BACK;
            }
        } else {
            // Other models need both conditions: ALL requires every vision entry NORMAL plus all
            // four radar flags, FRONT_BACK requires nose and tail NORMAL plus front and back radar
            // open.
            if (getOverallVisionSystemStatus() == VisionSystemStatus.NORMAL
                    && isAllAvoidanceDataOpen()) {
                return AvoidanceSensorStatus.ALL;
            } else if (isNoseTailVisionNormal()
                    && isNoseTailDataOpen()) {
                return AvoidanceSensorStatus.FRONT_BACK;
            }
        }
        // Reached when neither ALL nor FRONT_BACK applies; CLOSED is kept apart from NONE so the
        // caller can tell user-closed avoidance from merely unavailable sensors.
        if (getOverallVisionSystemStatus() == VisionSystemStatus.CLOSED) {
            return AvoidanceSensorStatus.CLOSED;
        }
        return AvoidanceSensorStatus.NONE;
    }

    /**
     * get global vision system status
     *   NORMAL: All sensors are normal
     *   CLOSED: No sensor reported yet, or the first sensor found not normal is closed
     *   DISABLED: The first sensor found not normal is disabled
     */
    private VisionSystemStatus getOverallVisionSystemStatus() {
        // An empty map yields CLOSED; with every entry NORMAL, e.g. NOSE and TAIL both NORMAL, the
        // loop ends with NORMAL.
        VisionSystemStatus overallVisionSystemStatus = VisionSystemStatus.CLOSED;
        for (Map.Entry<VisionSensorPosition, VisionSystemStatus> entry : statusMap.entrySet()) {

            VisionSystemStatus visionSystemStatus = entry.getValue();

            // The first non-NORMAL entry met decides the result and stops the loop; as the map has
            // no fixed order, when CLOSED and DISABLED entries coexist either may be reported.
            if (visionSystemStatus != VisionSystemStatus.NORMAL) {
                overallVisionSystemStatus =
                        visionSystemStatus == VisionSystemStatus.CLOSED ? VisionSystemStatus.CLOSED
                                : VisionSystemStatus.DISABLED;
                break;
            } else {
                overallVisionSystemStatus = VisionSystemStatus.NORMAL;
            }
        }
        return overallVisionSystemStatus;
    }

    /**
     * The status is computed when the detection state arrives, so a stored entry reflects the
     * flight, tracking and draw modes known at that moment, not later changes.
     */
    private VisionSystemStatus getSingleVisionSystemStatus(VisionDetectionState state) {
        // With the user's avoidance switch off, the sensor is CLOSED whatever its own state or the
        // flight mode.
        if (isUserAvoidEnabled) {    //user open avoidance Assistant
            if (isVisionSystemEnabled() && !state.isDisabled()) {
                return VisionSystemStatus.NORMAL;
            }
            return VisionSystemStatus.DISABLED;
        } else {    //user close avoidance Assistant
            return VisionSystemStatus.CLOSED;
        }
    }

    /**
     * whether the data of all four sensors is open
     */
    private boolean isAllAvoidanceDataOpen() {
        return isFrontOpen && isBackOpen && isLeftOpen && isRightOpen;
    }

    /**
     * true unless a draw mission is running or paused with a heading other than forward
     */
    private boolean isDrawAssistanceEnabled(VisionDrawStatus status, VisionDrawHeadingMode mode) {
        // Running or paused draw missions allow vision only when heading FORWARD, e.g. START_AUTO
        // with a non-FORWARD heading returns false, while OTHER returns true for any heading.
        boolean isDrawNotRefuse = VisionDrawStatus.START_AUTO == status
                || VisionDrawStatus.START_MANUAL == status
                || VisionDrawStatus.PAUSE == status;
        return !isDrawNotRefuse || VisionDrawHeadingMode.FORWARD == mode;

    }

    /**
     * whether the nose and tail sensor data is open
     */
    private boolean isNoseTailDataOpen() {
        return isFrontOpen && isBackOpen;
    }

    /**
     * whether the nose and tail vision sensors are both normal
     */
    private boolean isNoseTailVisionNormal() {
        // A position with no entry yet gives null, which fails the comparison, so both nose and
        // tail must have reported.
        return statusMap.get(VisionSensorPosition.NOSE) == VisionSystemStatus.NORMAL
                && statusMap.get(VisionSensorPosition.TAIL) == VisionSystemStatus.NORMAL;
    }

    /**
     * true if the current flight, tracking and tap fly modes support the vision system
     */
    private boolean isVisionSystemEnabled() {
        // When mission control is null, tapMode keeps its previous value, initially UNKNOWN.
        MissionControl missionControl = DJISDKManager.getInstance().getMissionControl();
        if (null != missionControl) {
            tapMode = missionControl.getTapFlyMissionOperator().getTapFlyMode();
        }
        // Every condition must hold: no ATTI-type mode, sport or auto landing, tracking in TRACE
        // or QUICK_SHOT, tap fly not FREE, and the draw check above passing.
        return !CommonUtil.checkIsAttiMode(flyState)
                && !FlightMode.GPS_SPORT.equals(flyState)
                && !FlightMode.AUTO_LANDING.equals(flyState)
                && (ActiveTrackMode.TRACE.equals(trackingMode) || ActiveTrackMode.QUICK_SHOT.equals(trackingMode))
                && !TapFlyMode.FREE.equals(tapMode)
                && isDrawAssistanceEnabled(drawStatus, drawHeadingMode);
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // Created lazily on first request and reused afterwards.
        if (widgetAppearances == null) {
            widgetAppearances = new VisionWidgetAppearance();
        }
        return widgetAppearances;
    }

    @Override
    public void initKey() {
        // Each key registered here is matched by a branch in transformValue; a key added here
        // without a branch would be received but ignored.
        addDependentKey(VISION_DETECTION_STATE_KEY);
        addDependentKey(IS_USERAVOID_ENABLE_KEY);
        addDependentKey(FLIGHT_MODE_KEY);
        addDependentKey(TRACKING_MODE_KEY);
        addDependentKey(DRAW_STATUS_KEY);
        addDependentKey(DRAW_HEADING_MODE_KEY);
        addDependentKey(IS_FRONT_RADAR_OPEN);
        addDependentKey(IS_BACK_RADAR_OPEN);
        addDependentKey(IS_LEFT_RADAR_OPEN);
        addDependentKey(IS_RIGHT_RADAR_OPEN);
        addDependentKey(MODEL_KEY);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        visionIcon = (ImageView) findViewById(R.id.imageview_signal_icon);
        // Shows the error icon until the first updateWidget call chooses a real one.
        visionIcon.setImageResource(R.drawable.ic_topbar_visual_error);
    }

    public void onIsVisionUsedChange(VisionSystemStatus overallVisionSystemStatus, AvoidanceSensorStatus avoidanceSystemStatus) {
        int visionIconRes = 0;
        // Shown only for models with vision sensors that lack the omni horizontal-vertical sensor
        // set; any other model hides the widget with GONE.
        if (DJIProductUtil.hasVisionSensors(model) && !DJIProductUtil.hasOmniHorizontalVerticalAvoidanceSensors(model)) {
            setVisibility(View.VISIBLE);

            // Omnidirectional models get avoidance icons: a CLOSED overall status, or avoidance
            // NONE or CLOSED, all fall to the disabled-all icon.
            if (DJIProductUtil.hasOmnidirectionalAvoidanceSensors(model)) {
                if (overallVisionSystemStatus != VisionSystemStatus.CLOSED) {
                    if (avoidanceSystemStatus == AvoidanceSensorStatus.ALL) {
                        visionIconRes = R.drawable.ic_avoid_normal_all;
                    } else if (avoidanceSystemStatus == AvoidanceSensorStatus.FRONT_BACK) {
                        visionIconRes = R.drawable.ic_avoid_normal_front_back;
                    } else {
                        visionIconRes = R.drawable.ic_avoid_disable_all;
                    }
                } else {
                    visionIconRes = R.drawable.ic_avoid_disable_all;
                }
            } else {
                // Remaining models map the overall status directly: NORMAL to enabled, CLOSED to
                // closed, DISABLED to error.
                visionIconRes =
                        overallVisionSystemStatus == VisionSystemStatus.NORMAL
                                ? R.drawable.visual_enable
                                : overallVisionSystemStatus == VisionSystemStatus.CLOSED
                                ? R.drawable.ic_topbar_visual_closed
                                : R.drawable.ic_topbar_visual_error;
            }
            visionIcon.setImageResource(visionIconRes);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void transformValue(Object value, DJIKey key) {
        // Each branch casts value to the type its key delivers; a value of another type would
        // throw ClassCastException.
        if (key.equals(VISION_DETECTION_STATE_KEY)) {
            VisionDetectionState detectionState = (VisionDetectionState) value;
            // Replaces any earlier status for the same position, so only the latest state per
            // sensor counts.
            statusMap.put(detectionState.getPosition(), getSingleVisionSystemStatus(detectionState));
        } else if (key.equals(IS_USERAVOID_ENABLE_KEY)) {
            // Changing this flag does not re-evaluate existing statusMap entries; they update only
            // when new detection states arrive.
            isUserAvoidEnabled = (Boolean) value;
        } else if (key.equals(FLIGHT_MODE_KEY)) {
            flyState = (FlightMode) value;
        } else if (key.equals(TRACKING_MODE_KEY)) {
            trackingMode = (ActiveTrackMode) value;
        } else if (key.equals(DRAW_STATUS_KEY)) {
            drawStatus = (VisionDrawStatus) value;
        } else if (key.equals(DRAW_HEADING_MODE_KEY)) {
            drawHeadingMode = (VisionDrawHeadingMode) value;
        } else if (key.equals(IS_FRONT_RADAR_OPEN)) {
            isFrontOpen = (Boolean) value;
        } else if (key.equals(IS_BACK_RADAR_OPEN)) {
            isBackOpen = (Boolean) value;
        } else if (key.equals(IS_LEFT_RADAR_OPEN)) {
            isLeftOpen = (Boolean) value;
        } else if (key.equals(IS_RIGHT_RADAR_OPEN)) {
            isRightOpen = (Boolean) value;
        } else if (key.equals(MODEL_KEY)) {
            model = (Model) value;
        }
    }


    @Override
    public void updateWidget(DJIKey key) {
        // Recomputed from all stored fields on every key update, whichever key changed.
        VisionSystemStatus overallVisionSystemStatus = getOverallVisionSystemStatus();
        AvoidanceSensorStatus avoidanceSystemStatus = getAvoidanceSystemStatus();
        onIsVisionUsedChange(overallVisionSystemStatus, avoidanceSystemStatus);
    }
}

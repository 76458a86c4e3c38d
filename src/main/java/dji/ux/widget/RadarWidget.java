/*
 * Shows obstacle-sensing data as four radar sections around the aircraft, plus an upward warning
 * icon. initKey subscribes to a vision detection key and an ascent-limit key, and initView builds
 * one section view holder per sensor position and hides them all. For each key, transformValue
 * stores the new value and updateWidget later pushes it to the views, so the two methods share the
 * section holders and the isObstacleAbove flag. onMeasure keeps the widget inside its given bounds
 * at the ratio computed in initView.
 */
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import dji.common.flightcontroller.ObstacleDetectionSector;
import dji.common.flightcontroller.VisionDetectionState;
import dji.common.flightcontroller.VisionSensorPosition;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.appearance.widget.RadarAppearances;
import dji.ux.internal.MultiAngleRadarSectionViewHolder;
import dji.ux.internal.RadarSectionViewHolder;
import dji.ux.internal.SingleAngleRadarSectionViewHolder;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.utils.DJIUnitUtil;

import java.util.Arrays;
import java.util.Collections;

/**
 * This widget shows all the radar information of the sensors
 */
public class RadarWidget extends FrameLayoutWidget {

    private static final DJIKey VISION_DETECTION_STATE_KEY =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.VISION_DETECTION_STATE);
    private static final DJIKey IS_ASCENT_LIMITED_BY_OBSTACLE_KEY =
            FlightControllerKey.createFlightAssistantKey(FlightControllerKey.IS_ASCENT_LIMITED_BY_OBSTACLE);

    /**
     * Indexed by VisionSensorPosition.value(), so transformValue can find a sensor's section
     * directly from the position in each detection state.
     */
    private RadarSectionViewHolder[] radarSections;

    private ImageView avoidUp;
    /**
     * Written by transformValue and read by updateWidget to decide whether the upward warning icon
     * is shown.
     */
    private boolean isObstacleAbove;
    private float aspectRatio;
    private RadarAppearances widgetAppearances;

    public RadarWidget(Context context) {
        this(context, null, 0);
    }

    public RadarWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set the widget unit type
     *
     * @param type The unit type to use
     */
    public static void setWidgetUnitType(DJIUnitUtil.UnitType type) {
        RadarSectionViewHolder.setWidgetUnitType(type);
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (widgetAppearances == null) {
            widgetAppearances = new RadarAppearances();
        }
        return widgetAppearances;
    }

    @Override
    public void initKey() {
        addDependentKey(VISION_DETECTION_STATE_KEY);
        addDependentKey(IS_ASCENT_LIMITED_BY_OBSTACLE_KEY);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        // Four slots, one each for the nose, tail, left and right positions filled below.
        radarSections = new RadarSectionViewHolder[4];

        int[] rowForwardArray = new int[4];
        rowForwardArray[0] = R.id.radar_forward_0;
        rowForwardArray[1] = R.id.radar_forward_1;
        rowForwardArray[2] = R.id.radar_forward_2;
        rowForwardArray[3] = R.id.radar_forward_3;
        // Front and rear sections each get four sector image ids and a disabled view id, while the
        // side sections below get a single image.
        radarSections[VisionSensorPosition.NOSE.value()] = new MultiAngleRadarSectionViewHolder(rowForwardArray, R.id.forward_distance, R.id.forward_arrow, R.id.radar_forward_disabled, this);

        int[] rowBackwardArray = new int[4];
        rowBackwardArray[0] = R.id.radar_backward_0;
        rowBackwardArray[1] = R.id.radar_backward_1;
        rowBackwardArray[2] = R.id.radar_backward_2;
        rowBackwardArray[3] = R.id.radar_backward_3;
        radarSections[VisionSensorPosition.TAIL.value()] = new MultiAngleRadarSectionViewHolder(rowBackwardArray, R.id.backward_distance, R.id.backward_arrow, R.id.radar_backward_disabled, this);

        radarSections[VisionSensorPosition.LEFT.value()] = new SingleAngleRadarSectionViewHolder(R.id.radar_left, R.id.left_distance, R.id.left_arrow, this);
        radarSections[VisionSensorPosition.RIGHT.value()] = new SingleAngleRadarSectionViewHolder(R.id.radar_right, R.id.right_distance, R.id.right_arrow, this);

        // Every section starts hidden until detection data arrives.
        for (RadarSectionViewHolder sectionViewHolder : radarSections) {
            sectionViewHolder.hide();
        }

        avoidUp = (ImageView) findViewById(R.id.avoid_up);
        aspectRatio = aspectRatio();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Shrinks whichever side overshoots the ratio. For example, with a ratio of 2, width 500
        // and height 200, 200 * 2 = 400 < 500, so the width becomes 400. With width 300 and height
        // 200, the height becomes 150.
        if (height * aspectRatio < width)
            width = (int) (height * aspectRatio);
        else
            height = (int) (width / aspectRatio);

        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void transformValue(Object object, DJIKey djiKey) {
        if (djiKey.equals(VISION_DETECTION_STATE_KEY)) {
            VisionDetectionState value = (VisionDetectionState) object;

            ObstacleDetectionSector[] data = value.getDetectionSectors();

            int sensorSectionPosition = value.getPosition().value();
            // Positions whose value falls outside the four slots are dropped, so only the four
            // built sections ever receive data.
            if (sensorSectionPosition < radarSections.length) {
                RadarSectionViewHolder radarSection = radarSections[value.getPosition().value()];

                if (value.getPosition() == VisionSensorPosition.TAIL && null != data) {
                    // Arrays.asList is backed by the array, so this reverses the tail sectors in
                    // place before they are handed to the section.
                    Collections.reverse(Arrays.asList(data));
                }

                radarSection.setDistanceInMeters(value.getObstacleDistanceInMeters());
                radarSection.setSectors(data);
            }
        } else if (djiKey.equals(IS_ASCENT_LIMITED_BY_OBSTACLE_KEY)) {
            isObstacleAbove = (Boolean) object;
        }
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        if (djiKey.equals(VISION_DETECTION_STATE_KEY)) {
            // Refreshes all four sections, not only the one whose data just changed, since
            // transformValue does not record which position was updated.
            for (RadarSectionViewHolder viewHolder : radarSections) {
                viewHolder.update();
            }
        } else if (djiKey.equals(IS_ASCENT_LIMITED_BY_OBSTACLE_KEY)) {
            // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
            avoidUp.setVisibility(isObstacleAbove ? View.VISIBLE : View.GONE);
        }
    }
}

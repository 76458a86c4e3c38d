/*
 * Shows vision positioning status and ultrasonic height as a metric tile. initKey registers three
 * flight controller keys, transformValue caches each incoming value in a field, and updateWidget
 * redraws the whole tile from those cached fields, whichever key changed. The redraw picks one of
 * three states: positioning off, positioning on without ultrasonic, or a live height reading that
 * turns red when low.
 */
package dji.ux.widget.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.ux.R;
import dji.ux.base.MetricWidget;
import dji.ux.appearance.widget.VPSWidgetAppearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.utils.DJIUnitUtil;

public class VPSWidget extends MetricWidget {

    /**
     * Meters, compared against the raw reading rather than the converted display value, so a
     * reading of 1.2 shows red and 1.3 shows white in any display unit.
     */
    private static final float MIN_VPS_HEIGHT = 1.2f;
    private ImageView vpsIcon;
    private DJIKey visionPositioningEnabledKey;
    /**
     * Both flags start false, so until the enabled key reports, the tile shows the disabled state.
     */
    private boolean visionPositioningEnabled;
    private DJIKey isUltrasonicBeingUsedKey;
    private boolean isUltrasonicBeingUsed;
    private DJIKey ultrasonicHeightInMetersKey;

    public VPSWidget(Context context) {
        this(context, null, 0);
    }

    public VPSWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPSWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDecimalFormat("#0.0");
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defAttr) {
        super.initView(context, attrs, defAttr);
        vpsIcon = (ImageView) findViewById(R.id.imageview_metrics_icon);
    }

    //region Utils
    private void updateVPSWidgetUI() {
        // Positioning off overrides everything else: the ultrasonic flag and height are ignored,
        // the placeholder text is red and the disabled icon replaces the number.
        if (!visionPositioningEnabled) {
            titleTextView.setVisibility(GONE);
            valueTextView.setText(R.string.null_string);
            valueTextView.setTextColor(getResources().getColor(R.color.red));
            unitTextView.setVisibility(GONE);
            vpsIcon.setVisibility(VISIBLE);
            vpsIcon.setBackgroundResource(R.drawable.ic_vision_position_disabled);
        } else {
            if (isUltrasonicBeingUsed) {
                titleTextView.setVisibility(VISIBLE);
                valueTextView.setText(getValue());
                unitTextView.setVisibility(VISIBLE);
                vpsIcon.setVisibility(GONE);
                // A reading equal to the limit also counts as low.
                valueTextView.setTextColor(metricValue <= MIN_VPS_HEIGHT ? getResources().getColor(R.color.red) : getResources().getColor(R.color.white));
            } else {
                // Positioning is on but ultrasonic is not in use: this shows the same placeholder
                // as the off state, but in white and with the unavailable icon.
                titleTextView.setVisibility(GONE);
                valueTextView.setText(R.string.null_string);
                valueTextView.setTextColor(getResources().getColor(R.color.white));
                unitTextView.setVisibility(GONE);
                vpsIcon.setVisibility(VISIBLE);
                vpsIcon.setBackgroundResource(R.drawable.ic_vision_position_unavailable);
            }
        }
    }
    //endregion

    //region Life-cycle
    @Override
    public void initKey() {
        visionPositioningEnabledKey = FlightControllerKey.createFlightAssistantKey(FlightControllerKey.VISION_ASSISTED_POSITIONING_ENABLED);
        addDependentKey(visionPositioningEnabledKey);

        isUltrasonicBeingUsedKey = FlightControllerKey.create(FlightControllerKey.IS_ULTRASONIC_BEING_USED);
        addDependentKey(isUltrasonicBeingUsedKey);

        ultrasonicHeightInMetersKey = FlightControllerKey.create(FlightControllerKey.ULTRASONIC_HEIGHT_IN_METERS);
        addDependentKey(ultrasonicHeightInMetersKey);
    }

    @Override
    public void updateWidget(DJIKey key) {
        // The key is ignored, and every change redraws from all three cached fields.
        updateVPSWidgetUI();
    }

    @Override
    public void transformValue(Object value, DJIKey key) {
        // Each cast unboxes the Object, so a value of another type throws ClassCastException and a
        // null throws NullPointerException. Keys other than the three registered ones change
        // nothing.
        if (key.equals(visionPositioningEnabledKey)) {
            visionPositioningEnabled = (boolean) value;
        } else if (key.equals(isUltrasonicBeingUsedKey)) {
            isUltrasonicBeingUsed = (boolean) value;
        } else if (key.equals(ultrasonicHeightInMetersKey)) {
            metricValue = (float) value;
        }
    }
    //endregion

    //region Unit handling
    @Override
    protected String getTitle() {
        return getResources().getString(R.string.vision_positioning_system_title);
    }

    @Override
    protected String getUnitString() {
        return DJIUnitUtil.getUintStrByLength(MetricWidget.value_Unit_Type).toUpperCase();
    }

    @Override
    protected double getValueFromMetricValue() {
        // Converts the meter reading into the length unit held in value_Unit_Type for display. The
        // colour check still uses meters.
        return DJIUnitUtil.getValueFromMetricByLength(metricValue, MetricWidget.value_Unit_Type);
    }
    //endregion

    //region Widget Appearances
    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // Created on the first call and reused after that.
        if (widgetAppearances == null) {
            widgetAppearances = new VPSWidgetAppearance();
        }
        return widgetAppearances;
    }
    //endregion
}

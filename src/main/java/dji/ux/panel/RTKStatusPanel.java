/*
 * Shows live RTK positioning data for the aircraft's two mobile-station antennas and the base
 * station, and lets the user turn RTK on or off. Three flight-controller keys are registered in
 * initKey. transformValue caches each incoming value in a field, and updateWidget then renders
 * from that cache, so a value must pass through transformValue before it is drawn. updateRTKState
 * writes every number first and then runs the status helpers, which blank whatever is invalid.
 * Visibility is toggled by panel-control events on the UI event bus, and the OK button hides the
 * panel.
 */
package dji.ux.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dji.common.bus.UXSDKEventBus;
import dji.common.error.DJIError;
import dji.common.error.DJIFlightControllerError;
import dji.common.flightcontroller.PositioningSolution;
import dji.common.flightcontroller.RTKState;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.subscriptions.CompositeSubscription;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.widget.appearance.RTKStatusPanelAppearances;
import dji.ux.internal.Events;
import dji.ux.internal.SwitchButton;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.utils.DJISDKModel;

public class RTKStatusPanel extends FrameLayoutWidget implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    private TextView gpsNumAntenna1;
    private TextView gpsNumAntenna2;
    private TextView gpsNumBaseStation;

    private TextView secondSatelliteNumAntenna1;
    private TextView secondSatelliteNumAntenna2;
    private TextView secondSatelliteNumBaseStation;

    private TextView aircraftLat;
    private TextView baseStationLat;
    private TextView aircraftLng;
    private TextView baseStationLng;

    private TextView aircraftRawHeight;
    private TextView baseStationHeight;
    private TextView antennaAngle;
    private TextView aircraftFusionHeight;
    private TextView rtkError;
    private ImageView positioningStatusImg;
    private ImageView orientationStatusImg;
    private SwitchButton rtkEnableSwitch;
    private LinearLayout rtkDescriptionLy;
    private ScrollView rtkContentLy;
    private TextView secondSatelliteTitle;

    /**
     * Key for the full RTKState; each update of it also triggers a fresh read of rtkEnabledKey in
     * transformValue.
     */
    private DJIKey rtkStateKey;
    private DJIKey rtkIsConnectedKey;
    private DJIKey rtkEnabledKey;

    /**
     * Only a false value matters; updateWidget then resets every field to blank.
     */
    private boolean rtkIsConnected;
    /**
     * Last reported enabled state; onCheckedChanged compares the switch against it before sending
     * anything.
     */
    private boolean rtkEnabled;
    /**
     * Cached by transformValue and read by updateWidget; it may be null, which updateRTKState
     * ignores.
     */
    private RTKState rtkState;

    private BaseWidgetAppearances widgetAppearances;

    private CompositeSubscription subscription;

    public RTKStatusPanel(Context context) {
        this(context, null, 0);
    }

    public RTKStatusPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RTKStatusPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requests the current value of rtkEnabledKey from the SDK model, passing this panel as the
     * receiver of the result.
     */
    private void getRTKEnabled() {
        DJISDKModel.getInstance().getValueOfKey(rtkEnabledKey, this);
    }

    /**
     * BeiDou takes priority: if any of the three receivers supports it, all three BeiDou counts
     * are shown. For example, if only the base station supports BeiDou and the antennas support
     * GLONASS, BeiDou counts are still shown. GLONASS is used only when no receiver supports
     * BeiDou; otherwise the row and its title are blanked.
     */
    private void updateBeidouOrGlonass(RTKState rtkState) {
        //北斗定位
        if (rtkState.getMobileStationReceiver1BeiDouInfo().isConstellationSupported() || rtkState.getMobileStationReceiver2BeiDouInfo().isConstellationSupported() || rtkState.getBaseStationReceiverBeiDouInfo().isConstellationSupported()) {
            secondSatelliteNumAntenna1.setText(rtkState.getMobileStationReceiver1BeiDouInfo().getSatelliteCount() + "");
            secondSatelliteNumAntenna2.setText(rtkState.getMobileStationReceiver2BeiDouInfo().getSatelliteCount() + "");
            secondSatelliteNumBaseStation.setText(rtkState.getBaseStationReceiverBeiDouInfo().getSatelliteCount() + "");
            secondSatelliteTitle.setText(R.string.rtk_panel_north_num);
            //Glonass定位
        } else if (rtkState.getMobileStationReceiver1GLONASSInfo().isConstellationSupported() || rtkState.getMobileStationReceiver2GLONASSInfo().isConstellationSupported() || rtkState.getBaseStationReceiverGLONASSInfo().isConstellationSupported()) {
            secondSatelliteNumAntenna1.setText(rtkState.getMobileStationReceiver1GLONASSInfo().getSatelliteCount() + "");
            secondSatelliteNumAntenna2.setText(rtkState.getMobileStationReceiver2GLONASSInfo().getSatelliteCount() + "");
            secondSatelliteNumBaseStation.setText(rtkState.getBaseStationReceiverGLONASSInfo().getSatelliteCount() + "");
            secondSatelliteTitle.setText(R.string.rtk_panel_glonass_num);
        } else {
            //Beidou和Glonass不支持，显示为空字符串
            secondSatelliteNumAntenna1.setText(R.string.null_string);
            secondSatelliteNumAntenna2.setText(R.string.null_string);
            secondSatelliteNumBaseStation.setText(R.string.null_string);
            secondSatelliteTitle.setText(R.string.null_string);
        }
    }

    /**
     * Only blanks the heading text when it is invalid; a valid heading keeps the angle that
     * updateRTKState wrote just before this call.
     */
    private void updateOrientationStatus(boolean headingValid) {
        if (!headingValid) {
            antennaAngle.setText(R.string.null_string);
            orientationStatusImg.setImageResource(R.drawable.rtk_disable_icon);
        } else {
            orientationStatusImg.setImageResource(R.drawable.rtk_enable_icon);
        }
    }

    /**
     * Any solution other than FIXED_POINT blanks the aircraft position and heights that
     * updateRTKState has just written, and shows the disabled icon.
     */
    private void updatePositionStatus(PositioningSolution positioningSolution) {
        if (positioningSolution != PositioningSolution.FIXED_POINT) {
            aircraftLat.setText(R.string.null_string);
            aircraftLng.setText(R.string.null_string);
            aircraftRawHeight.setText(R.string.null_string);
            aircraftFusionHeight.setText(R.string.null_string);
            positioningStatusImg.setImageResource(R.drawable.rtk_disable_icon);
        } else {
            positioningStatusImg.setImageResource(R.drawable.rtk_enable_icon);
        }
    }

    /**
     * A broken RTK connection blanks only the base-station fields. Any other non-null error keeps
     * them but still shows the error line.
     */
    private void updateRTKError(DJIError error) {
        if (error == DJIFlightControllerError.RTK_CONNECTION_BROKEN) {
            gpsNumBaseStation.setText(R.string.null_string);
            secondSatelliteNumBaseStation.setText(R.string.null_string);
            baseStationLat.setText(R.string.null_string);
            baseStationLng.setText(R.string.null_string);
            baseStationHeight.setText(R.string.null_string);
        }

        if (error != null) {
            rtkError.setVisibility(View.VISIBLE);
            // Shows the SDK's description with an "Error: " prefix. A null error hides the line
            // and clears its text.
            rtkError.setText("Error: " + error.getDescription());
        } else {
            rtkError.setVisibility(View.GONE);
            rtkError.setText("");
        }
    }

    /**
     * Switches between the data scroll view and the description layout, so that exactly one of the
     * two is visible.
     */
    private void updateRTKIsEnabled(boolean rtkEnabled) {
        if (rtkEnabled) {
            rtkEnableSwitch.setChecked(true);
            rtkContentLy.setVisibility(VISIBLE);
            rtkDescriptionLy.setVisibility(GONE);
        } else {
            rtkEnableSwitch.setChecked(false);
            rtkContentLy.setVisibility(GONE);
            rtkDescriptionLy.setVisibility(VISIBLE);
        }
    }

    private void updateRTKState(RTKState rtkState) {
        // A null state leaves every field showing its previous value.
        if(rtkState == null){
            return;
        }
        //GPS卫星数
        gpsNumAntenna1.setText(rtkState.getMobileStationReceiver1GPSInfo().getSatelliteCount() + "");
        gpsNumAntenna2.setText(rtkState.getMobileStationReceiver2GPSInfo().getSatelliteCount() + "");
        gpsNumBaseStation.setText(rtkState.getBaseStationReceiverGPSInfo().getSatelliteCount() + "");
        //经纬度和高度
        aircraftLat.setText(String.format("%.6f", rtkState.getFusionMobileStationLocation().getLatitude()));
        aircraftLng.setText(String.format("%.6f", rtkState.getFusionMobileStationLocation().getLongitude()));
        aircraftRawHeight.setText(String.format("%.6f", rtkState.getMobileStationAltitude()));

        baseStationLat.setText(String.format("%.6f", rtkState.getBaseStationLocation().getLatitude()));
        baseStationLng.setText(String.format("%.6f", rtkState.getBaseStationLocation().getLongitude()));
        baseStationHeight.setText(String.format("%.6f", rtkState.getBaseStationAltitude()));
        //朝向角度和高度
        antennaAngle.setText(String.format("%.2f", rtkState.getFusionHeading()));
        aircraftFusionHeight.setText(String.format("%.6f", rtkState.getFusionMobileStationAltitude()));
        //错误信息
        updateRTKError(rtkState.getError());
        //定位状态
        updatePositionStatus(rtkState.getPositioningSolution());
        //朝向有效性
        updateOrientationStatus(rtkState.isHeadingValid());
        //Glonass以及北斗的卫星数
        updateBeidouOrGlonass(rtkState);

    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // Created lazily on the first call and reused after that.
        if (widgetAppearances == null) {
            widgetAppearances = new RTKStatusPanelAppearances();
        }
        return widgetAppearances;
    }

    /**
     * Resets every value to the blank string and both status icons to disabled. It runs at view
     * setup and when RTK reports that it is disconnected. The error line and the
     * second-constellation title are left as they are.
     */
    public void initItemsValue() {
        gpsNumAntenna1.setText(R.string.null_string);
        gpsNumAntenna2.setText(R.string.null_string);
        gpsNumBaseStation.setText(R.string.null_string);

        secondSatelliteNumAntenna1.setText(R.string.null_string);
        secondSatelliteNumAntenna2.setText(R.string.null_string);
        secondSatelliteNumBaseStation.setText(R.string.null_string);

        aircraftLat.setText(R.string.null_string);
        baseStationLat.setText(R.string.null_string);
        aircraftLng.setText(R.string.null_string);
        baseStationLng.setText(R.string.null_string);

        aircraftRawHeight.setText(R.string.null_string);
        baseStationHeight.setText(R.string.null_string);

        antennaAngle.setText(R.string.null_string);
        aircraftFusionHeight.setText(R.string.null_string);

        positioningStatusImg.setImageResource(R.drawable.rtk_disable_icon);
        orientationStatusImg.setImageResource(R.drawable.rtk_disable_icon);
    }

    @Override
    public void initKey() {
        rtkStateKey = FlightControllerKey.createRTKKey(FlightControllerKey.RTK_STATE);
        // Registering each key as a dependency is what makes its values reach transformValue and
        // updateWidget.
        addDependentKey(rtkStateKey);

        rtkIsConnectedKey = FlightControllerKey.createRTKKey(FlightControllerKey.IS_RTK_CONNECTED);
        addDependentKey(rtkIsConnectedKey);

        rtkEnabledKey = FlightControllerKey.createRTKKey(FlightControllerKey.RTK_ENABLED);
        addDependentKey(rtkEnabledKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        initViewItems();
    }

    /**
     * Looks up child views by id, so the layout must already be inflated by the time this runs.
     */
    public void initViewItems() {

        this.setBackgroundResource(R.drawable.radius_corner_bg);
        final View rtk_ok = findViewById(R.id.rtk_dialog_ok);
        rtk_ok.setOnClickListener(this);

        gpsNumAntenna1 = (TextView) findViewById(R.id.fpv_rtk_gps_num_antenna_m);
        gpsNumAntenna2 = (TextView) findViewById(R.id.fpv_rtk_gps_num_antenna_s);
        gpsNumBaseStation = (TextView) findViewById(R.id.fpv_rtk_gps_num_base_station);

        secondSatelliteNumAntenna1 = (TextView) findViewById(R.id.fpv_rtk_north_num_antenna_m);
        secondSatelliteNumAntenna2 = (TextView) findViewById(R.id.fpv_rtk_north_num_antenna_s);
        secondSatelliteNumBaseStation = (TextView) findViewById(R.id.fpv_rtk_north_num_base_station);

        aircraftLat = (TextView) findViewById(R.id.fpv_rtk_pilot_lat);
        baseStationLat = (TextView) findViewById(R.id.fpv_rtk_base_station_lat);
        aircraftLng = (TextView) findViewById(R.id.fpv_rtk_pilot_lng);

        baseStationLng = (TextView) findViewById(R.id.fpv_rtk_base_station_lng);

        aircraftRawHeight = (TextView) findViewById(R.id.fpv_rtk_pilot_height);
        baseStationHeight = (TextView) findViewById(R.id.fpv_rtk_base_station_height);

        antennaAngle = (TextView) findViewById(R.id.fpv_rtk_antenna_angle);
        aircraftFusionHeight = (TextView) findViewById(R.id.fpv_rtk_fusion_altitude);

        orientationStatusImg = (ImageView) findViewById(R.id.rtk_direction_status_img);
        positioningStatusImg = (ImageView) findViewById(R.id.rtk_location_status_img);

        rtkError = (TextView) findViewById(R.id.rtk_error);
        rtkEnableSwitch = (SwitchButton) findViewById(R.id.rtk_open_switch);

        rtkDescriptionLy = (LinearLayout) findViewById(R.id.rtk_desc_ly);
        rtkContentLy = (ScrollView) findViewById(R.id.rtk_content_ly);
        // Starts with the description showing and the data hidden, until an enabled value arrives
        // through updateRTKIsEnabled.
        rtkContentLy.setVisibility(GONE);
        rtkDescriptionLy.setVisibility(VISIBLE);

        secondSatelliteTitle = (TextView) findViewById(R.id.rtk_second_satellite_title);

        rtkEnableSwitch.setOnCheckedListener(this);

        initItemsValue();
    }

    @Override
    public void onAttachedToWindow() {
        // Layout preview (edit mode) skips bus registration, and also skips the super call.
        if(isInEditMode()) return;
        // When attached, toggle the panel's visibility on each panel control event
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = new CompositeSubscription();
            subscription.add(UXSDKEventBus.getInstance()
                    .register(Events.RTKPanelControlEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Events.RTKPanelControlEvent>() {
                        @Override
                        public void call(Events.RTKPanelControlEvent panelControlEvent) {
                            // Each event flips the panel between VISIBLE and GONE, observed on the
                            // main thread.
                            RTKStatusPanel.this.setVisibility(RTKStatusPanel.this.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    }));
        }
        super.onAttachedToWindow();

    }

    @Override
    public void onCheckedChanged(final boolean isChecked) {

        // A switch state equal to the last reported value sends nothing, so only real changes
        // reach the aircraft.
        if (rtkEnabled == isChecked)
            return;
        if (KeyManager.getInstance() != null) {
            KeyManager.getInstance().setValue(rtkEnabledKey, isChecked, new SetCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(DJIError djiError) {
                    // Any failure other than a timeout puts the switch back to its previous
                    // position. After a timeout, the user's choice stays on screen.
                    if (djiError != DJIError.COMMON_TIMEOUT) {
                        rtkEnableSwitch.setChecked(!isChecked);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rtk_dialog_ok) {
            // The OK button only hides the panel; the bus subscription stays active.
            setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the bus listener; onAttachedToWindow builds a new one on the next attach.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void transformValue(Object object, DJIKey djiKey) {
        if (djiKey.equals(rtkStateKey)) {
            rtkState = (RTKState) object;
            // Every state update also re-reads the enabled flag, so the switch follows changes
            // made elsewhere.
            getRTKEnabled();
        } else if (djiKey.equals(rtkEnabledKey)) {
            rtkEnabled = (boolean) object;
        } else if (djiKey.equals(rtkIsConnectedKey)) {
            rtkIsConnected = (boolean) object;
        }
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        if (djiKey.equals(rtkStateKey)) {
            updateRTKState(rtkState);
        } else if (djiKey.equals(rtkEnabledKey)) {
            updateRTKIsEnabled(rtkEnabled);
        } else if (djiKey.equals(rtkIsConnectedKey)) {
            // Only a disconnect acts here, by blanking everything. After reconnecting, fields fill
            // in again from the next state update.
            if(!rtkIsConnected){
                initItemsValue();
            }
        }
    }
}

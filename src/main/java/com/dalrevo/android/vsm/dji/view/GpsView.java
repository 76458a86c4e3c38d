/*
 * Shows GPS or RTK status as an icon, two optional labels and a satellite count. Each setter
 * stores one field and calls refreshViewComponents, which recomputes every child from all three
 * stored values, so the setters can be called in any order. With RTK disabled the icon is a
 * level-list drawable picked by satellite count; with RTK enabled it follows the base-station
 * connection status instead.
 */
package com.dalrevo.android.vsm.dji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevo.android.model.vehicle.variables.RtkConnectionStatus;
import com.dalrevo.android.vsm.dji.utils.props.DjiVsmProps;
import com.dalrevo.android.vsm.djishared.R;

import java.util.Locale;

public class GpsView extends FrameLayout {

    ImageView fixedLabel;
    ImageView iconImage;
    TextView rtkText;
    TextView satellitesText;

    int satellitesCount;
    boolean isRtkEnabled;
    /**
     * Starts as NOT_CONNECTED, so an RTK-enabled view shows the disconnected icon before any
     * status arrives.
     */
    RtkConnectionStatus rtkConnectionStatus = RtkConnectionStatus.NOT_CONNECTED;


    public GpsView(Context context) {
        super(context);
        init(context);
    }

    public GpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GpsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated without a parent and then attached with addView, so its root
        // becomes a child of this FrameLayout.
        View view = inflate(context, R.layout.gps_view, null);
        iconImage = view.findViewById(R.id.gps_rtk_img);
        fixedLabel = view.findViewById(R.id.fixed_label);
        rtkText = view.findViewById(R.id.rtk_label);
        satellitesText = view.findViewById(R.id.satellite_count_text);
        // FrameLayout skips onDraw by default; clearing this flag lets onDraw run.
        setWillNotDraw(false);
        addView(view);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setSatellitesCount(int satellitesCount) {
        this.satellitesCount = satellitesCount;
        refreshViewComponents();
    }

    public void setRtkEnabled(boolean rtkEnabled) {
        isRtkEnabled = rtkEnabled;
        refreshViewComponents();
    }

    public void setBaseStationConnectionStatus(RtkConnectionStatus connectionStatus) {
        rtkConnectionStatus = connectionStatus;
        refreshViewComponents();
    }

    private void refreshViewComponents() {
        refreshFixedLabel();
        refreshIcon();
        refreshRtkLabel();
        refreshSatellitesCountText();
    }

    private void refreshRtkLabel() {
        rtkText.setVisibility(isRtkEnabled ? VISIBLE : GONE);
    }

    private void refreshSatellitesCountText(){
        // Negative counts show "--"; zero or more prints as a plain integer, so 12 becomes "12".
        satellitesText.setText(satellitesCount >= 0 ? String.format(Locale.US, "%d", satellitesCount) : "--");
    }

    private void refreshFixedLabel() {
        // Visible only when RTK is enabled and the status is exactly CONNECTED;
        // CONNECTED_NOT_IN_USE keeps it hidden.
        fixedLabel.setVisibility(isRtkEnabled && rtkConnectionStatus == RtkConnectionStatus.CONNECTED ?
                VISIBLE : GONE);
    }

    private void refreshIcon() {
        if (isRtkEnabled) {
            switch (rtkConnectionStatus) {
                case NOT_CONNECTED:
                    iconImage.setImageResource(R.drawable.base_station_disconnected);
                    break;
                case CONNECTED_NOT_IN_USE:
                    iconImage.setImageResource(R.drawable.base_station_connected);
                    break;
                case CONNECTED:
                    iconImage.setImageResource(R.drawable.base_station_fixed);
                    break;
            }
        } else {
            iconImage.setImageResource(R.drawable.ic_sat_levels);
            iconImage.setImageLevel(detectSatLevel(satellitesCount));
        }
    }

    /**
     * Maps a count to levels 0 to 3 against the DjiVsmProps limits: 12 gives 3, 8 gives 2 (above 7
     * but not above 9), 7 and 0 give 1, and any negative count gives 0.
     */
    private static int detectSatLevel(final int satCount) {
        if (satCount > DjiVsmProps.PROP_SAT_LEVEL_WARNING)
            return 3;
        else if (satCount > DjiVsmProps.PROP_SAT_LEVEL_CRITICAL)
            return 2;
        else if (satCount >= 0)
            return 1;
        else
            return 0;
    }
}

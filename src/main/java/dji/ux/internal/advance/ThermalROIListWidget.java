/*
 * Lists thermal region-of-interest options and sets the camera's THERMAL_ROI key when a row is
 * picked. Row names and values come from resource arrays loaded in initView. A reported ROI is
 * turned into a row in transformValue and applied in updateWidget, so the selection this widget
 * sets follows the camera's report.
 */
package dji.ux.internal.advance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.ux.R;
import dji.ux.base.y;
import dji.ux.c.c;

/**
 * This widget displays the ROI.
 */
public class ThermalROIListWidget extends y {

    private static final String TAG = "ThermalCameraListWidget";
    protected DJIKey roiKey;

    /**
     * ROI value for each row, used to turn a row index into a ThermalROI.
     */
    private int[] roiRange;

    public ThermalROIListWidget(Context context) {
        super(context, null, 0);
    }

    public ThermalROIListWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ThermalROIListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initKey() {
        useThermalKeyIndex();
        roiKey = CameraKey.create(CameraKey.THERMAL_ROI, keyIndex);
        addDependentKey(roiKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        itemNameArray = getResources().getStringArray(R.array.thermal_camera_roi_name_array);
        roiRange = getResources().getIntArray(R.array.thermal_camera_roi_value_array);
        // The adapter is built right after both arrays load, so names and values line up by row.
        initAdapter(roiRange);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Row 0 is the starting position until an ROI is reported.
        adapter.c(0);
    }

    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        if (value == null) {
            return;
        }
        if (djiKey.equals(roiKey)) {
            // Stores the row for the reported value; updateWidget applies it.
            currentPosition = adapter.a(((SettingsDefinitions.ThermalROI) value).value());
        }
    }

    @Override
    public void updateTitle(TextView titleView) {
        if (titleView == null) {
            return;
        }
        titleView.setText(R.string.thermal_camera_roi);
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        if (djiKey.equals(roiKey)) {
            adapter.c(currentPosition);
        }
    }

    @Override
    public void updateSelectedItem(c item, View view) {
        // Without KeyManager the pick is ignored.
        if (KeyManager.getInstance() == null) return;
        int index = adapter.b(item);
        if (roiRange != null) {
            // The row index selects a value from roiRange, and find converts that value to the
            // enum.
            final SettingsDefinitions.ThermalROI roi = SettingsDefinitions.ThermalROI.find(roiRange[index]);
            // Both callbacks only log; the list follows the next ROI report.
            KeyManager.getInstance().setValue(roiKey, roi, new SetCallback() {
                @Override
                public void onSuccess() {
                    DJILog.d(TAG, roi.name() + " set successfully", new Object[0]);
                }

                @Override
                public void onFailure(DJIError djiError) {
                    DJILog.d(TAG, "Failed to set " + roi.name(), new Object[0]);
                }
            });
        }
    }
}

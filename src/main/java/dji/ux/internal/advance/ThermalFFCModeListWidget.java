/*
 * Lets the user choose the thermal camera's FFC mode from a list whose names and numeric values
 * come from parallel resource arrays. initKey registers the mode key; transformValue converts a
 * reported mode into a row position in currentPosition, and updateWidget selects that row. Picking
 * a row maps its position through the value array to a mode and writes it through KeyManager,
 * logging only the result.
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
import dji.ux.base.ListWidgetBase;
import dji.ux.model.ListItem;

public class ThermalFFCModeListWidget extends ListWidgetBase {

    //region Fields
    private static final String TAG = "ThermalCameraListWidget";

    protected DJIKey ffcModeKey;
    /**
     * Parallel to the name array: row i stands for mode value ffcModeRange[i].
     */
    private int[] ffcModeRange;
    //endregion

    //region Life-cycle
    public ThermalFFCModeListWidget(Context context) {
        super(context, null, 0);
    }

    public ThermalFFCModeListWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ThermalFFCModeListWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //endregion

    //region Base method
    @Override
    public void initKey() {
        useThermalKeyIndex();
        ffcModeKey = CameraKey.create(CameraKey.THERMAL_FFC_MODE, keyIndex);
        addDependentKey(ffcModeKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        itemNameArray = getResources().getStringArray(R.array.thermal_camera_ffc_mode_name_array);
        ffcModeRange = getResources().getIntArray(R.array.thermal_camera_ffc_mode_value_array);
        initAdapter(ffcModeRange);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first row stays selected until the camera reports a mode.
        adapter.selectItem(0);
    }

    @Override
    public void updateTitle(TextView textView) {
        if (textView != null) {
            textView.setText(R.string.thermal_camera_ffc_mode);
        }
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        if (djiKey.equals(ffcModeKey)) {
            // Uses the position stored by transformValue just before.
            adapter.selectItem(currentPosition);
        }
    }

    @Override
    public void transformValue(Object o, DJIKey key) {
        if (o != null && key.equals(ffcModeKey)) {
            SettingsDefinitions.ThermalFFCMode ffcMode = (SettingsDefinitions.ThermalFFCMode) o;
            // Maps the mode's numeric value back to its row through the adapter.
            currentPosition = adapter.positionOf(ffcMode.value());
        }
    }

    @Override
    public void updateSelectedItem(ListItem listItem, View view) {
        if (KeyManager.getInstance() == null) {
            return;
        }

        int position = adapter.indexOf(listItem);
        if (ffcModeRange != null) {
            // The row index from indexOf is used directly as an index into the value array.
            SettingsDefinitions.ThermalFFCMode ffcMode = SettingsDefinitions.ThermalFFCMode.find(ffcModeRange[position]);
            KeyManager.getInstance().setValue(ffcModeKey, ffcMode, new SetCallback() {
                @Override
                public void onSuccess() {
                    DJILog.d(TAG, ffcMode.name() + " set successfully");
                }

                @Override
                public void onFailure(DJIError djiError) {
                    // A failure is only logged; the selected row is not reverted to the camera's
                    // mode.
                    DJILog.d(TAG, "Failed to set " + ffcMode.name());
                }
            });
        }
    }
    //endregion
}

/*
 * Lets the user pick the thermal camera's picture-in-picture position from a list whose row index
 * equals the PIPPosition value. The choice is kept in shared preferences and restored in initView,
 * while transformValue and updateWidget ignore camera reports. Picking a row updates the list at
 * once and sends PIP_POSITION; if the send fails, the previous row is put back.
 */
package dji.ux.internal.advance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import dji.common.camera.SettingsDefinitions.PIPPosition;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.ux.R;
import dji.ux.base.y;
import dji.ux.c.c;
import dji.ux.utils.UXSDKSharedPreferences;

/**
 * This widget displays the PIP Mode.
 */
public class ThermalPIPModeListWidget extends y {
    private static final String TAG = "ThermalPIPModeListWidget";
    private DJIKey pipModeKey;
    /**
     * Row index of the current choice, which is also a PIPPosition value.
     */
    private int currentPosition;
    private int[] pipValuesArray;

    public ThermalPIPModeListWidget(Context context) {
        this(context, null);
    }

    public ThermalPIPModeListWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalPIPModeListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initKey() {
        useThermalKeyIndex();
        pipModeKey = CameraKey.create(CameraKey.PIP_POSITION, keyIndex);
        addDependentKey(pipModeKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        itemNameArray = getResources().getStringArray(R.array.pip_setting_name_array);
        pipValuesArray = getResources().getIntArray(R.array.pip_setting_value_array);
        initAdapter(pipValuesArray);
        // The row at IR_CENTER's enum value is updated with false and redrawn.
        adapter.b(PIPPosition.IR_CENTER.value()).h(false);
        adapter.notifyItemChanged(PIPPosition.IR_CENTER.value());
        // If nothing is stored, IR_BOTTOM_RIGHT's value is used.
        currentPosition = UXSDKSharedPreferences.getXT2PIPModeValue(getContext(), PIPPosition.IR_BOTTOM_RIGHT.value());
        updatePIPMode();
    }

    @Override
    public void updateTitle(TextView titleView) {
        if (titleView == null) {
            return;
        }

        titleView.setText(R.string.pip_mode);
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        //do nothing
    }

    private void updatePIPMode() {
        adapter.c(currentPosition);
    }

    @Override
    public void transformValue(Object value, DJIKey djiKey) {

    }

    @Override
    public void updateSelectedItem(c item, View view) {
        int index = adapter.b(item);
        // Picking the row that is already current sends nothing.
        if (index != currentPosition) {
            final PIPPosition position = PIPPosition.find(index);
            final PIPPosition lastMode = PIPPosition.find(currentPosition);
            // The list changes before the camera answers; lastMode holds the row to return to if
            // the send fails.
            currentPosition = index;
            updatePIPMode();
            // OTHER is neither stored nor sent, but the list still moves to it.
            if (position != PIPPosition.OTHER) {
                UXSDKSharedPreferences.setXT2PIPModeValue(getContext(), position.value());
                if (KeyManager.getInstance() != null) {
                    KeyManager.getInstance().setValue(pipModeKey, position, new SetCallback() {
                        @Override
                        public void onSuccess() {
                            DJILog.d(TAG, "Set PIP Mode success", new Object[0]);
                        }

                        @Override
                        public void onFailure(DJIError djiError) {
                            DJILog.d(TAG, "Set PIP Mode failure: " + djiError.getDescription(), new Object[0]);
                            currentPosition = lastMode.value();
                            // The refresh is posted so that it runs on the view's UI thread.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    updatePIPMode();
                                }
                            });
                        }
                    });
                }
            }
        }
    }

}

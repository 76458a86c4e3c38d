/*
 * Lists thermal palettes and sets the camera's THERMAL_PALETTE key when a row is picked. Row
 * labels come from one of two string arrays, chosen by whether the isotherm is enabled; row values
 * come from paletteRange. A reported palette is turned into a row in transformValue and applied in
 * updateWidget. The selection this widget sets therefore follows the camera's report, not the tap.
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
 * This widget displays the palette.
 */
public class ThermalPaletteListWidget extends y {

    private static final String TAG = "ThermalCameraListWidget";
    protected DJIKey paletteKey;

    /**
     * Palette value for each row, read from the value array, so a row index and its palette value
     * can differ.
     */
    private int[] paletteRange;

    public ThermalPaletteListWidget(Context context) {
        super(context, null, 0);
    }

    public ThermalPaletteListWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ThermalPaletteListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initKey() {
        useThermalKeyIndex();
        paletteKey = CameraKey.create(CameraKey.THERMAL_PALETTE, keyIndex);
        addDependentKey(paletteKey);

        // getValue returns the last known isotherm state without waiting. A null result, or a
        // missing KeyManager, falls back to the plain name array.
        if (KeyManager.getInstance() != null) {
            CameraKey isothermKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_ENABLED, keyIndex);
            Object object = KeyManager.getInstance().getValue(isothermKey);
            boolean isothermEnabled = object != null ? (boolean) object : false;
            if (isothermEnabled) {
                itemNameArray = getResources().getStringArray(R.array.thermal_camera_palette_iso_name_array);
            } else {
                itemNameArray = getResources().getStringArray(R.array.thermal_camera_palette_name_array);
            }
        } else {
            itemNameArray = getResources().getStringArray(R.array.thermal_camera_palette_name_array);
        }

        // The adapter is built here, using paletteRange loaded in initView together with the names
        // chosen above.
        initAdapter(paletteRange);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        // Default names, which initKey may replace with the isotherm set.
        itemNameArray = getResources().getStringArray(R.array.thermal_camera_palette_name_array);
        paletteRange = getResources().getIntArray(R.array.thermal_camera_palette_value_array);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Row 0 is handed to the adapter as the starting position until a palette is reported.
        adapter.c(0);
    }

    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        if (value == null) {
            return;
        }
        if (djiKey.equals(paletteKey)) {
            // Maps the reported palette's value to its row through the adapter; updateWidget
            // applies it to the list.
            currentPosition = adapter.a(((SettingsDefinitions.ThermalPalette) value).value());
        }
    }

    @Override
    public void updateTitle(TextView titleView) {
        if (titleView == null) {
            return;
        }
        titleView.setText(R.string.thermal_camera_palette);
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        if (djiKey.equals(paletteKey)) {
            adapter.c(currentPosition);
        }
    }

    @Override
    public void updateSelectedItem(c item, View view) {
        // A pick is ignored while KeyManager is unavailable.
        if (KeyManager.getInstance() == null) return;
        int index = adapter.b(item);
        if (paletteRange != null) {
            // The rows follow paletteRange, whose values are not the row indexes.
            final SettingsDefinitions.ThermalPalette palette = SettingsDefinitions.ThermalPalette.find(paletteRange[index]);
            // Both callbacks only log; the widget's selection moves when the new palette is
            // reported back.
            KeyManager.getInstance().setValue(paletteKey, palette, new SetCallback() {
                @Override
                public void onSuccess() {
                    DJILog.d(TAG, palette.name() + " set successfully", new Object[0]);
                }

                @Override
                public void onFailure(DJIError djiError) {
                    DJILog.d(TAG, "Failed to set " + palette.name(), new Object[0]);
                }
            });
        }
    }
}

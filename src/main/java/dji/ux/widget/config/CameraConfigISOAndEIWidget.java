package dji.ux.widget.config;

import android.content.Context;
import android.util.AttributeSet;

import dji.common.camera.ExposureSettings;
import dji.common.camera.SettingsDefinitions;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.ux.R;
import dji.ux.base.f;
import dji.ux.utils.CameraUtil;

/**
 * This widget displays either the ISO value or EI value on the camera.
 * When EI mode is enabled the EI value is shown, otherwise the ISO value is shown.
 * {@link #transformValue(Object, DJIKey)} stores the received value as an integer or SettingsDefinitions.ISO accordingly
 */

public class CameraConfigISOAndEIWidget extends f {


    private static final String ISO_TEXT = "ISO";
    private static final String LOCKED_ISO_VALUE = "500";

    private boolean isEIEnabled;
    private SettingsDefinitions.ISO iso;
    private int realISO;
    private int eiValue;

    private DJIKey currentExposureValueKey;
    private DJIKey currentISOKey;
    private DJIKey exposureSensitivityKey;
    private DJIKey eiValueKey;


    public CameraConfigISOAndEIWidget(Context context) {
        this(context, null, 0);
    }

    public CameraConfigISOAndEIWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraConfigISOAndEIWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getTitle() {
        return ISO_TEXT;
    }

    @Override
    public void initKey() {
        currentExposureValueKey = CameraUtil.createCameraKeys(CameraKey.EXPOSURE_SETTINGS, keyIndex, subKeyIndex);
        currentISOKey = CameraUtil.createCameraKeys(CameraKey.ISO, keyIndex, subKeyIndex);
        // The sensitivity-mode and EI keys are created with keyIndex and subKeyIndex, like the
        // exposure and ISO keys.
        exposureSensitivityKey = CameraUtil.createCameraKeys(CameraKey.EXPOSURE_SENSITIVITY_MODE, keyIndex, subKeyIndex);
        eiValueKey = CameraUtil.createCameraKeys(CameraKey.EI_VALUE, keyIndex, subKeyIndex);
        addDependentKey(currentExposureValueKey);
        addDependentKey(currentISOKey);
        addDependentKey(exposureSensitivityKey);
        addDependentKey(eiValueKey);
    }

    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        // Each key only updates its own field, so the display combines the latest value from each
        // key; fields not yet received keep their defaults (false, null, 0).
        if (djiKey.equals(currentExposureValueKey)) {
            ExposureSettings exposureSettings = (ExposureSettings) value;
            realISO = exposureSettings.getISO();
        } else if (djiKey.equals(currentISOKey)) {
            iso = (SettingsDefinitions.ISO) value;
        } else if (djiKey.equals(exposureSensitivityKey)) {
            // Any mode other than EI, including null, shows ISO.
            isEIEnabled = ((SettingsDefinitions.ExposureSensitivityMode) value) == SettingsDefinitions.ExposureSensitivityMode.EI;
        } else if (djiKey.equals(eiValueKey)) {
            // Unboxing cast, so value must be an Integer.
            eiValue = (int) value;
        }
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        String text;
        if (isEIEnabled) {
            titleText.setText(R.string.camera_ei);
            // In EI mode only an EI_VALUE or sensitivity-mode update repaints the value; updates from
            // the other two keys set the title but leave the previous value text.
            if (!djiKey.equals(eiValueKey) && !djiKey.equals(exposureSensitivityKey)) {
                return;
            }
            text = String.valueOf(eiValue);
        } else {
            titleText.setText(R.string.camera_exposure_iso_title);
            // AUTO shows the enum name "AUTO", not the numeric ISO from the exposure settings.
            if (iso == SettingsDefinitions.ISO.AUTO) {
                text = iso.name();
            } else {
                if (iso == SettingsDefinitions.ISO.FIXED) {
                    titleText.setText(R.string.camera_exposure_locked_iso_title);
                }
                //locked
                if (iso == SettingsDefinitions.ISO.FIXED && realISO == 0) {
                    text = LOCKED_ISO_VALUE;
                } else {
                    text = String.valueOf(realISO);
                }
            }
        }

        valueText.setText(text);
    }
}

/*
 * Shows a thermal camera's custom external scene parameters as a list: a three-way profile
 * selector followed by eight numeric edit rows, each tied to a camera key. initKey creates and
 * registers one key per row; transformValue stores each reported value in a field, and
 * updateWidget copies that field into its row. Edits are committed on the keyboard's Done action
 * or when the field loses focus, through sendValue, which checks the range with isValueValid,
 * truncates to two decimals and writes through KeyManager. Rejected input, and any failed write,
 * redraws the row from the last value the camera reported; a failed profile write restores the
 * previously selected segment.
 */
package dji.ux.internal.advance;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.sdk.camera.Camera;
import dji.ux.R;
import dji.ux.base.ListWidgetBase;
import dji.ux.model.ListItem;
import dji.ux.model.ListItem.ItemProperty;
import dji.ux.model.ListItem.ItemType;
import dji.ux.expandable.ExpandableAdapter;
import dji.ux.internal.SegmentedView;

import java.text.DecimalFormat;

public class ThermalExternalParameterListWidget extends ListWidgetBase implements ExpandableAdapter.OnItemSelectedListener {

    //region Fields
    private static final String TAG = ThermalExternalParameterListWidget.class.getSimpleName();

    /**
     * Formats every displayed value with two decimals, e.g. 12.5 is shown as "12.50".
     */
    protected DecimalFormat formatter;
    protected Camera camera;

    /**
     * Created in initKey and null before it; updateWidget, transformValue and sendValue route
     * values by equality against these exact key objects.
     */
    protected DJIKey profileKey;
    protected DJIKey sceneEmissivityKey;
    protected DJIKey atmosphereTransmissionCoefficientKey;
    protected DJIKey atmosphereTemperatureKey;
    protected DJIKey backgroundTemperatureKey;
    protected DJIKey windowTransmissionCoefficientKey;
    protected DJIKey windowTemperatureKey;
    protected DJIKey windowReflectionKey;
    protected DJIKey windowReflectedTemperatureKey;

    /**
     * Starts as PROFILE_1 until the camera reports; its value() is used directly as the segment
     * index of row 0.
     */
    protected SettingsDefinitions.ThermalCustomExternalSceneSettingsProfile profile;

    /**
     * Last values reported by the camera; updateWidget shows them when input is rejected or a
     * write fails, and the window transmission and reflection values set each other's upper bound
     * in isValueValid.
     */
    protected float sceneEmissivityValue;
    protected float atmosphereTransmissionCoefficientValue;
    protected float atmosphereTemperatureValue;
    protected float backgroundTemperatureValue;
    protected float windowTransmissionCoefficientValue;
    protected float windowTemperatureValue;
    protected float windowReflectionValue;
    protected float windowReflectedTemperatureValue;

    private ItemProperty[] propertyOfSettingItems;

    /**
     * Adapter row positions, in the same order as SETTING_ITEM_PROPERTY. Window temperature (row
     * 5) comes before window transmission coefficient (row 6), unlike the order of the key and
     * value fields; the range, unit and bound arrays are read at row minus 1.
     */
    private static final int INDEX_PROFILE = 0;
    private static final int INDEX_SCENE_EMISSIVITY = INDEX_PROFILE + 1;
    private static final int INDEX_ATMOSPHERE_TRANSMISSION_COEFFICIENT = INDEX_SCENE_EMISSIVITY + 1;
    private static final int INDEX_ATMOSPHERE_TEMPERATURE = INDEX_ATMOSPHERE_TRANSMISSION_COEFFICIENT + 1;
    private static final int INDEX_BACKGROUND_TEMPERATURE = INDEX_ATMOSPHERE_TEMPERATURE + 1;
    private static final int INDEX_WINDOW_TEMPERATURE = INDEX_BACKGROUND_TEMPERATURE + 1;
    private static final int INDEX_WINDOW_TRANSMISSION_COEFFICIENT = INDEX_WINDOW_TEMPERATURE + 1;
    private static final int INDEX_WINDOW_REFLECTION = INDEX_WINDOW_TRANSMISSION_COEFFICIENT + 1;
    private static final int INDEX_REFLECTED_TEMPERATURE = INDEX_WINDOW_REFLECTION + 1;
    /**
     * One entry per row: row 0 is the segmented profile selector and rows 1 to 8 are large single
     * edit fields.
     */
    private static final ItemProperty[] SETTING_ITEM_PROPERTY = {
            new ItemProperty(R.string.thermal_camera_external_parameter, ItemType.SEGMENTED_TYPE),
            new ItemProperty(R.string.thermal_camera_scene_emissivity, ItemType.SINGLE_EDIT_TEXT_BIG_TYPE),
            new ItemProperty(R.string.thermal_camera_atmosphere_transmission_coefficient, ItemType.SINGLE_EDIT_TEXT_BIG_TYPE),
            new ItemProperty(R.string.thermal_camera_atmosphere_temperature, ItemType.SINGLE_EDIT_TEXT_BIG_TYPE),
            new ItemProperty(R.string.thermal_camera_background_temperature, ItemType.SINGLE_EDIT_TEXT_BIG_TYPE),
            new ItemProperty(R.string.thermal_camera_window_temperature, ItemType.SINGLE_EDIT_TEXT_BIG_TYPE),
            new ItemProperty(R.string.thermal_camera_window_transmission_coefficient, ItemType.SINGLE_EDIT_TEXT_BIG_TYPE),
            new ItemProperty(R.string.thermal_camera_window_reflection, ItemType.SINGLE_EDIT_TEXT_BIG_TYPE),
            new ItemProperty(R.string.thermal_camera_window_reflected_temperature, ItemType.SINGLE_EDIT_TEXT_BIG_TYPE)
    };

    /**
     * Built in initView and read by onUpdateDefaultSetting at row minus 1, so each needs an entry
     * for every edit row.
     */
    private String[] rangeStrings;
    private String[] unitStrings;

    /**
     * Bounds for edit rows, read at id - 1; e.g. the atmosphere temperature row (3) uses index 2,
     * giving -50 to 327.67. For rows 6 and 7 the upper bound is further reduced by the other row's
     * current value.
     */
    private final static float[] MIN_VALUE = {50.0f, 50.0f, -50.0f, -50.0f, -50.0f, 50.0f, 0.0f, -50.0f};
    private final static float[] MAX_VALUE = {100.0f, 100.0f, 327.67f, 327.67f, 327.67f, 100.0f, 100.0f, 327.67f};
    //endregion

    //region Life-cycle
    public ThermalExternalParameterListWidget(Context context) {
        this(context, null);
    }

    public ThermalExternalParameterListWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalExternalParameterListWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        formatter = new DecimalFormat("0.00");
        profile = SettingsDefinitions.ThermalCustomExternalSceneSettingsProfile.PROFILE_1;
    }
    //endregion

    //region Keyboard action
    @Override
    public boolean handleKeyboardAction(View view, int id, int actionId, KeyEvent keyEvent) {
        // Only the Done action on an EditText commits; every other action is still consumed,
        // because the method returns true.
        if ((view instanceof EditText) && actionId == EditorInfo.IME_ACTION_DONE) {
            EditText editText = (EditText) view;
            String value = editText.getText().toString();
            // Valid input is rewritten in display form, e.g. "12.5" becomes "12.50"; invalid text
            // is left as typed for sendValue to replace. The display rounds through DecimalFormat
            // while sendValue truncates, so the shown and sent second decimal can differ.
            if (isValueValid(value, id)) {
                float floatValue = 0.f;
                try {
                    floatValue = Float.valueOf(value);
                } catch (Exception e) {
                }
                editText.setText(formatter.format(floatValue));
            }
            // Called for invalid input too, because sendValue handles that case by restoring the
            // row from the stored camera value.
            sendValue(value, id);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard once the value is committed.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return true;
    }
    //endregion

    //region Base method
    protected void initAdapter() {
        // Builds one disabled ListItem per property, then fills in the defaults;
        // onUpdateDefaultSetting reads the items by index, so it must run after they are added and
        // before the adapter is attached.
        adapter = new ExpandableAdapter(this);
        adapter.setClickListener(this);
        adapter.setSelectedListener(this);
        // propertyOfSettingItems is assigned in initView just before this call; if it is null or
        // empty, no rows are built and no adapter is attached.
        if (propertyOfSettingItems != null && propertyOfSettingItems.length > 0) {
            for (int i = 0; i < propertyOfSettingItems.length; i++) {
                ListItem listItem = new ListItem();
                listItem.setTitle(getResources().getString(propertyOfSettingItems[i].titleResId));
                listItem.type = propertyOfSettingItems[i].type;
                listItem.setEnabled(false);
                adapter.addItem(listItem);
            }

            onUpdateDefaultSetting();
            contentList.setAdapter(adapter);
        }
    }

    @Override
    public void initKey() {
        // keyIndex must be set before the keys are created, because every CameraKey.create call
        // reads it.
        useThermalKeyIndex();
        profileKey = CameraKey.create(CameraKey.THERMAL_CUSTOM_EXTERNAL_SCENE_SETTINGS_PROFILE, keyIndex);
        sceneEmissivityKey = CameraKey.create(CameraKey.THERMAL_SCENE_EMISSIVITY, keyIndex);
        atmosphereTransmissionCoefficientKey = CameraKey.create(CameraKey.THERMAL_ATMOSPHERIC_TRANSMISSION_COEFFICIENT, keyIndex);
        atmosphereTemperatureKey = CameraKey.create(CameraKey.THERMAL_ATMOSPHERIC_TEMPERATURE, keyIndex);
        backgroundTemperatureKey = CameraKey.create(CameraKey.THERMAL_BACKGROUND_TEMPERATURE, keyIndex);
        windowTransmissionCoefficientKey = CameraKey.create(CameraKey.THERMAL_WINDOW_TRANSMISSION_COEFFICIENT, keyIndex);
        windowTemperatureKey = CameraKey.create(CameraKey.THERMAL_WINDOW_TEMPERATURE, keyIndex);
        windowReflectionKey = CameraKey.create(CameraKey.THERMAL_WINDOW_REFLECTION, keyIndex);
        windowReflectedTemperatureKey = CameraKey.create(CameraKey.THERMAL_WINDOW_REFLECTED_TEMPERATURE, keyIndex);

        // Registers each key with the base class; values for these keys come back through
        // transformValue and updateWidget.
        addDependentKey(profileKey);
        addDependentKey(sceneEmissivityKey);
        addDependentKey(atmosphereTransmissionCoefficientKey);
        addDependentKey(atmosphereTemperatureKey);
        addDependentKey(backgroundTemperatureKey);
        addDependentKey(windowTransmissionCoefficientKey);
        addDependentKey(windowTemperatureKey);
        addDependentKey(windowReflectionKey);
        addDependentKey(windowReflectedTemperatureKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        // Range hints for rows 1 to 8 in row order; the two window rows show their upper limit as
        // 100 minus the other parameter's name, matching the shared limit enforced in
        // isValueValid.
        rangeStrings = new String[]{
                "50~100",
                "50~100",
                "-50~327.67",
                "-50~327.67",
                "-50~327.67",
                "50~(100-" + getResources().getString(R.string.thermal_camera_window_transmission_coefficient) + ")",
                "0~(100-" + getResources().getString(R.string.thermal_camera_window_reflection) + ")",
                "-50~327.67"
        };

        unitStrings = new String[]{
                "%",
                "%",
                "℃",
                "℃",
                "℃",
                "%",
                "%",
                "℃"
        };
        // Must be assigned before initAdapter, which builds nothing while this field is null.
        propertyOfSettingItems = SETTING_ITEM_PROPERTY;
        initAdapter();
    }

    @Override
    public void onEditTextFocus(EditText editText, int id) {
        // Commits the typed value when the field loses focus, so a value is sent even without
        // pressing Done.
        if (!editText.hasFocus()) {
            String value = editText.getText().toString();
            sendValue(value, id);
        }
    }

    protected void onUpdateDefaultSetting() {
        // Row 0 gets the three profile segments C1 to C3. Each later row i gets rangeStrings[i -
        // 1] and unitStrings[i - 1], e.g. row 3 shows "-50~327.67" and "℃".
        ListItem listItem = adapter.getItem(0);
        listItem.setValues(new String[]{"C1", "C2", "C3"});
        listItem.setEnabled(false);
        for (int i = 1; i < adapter.getItemCount(); i++) {
            listItem = adapter.getItem(i);
            listItem.setRange(rangeStrings[i - 1]);
            listItem.setUnit(unitStrings[i - 1]);
        }
    }

    protected void setValueToCamera(final DJIKey key, float value) {
        KeyManager keyManager = KeyManager.getInstance();
        // With no KeyManager nothing is sent, and the row keeps the typed text.
        if (keyManager == null) {
            return;
        }

        keyManager.setValue(key, value, new SetCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "setIsothermValueToCamera successful");
            }

            @Override
            public void onFailure(DJIError djiError) {
                DJILog.e(TAG, "setIsothermValueToCamera failed " + djiError.getDescription());
                // Redraws the row from the stored camera value, replacing the text the user
                // entered.
                updateWidget(key);
            }
        });
    }

    @Override
    public void updateTitle(TextView textView) {
        super.updateTitle(textView);
        if (textView != null) {
            textView.setText(R.string.thermal_camera_external_parameter);
        }
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        super.updateWidget(djiKey);
        // Maps the key to its row and stored value. The profile key only moves the segment
        // selection, and keys that match nothing return without changes.
        int id = -1;
        float value = 0.f;
        if (djiKey.equals(sceneEmissivityKey)) {
            id = INDEX_SCENE_EMISSIVITY;
            value = sceneEmissivityValue;
        } else if (djiKey.equals(atmosphereTransmissionCoefficientKey)) {
            id = INDEX_ATMOSPHERE_TRANSMISSION_COEFFICIENT;
            value = atmosphereTransmissionCoefficientValue;
        } else if (djiKey.equals(atmosphereTemperatureKey)) {
            id = INDEX_ATMOSPHERE_TEMPERATURE;
            value = atmosphereTemperatureValue;
        } else if (djiKey.equals(backgroundTemperatureKey)) {
            id = INDEX_BACKGROUND_TEMPERATURE;
            value = backgroundTemperatureValue;
        } else if (djiKey.equals(windowTransmissionCoefficientKey)) {
            id = INDEX_WINDOW_TRANSMISSION_COEFFICIENT;
            value = windowTransmissionCoefficientValue;
        } else if (djiKey.equals(windowTemperatureKey)) {
            id = INDEX_WINDOW_TEMPERATURE;
            value = windowTemperatureValue;
        } else if (djiKey.equals(windowReflectionKey)) {
            id = INDEX_WINDOW_REFLECTION;
            value = windowReflectionValue;
        } else if (djiKey.equals(windowReflectedTemperatureKey)) {
            id = INDEX_REFLECTED_TEMPERATURE;
            value = windowReflectedTemperatureValue;
        } else {
            if (djiKey.equals(profileKey)) {
                ListItem listItem = adapter.getItem(INDEX_PROFILE);
                listItem.setSelectedIndex(profile.value());
                adapter.notifyItemChanged(INDEX_PROFILE);
            }
            return;
        }

        // Shared by every numeric key; profile updates never reach here.
        updateExternalParameter(value, id);

    }

    @Override
    public void transformValue(Object o, DJIKey key) {
        // Null values or keys are ignored. The casts expect a profile enum or a Float for the
        // matching key, so a value of another type throws ClassCastException.
        if (o != null && key != null) {
            DJILog.d("transformValue " + key.toString() + " " + o);
            if (key.equals(profileKey)) {
                profile = (SettingsDefinitions.ThermalCustomExternalSceneSettingsProfile) o;
            } else if (key.equals(sceneEmissivityKey)) {
                sceneEmissivityValue = (float) o;
            } else if (key.equals(atmosphereTransmissionCoefficientKey)) {
                atmosphereTransmissionCoefficientValue = (float) o;
            } else if (key.equals(atmosphereTemperatureKey)) {
                atmosphereTemperatureValue = (float) o;
            } else if (key.equals(backgroundTemperatureKey)) {
                backgroundTemperatureValue = (float) o;
            } else if (key.equals(windowTransmissionCoefficientKey)) {
                windowTransmissionCoefficientValue = (float) o;
            } else if (key.equals(windowTemperatureKey)) {
                windowTemperatureValue = (float) o;
            } else if (key.equals(windowReflectionKey)) {
                windowReflectionValue = (float) o;
            } else if (key.equals(windowReflectedTemperatureKey)) {
                windowReflectedTemperatureValue = (float) o;
            }
        }
    }
    //endregion

    //region logic
    protected void updateExternalParameter(float value, int id) {
        ListItem listItem = adapter.getItem(id);
        listItem.setValueText(formatter.format(value));
        // Skips the notification while the list is computing its layout, because RecyclerView
        // throws IllegalStateException if it is notified during layout; the new text is then
        // picked up on the next bind.
        if (!contentList.isComputingLayout()) {
            adapter.notifyItemChanged(id);
        }
    }

    private boolean isValueValid(String value, int id) {
        // Empty or unparsable text is invalid and never reaches the camera.
        if (value.isEmpty()) {
            return false;
        } else {
            try {
                float realValue = Float.valueOf(value);
                // window transmission coefficient and window reflection share the upper limit of 100
                float addValue = 0;
                // Example: with window reflection at 30, the transmission coefficient's upper
                // bound is 100 - 30 = 70, so 75 is rejected and 70 is accepted.
                if (id == INDEX_WINDOW_TRANSMISSION_COEFFICIENT) {
                    addValue = windowReflectionValue;
                } else if (id == INDEX_WINDOW_REFLECTION) {
                    addValue = windowTransmissionCoefficientValue;
                }

                // Both ends are inclusive, so exactly 50 or 327.67 passes.
                if (realValue < MIN_VALUE[id - 1] || realValue > MAX_VALUE[id - 1] - addValue) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    private void sendValue(String value, int id) {
        DJIKey key = null;
        float floatValue = 0.f;
        // For invalid text, the row's key is resolved only so that updateWidget can redraw the
        // last camera value over it; nothing is sent.
        if (!isValueValid(value, id)) {
            switch (id) {
                case INDEX_SCENE_EMISSIVITY:
                    key = sceneEmissivityKey;
                    break;
                case INDEX_ATMOSPHERE_TRANSMISSION_COEFFICIENT:
                    key = atmosphereTransmissionCoefficientKey;
                    break;
                case INDEX_ATMOSPHERE_TEMPERATURE:
                    key = atmosphereTemperatureKey;
                    break;
                case INDEX_BACKGROUND_TEMPERATURE:
                    key = backgroundTemperatureKey;
                    break;
                case INDEX_WINDOW_TRANSMISSION_COEFFICIENT:
                    key = windowTransmissionCoefficientKey;
                    break;
                case INDEX_WINDOW_TEMPERATURE:
                    key = windowTemperatureKey;
                    break;
                case INDEX_WINDOW_REFLECTION:
                    key = windowReflectionKey;
                    break;
                case INDEX_REFLECTED_TEMPERATURE:
                    key = windowReflectedTemperatureKey;
                    break;
                default:
                    return;
            }
            updateWidget(key);
            return;
        }

        try {
            floatValue = Float.valueOf(value);
        } catch (Exception e) {
        }
        // truncate to two decimal places
        floatValue = (int) (floatValue * 100) / (float) 100;

        switch (id) {
            case INDEX_SCENE_EMISSIVITY:
                key = sceneEmissivityKey;
                break;
            case INDEX_ATMOSPHERE_TRANSMISSION_COEFFICIENT:
                key = atmosphereTransmissionCoefficientKey;
                break;
            case INDEX_ATMOSPHERE_TEMPERATURE:
                key = atmosphereTemperatureKey;
                break;
            case INDEX_BACKGROUND_TEMPERATURE:
                key = backgroundTemperatureKey;
                break;
            case INDEX_WINDOW_TRANSMISSION_COEFFICIENT:
                key = windowTransmissionCoefficientKey;
                break;
            case INDEX_WINDOW_TEMPERATURE:
                key = windowTemperatureKey;
                break;
            case INDEX_WINDOW_REFLECTION:
                key = windowReflectionKey;
                break;
            case INDEX_REFLECTED_TEMPERATURE:
                key = windowReflectedTemperatureKey;
                break;
            default:
                return;
        }
        // On failure the callback in setValueToCamera restores the row.
        setValueToCamera(key, floatValue);
    }

    protected void updateProfile(final SettingsDefinitions.ThermalCustomExternalSceneSettingsProfile profile) {
        KeyManager keyManager = KeyManager.getInstance();
        if (keyManager == null) {
            return;
        }

        // The previous profile is captured before the write so that a failure can restore the
        // segment; this.profile itself changes only when the camera reports through
        // transformValue.
        final SettingsDefinitions.ThermalCustomExternalSceneSettingsProfile prevProfile = this.profile;
        keyManager.setValue(profileKey, profile, new SetCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "setProfile successful");
            }

            @Override
            public void onFailure(DJIError djiError) {
                DJILog.e(TAG, "setProfile failed " + djiError.getDescription());
                ListItem listItem = adapter.getItem(INDEX_PROFILE);
                listItem.setSelectedIndex(prevProfile.value());
                adapter.notifyItemChanged(INDEX_PROFILE);
            }
        });

    }

    @Override
    public void updateSelectedItem(ListItem listItem, View view) {
        // EditText views are revalidated live, turning the text red when it is out of range. A
        // SegmentedView sends the profile matching the selected segment index.
        int id = adapter.indexOf(listItem);
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            boolean isValid = isValueValid(editText.getText().toString(), id);
            editText.setTextColor(isValid ? Color.WHITE : Color.RED);
        } else if (view instanceof SegmentedView) {
            SegmentedView segmentedView = (SegmentedView) view;
            updateProfile(SettingsDefinitions.ThermalCustomExternalSceneSettingsProfile.find(segmentedView.getSelectedIndex()));
        }
    }
    //endregion
}

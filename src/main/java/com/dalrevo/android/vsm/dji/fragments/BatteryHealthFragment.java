/*
 * Shows a telemetry text for each battery and lets the user edit the low and critical battery
 * warning thresholds and the smart return-to-home setting. While resumed, it listens to DJI
 * cell-voltage keys through one key group per battery, and to vehicle battery and failsafe
 * broadcasts. Each update rebuilds the whole text from the vehicle model, and when batteries are
 * listed it then refreshes the threshold controls on the UI thread. Cell voltages arrive
 * separately and are cached by battery index, then merged into the text. Changes the user makes on
 * the seek bars and checkbox are sent to the main service's failsafe controller.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.variables.Battery;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroupIndexed;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.drone.FailsafeController;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

import dji.keysdk.BatteryKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class BatteryHealthFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> implements DjiSdkKeyGroupIndexed.Listener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    private static final int SMART_RTH_CHECK_TIMEOUT = 1000;

    private TextView infoText;

    private TextView criticalBatteryTextView;
    private SeekBar criticalBatterySeekBar;

    private TextView lowBatteryTextView;
    private SeekBar lowBatterySeekBar;

    private CheckBox smartReturnToHomeCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_health, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        infoText = view.findViewById(R.id.battery_health_info_text);

        criticalBatteryTextView = view.findViewById(R.id.critical_battery_warning_text);
        criticalBatterySeekBar = view.findViewById(R.id.critical_battery_warning_seek_bar);
        criticalBatterySeekBar.setOnSeekBarChangeListener(this);

        lowBatteryTextView = view.findViewById(R.id.low_battery_warning_text);
        lowBatterySeekBar = view.findViewById(R.id.low_battery_warning_seek_bar);
        lowBatterySeekBar.setOnSeekBarChangeListener(this);

        smartReturnToHomeCheckBox = view.findViewById(R.id.smart_return_to_home_check_box);
        smartReturnToHomeCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        onDroneConnectionChanged();
        getBroadcastManager().registerReceiver(eventReceiver, EVENT_FILTER);
    }

    @Override
    public void onPause() {
        tearDownKeyListeners();
        getBroadcastManager().unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onDroneConnectionChanged() {
        updateBattTelem();
        updateSmartRTHCheckbox();
        setUpKeyListeners();
    }

    /**
     * The text is built on the calling thread and applied later through infoText.post. The
     * warning-level controls are refreshed only in that posted path, so they are not updated when
     * there is no model or when the model lists no batteries.
     */
    private void updateBattTelem() {

        VehicleModel vehicleModel = getVehicleModel();
        if (vehicleModel == null) {
            infoText.setText("");
            return;
        }

        if (vehicleModel.batteries.getCount() == 0) {
            infoText.setText("");
        } else {
            final StringBuilder sb = new StringBuilder();
            String fmt1, fmt2;

            for (int i = 0; i < vehicleModel.batteries.getCount(); i++) {
                Battery b = vehicleModel.batteries.get(i);

                // A slot whose battery is missing is still listed, so the battery numbers in the
                // text always match the slot indexes plus one.
                if (b.exists) {
                    // The Battery Life line appears only when lifetimeRemainingPercent is above 0.
                    // Example: battery index 0 at 87% with cells 3812 and 3905 starts with
                    // "Battery #1 87%", and its voltage line ends in "(3.8v 3.9v)".
                    if (b.lifetimeRemainingPercent > 0) {
                        fmt1 = "Battery #%d %2d%%%nVoltage: %2.1fv %s%nTemperature: %1.0f°C%n" +
                                "Remaining Power: %dmAh%nTotal Capacity: %dmAh%n" +
                                "Battery Life: %d%%%nTimes Charged: %d";
                        fmt2 = String.format(Locale.US, fmt1,
                                i + 1,
                                b.remainPowerPercent,
                                Battery.getCurrentVoltageInVolts(b),
                                generateVoltages(i),
                                b.temperature,
                                b.remainEnergy,
                                b.fullChargeEnergy,
                                b.lifetimeRemainingPercent,
                                b.numberOfDischarge);
                    } else {
                        fmt1 = "Battery #%d %2d%%%nVoltage: %2.1fv %s%nTemperature: %1.0f°C%n" +
                                "Remaining Power: %dmAh%nTotal Capacity: %dmAh%n" +
                                "Times Charged: %d";
                        fmt2 = String.format(Locale.US, fmt1,
                                i + 1,
                                b.remainPowerPercent,
                                Battery.getCurrentVoltageInVolts(b),
                                generateVoltages(i),
                                b.temperature,
                                b.remainEnergy,
                                b.fullChargeEnergy,
                                b.numberOfDischarge);
                    }
                } else {
                    fmt1 = "Battery #%d disconnected";
                    fmt2 = String.format(Locale.US, fmt1, i + 1);
                }

                sb.append(fmt2);

                // Puts a blank line between batteries but not after the last one.
                if (i < vehicleModel.batteries.getCount() - 1) {
                    sb.append(String.format("%n%n"));
                }
            }

            infoText.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable can run after the fragment has been detached, and
                    // getString inside updateWarningLevels needs an attached fragment.
                    if(!isAdded()) {
                        Timber.e("BatteryHealthFragment - updateWarningLevels fragment is not attached");
                        return;
                    }
                    infoText.setText(sb);
                    updateWarningLevels();
                }
            });
        }
    }

    private void updateSmartRTHCheckbox() {

        // Sets the checkbox from the model on the UI thread. If the checked state changes, this
        // fires onCheckedChanged, which passes the model's own value back to the controller.
        requireActivity().runOnUiThread(() -> {
            VehicleModel vehicleModel = getVehicleModel();
            if (vehicleModel != null) {
                smartReturnToHomeCheckBox.setChecked(vehicleModel.failsafe.smartRth);
            }
        });
    }

    /**
     * All four threshold controls are hidden when there is no model, and also when either level
     * reads 0.
     */
    private void updateWarningLevels() {

        VehicleModel vehicleModel = getVehicleModel();
        if (vehicleModel == null) {
            criticalBatteryTextView.setVisibility(View.GONE);
            criticalBatterySeekBar.setVisibility(View.GONE);
            lowBatteryTextView.setVisibility(View.GONE);
            lowBatterySeekBar.setVisibility(View.GONE);
            return;
        }

        int criticalWarningLevel = vehicleModel.failsafe.criticalBatPowerPercent;
        int lowWarningLevel = vehicleModel.failsafe.lowBatPowerPercent;

        if (lowWarningLevel == 0 || criticalWarningLevel == 0) {
            criticalBatteryTextView.setVisibility(View.GONE);
            criticalBatterySeekBar.setVisibility(View.GONE);
            lowBatteryTextView.setVisibility(View.GONE);
            lowBatterySeekBar.setVisibility(View.GONE);

        } else {
            criticalBatteryTextView.setVisibility(View.VISIBLE);
            criticalBatterySeekBar.setVisibility(View.VISIBLE);
            lowBatteryTextView.setVisibility(View.VISIBLE);
            lowBatterySeekBar.setVisibility(View.VISIBLE);
            // seek bar progress is offset from the minimum threshold (10% critical, 15% low)
            criticalBatteryTextView.setText(getString(R.string.dji_shared_pref_battery_critical_warning_title, criticalWarningLevel + "%"));
            // The maximum is set before the progress because SeekBar clamps progress to its
            // current maximum. Capping the critical bar at low - 15 limits the critical threshold
            // to low - 5. Example: with low 30 and critical 20, max is 15 and progress is 10, and
            // the top position maps back to 15 + 10 = 25.
            criticalBatterySeekBar.setMax(lowWarningLevel - 15); // max value - 15
            criticalBatterySeekBar.setProgress(criticalWarningLevel - 10);

            lowBatteryTextView.setText(getString(R.string.dji_shared_pref_battery_low_warning_title, lowWarningLevel + "%"));
            // The low bar's maximum is not changed here. Example: low 30 gives progress 15.
            lowBatterySeekBar.setProgress(lowWarningLevel - 15);
        }
    }

    private void setUpKeyListeners() {
        // Old groups are torn down first so that a change in battery count or a reconnect does not
        // leave stale listeners behind.
        tearDownKeyListeners();

        VehicleModel vehicleModel = getVehicleModel();
        if (vehicleModel == null) {
            return;
        }

        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (keyManager == null) {
            return;
        }

        int numberOfBatteries = vehicleModel.batteries.getCount();
        if (numberOfBatteries < 1) return;
        // The cell-voltage cache is recreated with one empty row per battery. Voltages cached
        // earlier are dropped and come back with the next key update.
        this.batCellVoltages = new int[numberOfBatteries][];
        this.batteryKeyGroups = new ArrayList<>(numberOfBatteries);

        for (int i = 0; i < numberOfBatteries; i++) {
            // Each group binds the shared key list to its own battery index through
            // BatteryKey.create. That index is passed back as batteryIdx in onValueChange.
            DjiSdkKeyGroupIndexed djiSdkKeyGroup = new DjiSdkKeyGroupIndexed(i, KEYS_INDEXED, EXPECTED_TYPES_INDEXED, this) {
                @Override
                public DJIKey create(String key, int battery_index) {
                    return BatteryKey.create(key, battery_index);
                }
            };
            batteryKeyGroups.add(djiSdkKeyGroup);

            Timber.i(DjiSdkKeyGroupIndexed.defaultLogMsg(i, KEYS_INDEXED));

            djiSdkKeyGroup.setUpKeyListeners(keyManager);
        }
    }

    /**
     * Null until the first successful set-up. Groups stay in the list after teardown until the
     * next set-up replaces the list.
     */
    private List<DjiSdkKeyGroupIndexed> batteryKeyGroups;

    private void tearDownKeyListeners() {

        if (this.batteryKeyGroups != null){
            for(DjiSdkKeyGroupIndexed djiSdkKeyGroup : batteryKeyGroups) {
                djiSdkKeyGroup.tearDownKeyListeners();
            }
        }
    }

    private static final String[] KEYS_INDEXED = {
            BatteryKey.CELL_VOLTAGES
    };

    /**
     * Lines up with KEYS_INDEXED position by position. onValueChange casts CELL_VOLTAGES values to
     * Integer[] to match.
     */
    private static final Class<?>[] EXPECTED_TYPES_INDEXED = {
            Integer[].class
    };

    /**
     * One row per battery index, holding that battery's cell values. generateVoltages divides by
     * 1000 before printing "v", so the stored values are in thousandths of a volt.
     */
    private int[][] batCellVoltages = null;

    @Override
    public void onValueChange(String key, int batteryIdx, Object newValue) {

        // DJI key names are not compile-time constants, so no switch.
        if (BatteryKey.CELL_VOLTAGES.equals(key)) {
                // Updates that arrive before setUpKeyListeners has allocated the cache are
                // dropped.
                if (this.batCellVoltages == null) return;
                Integer[] data = (Integer[]) newValue;
                // An empty array leaves the previously cached row unchanged. A row is reused when
                // its length matches and replaced when the number of cells differs.
                if (data.length > 0) {
                    if (this.batCellVoltages[batteryIdx] == null) {
                        this.batCellVoltages[batteryIdx] = new int[data.length];
                    } else if (this.batCellVoltages[batteryIdx].length != data.length) {
                        this.batCellVoltages[batteryIdx] = new int[data.length];
                    }

                    for (int i = 0; i < data.length; i++) {
                        this.batCellVoltages[batteryIdx][i] = data[i];
                    }
                }
                // The text is rebuilt even when the array was empty, so the rest of the telemetry
                // still refreshes.
                updateBattTelem();
        } else {
                AppUtils.unhandledSwitch(key);
        }
    }

    @Override
    public void onFailure(String key, int idx, String errorMsg) {
        // Failures are only logged, and the last cached voltages stay in place.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, idx, errorMsg));
    }

    /**
     * Returns "" when there is no row for this index or the row is empty, so the voltage line then
     * ends with a trailing space. Otherwise it returns the cells in parentheses separated by
     * spaces. Example: 3812 and 3905 give "(3.8v 3.9v)".
     */
    private String generateVoltages(int idx) {
        StringBuilder sb = new StringBuilder("(");
        if (this.batCellVoltages == null || this.batCellVoltages.length < 1
                || idx >= this.batCellVoltages.length
                || this.batCellVoltages[idx] == null
                || this.batCellVoltages[idx].length < 1) {
            return "";
        }
        for (int i = 0; i < this.batCellVoltages[idx].length; i++) {
            sb.append(String.format(Locale.US, "%1.1fv",
                    this.batCellVoltages[idx][i]/1000.0));
            if (i < this.batCellVoltages[idx].length - 1) {
                sb.append(" ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by updateWarningLevels is ignored here, so redrawing the bars never writes
        // the thresholds back to the controller.
        if (!fromUser) return;
        FailsafeController ctrl = appMainService == null ? null : appMainService.getFailsafeController();
        if (ctrl == null) return;

        if (seekBar == criticalBatterySeekBar) {
            // Adds back the offsets used when drawing: critical progress 10 becomes 20%, and low
            // progress 15 becomes 30%.
            ctrl.setCriticalBatteryWarningThreshold(progress + 10);
        } else if (seekBar == lowBatterySeekBar) {
            ctrl.setLowBatteryWarningThreshold(progress + 15);
        } else {
            throw new RuntimeException("Unhandled switch ");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // There is no fromUser check, unlike the seek bars, so any checked-state change from code
        // also reaches the controller.
        FailsafeController ctrl = appMainService == null ? null : appMainService.getFailsafeController();
        if (ctrl == null) return;
        if (buttonView == smartReturnToHomeCheckBox) {
            ctrl.setSmartReturnToHomeEnabled(isChecked);
        } else {
            throw new RuntimeException("Unhandled switch ");
        }
    }

    // region BroadcastReceiver
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive outside the resumed state are dropped, because the views may
            // not be live.
            if (!isResumed()) return;

            String action = intent.getAction();
            if (action == null) return;

            switch (action) {
                case "com.dalrevo.android.model.vehicle.event.BATTERY_VALUE_UPDATED":
                case "com.dalrevo.android.model.vehicle.event.FAILSAFE_VALUE_UPDATED":
                    // Both actions lead to a full text rebuild, and when batteries are listed that
                    // rebuild also refreshes the failsafe threshold controls.
                    updateBattTelem();
                    break;
                default:
                    throw new RuntimeException("Unhandled switch " + action);
            }
        }
    };

    /**
     * Must list exactly the actions handled in onReceive, because any other action that reaches
     * the receiver hits the default branch and throws.
     */
    private static final IntentFilter EVENT_FILTER = new IntentFilter();
    static {
        EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.BATTERY_VALUE_UPDATED");
        EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.FAILSAFE_VALUE_UPDATED");
    }
    // endregion
}

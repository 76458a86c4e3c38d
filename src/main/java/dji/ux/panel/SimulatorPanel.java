/*
 * An Android panel view that lets a user start and stop the flight controller's simulator from a
 * typed latitude, longitude, satellite count and update frequency. While the simulator runs, it
 * shows the reported position, attitude, and motor and flying flags, and it lets the user step the
 * simulated wind on three axes. User input flows from the edit texts through startSimulator into a
 * START_SIMULATOR action. Readings arrive per key: transformValue caches each value in a field,
 * and updateWidget then pushes that field into the views. The switch both issues start and stop
 * actions and is set from the reported active flag, and applyingReportedState keeps the second
 * path from feeding back into the first. Event-bus subscriptions are created on attach and dropped
 * on detach; they toggle the panel's visibility and fill the inputs from a loaded preset.
 */
package dji.ux.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dji.common.bus.UXSDKEventBus;
import dji.common.error.DJIError;
import dji.common.flightcontroller.simulator.InitializationData;
import dji.common.flightcontroller.simulator.SimulatorState;
import dji.common.flightcontroller.simulator.SimulatorWindData;
import dji.common.model.LocationCoordinate2D;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.subscriptions.CompositeSubscription;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.c.a.ia;
import dji.ux.internal.ActionConfirmationView;
import dji.ux.internal.Events;
import dji.ux.internal.MultiplePageDialog;
import dji.ux.internal.SimulatorLoadPresetView;
import dji.ux.internal.SwitchButton;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.utils.EditTextNumberInputFilter;
import dji.ux.utils.SimulatorPresetUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This is a panel widget for simulator, which support following functions:
 * 1. Set latitude, longitude, satellite and frequency.
 * 2. Display coordinates in real world, attitude, and aircraft status.
 * 3. Save or load simulator preset.
 */
public class SimulatorPanel extends FrameLayoutWidget implements View.OnClickListener {

    /**
     * Update rate used when the frequency field is empty, both when starting the simulator and
     * when saving a preset.
     */
    private static final int DEFAULT_FREQUENCY = 20;

    /**
     * Satellite count used when the satellite field is empty at start or save; the input filter
     * itself only admits 1 to 20.
     */
    private static final int DEFAULT_SATELLITE_COUNT = 0;

    /**
     * Read-only value views that replace the edit texts while the simulator runs, plus readouts
     * that are filled from the reported SimulatorState.
     */
    private TextView latitudeTextView;
    private TextView longitudeTextView;
    private TextView worldXTextView;
    private TextView worldYTextView;
    private TextView worldZTextView;
    private TextView pitchTextView;
    private TextView yawTextView;
    private TextView rollTextView;
    private TextView motorsStartedTextView;
    private TextView aircraftFlyingTextView;

    private TextView frequencyTextView;
    private TextView satelliteTextView;
    private TextView simulatorTitleTextView;
    private TextView savePresetTextView;
    private TextView loadPresetTextView;

    /**
     * Inputs shown only in the stopped state; initItemsValue bounds each one with a number input
     * filter.
     */
    private EditText latitudeEditText;
    private EditText longitudeEditText;
    private EditText frequencyEditText;
    private EditText satelliteCountEditText;

    private LinearLayout buttonContainer;
    private LinearLayout windSimulationLinearLayout;

    private RelativeLayout positionRelativeLayout;
    private RelativeLayout attitudeRelativeLayout;
    private RelativeLayout aircraftStatusRelativeLayout;
    private RelativeLayout realWorldPositionContainer;

    /**
     * Action keys passed to KeyManager.performAction by startSimulator and stopSimulator.
     */
    private DJIKey startSimulatorKey;
    private DJIKey stopSimulatorKey;

    /**
     * Value keys that transformValue and updateWidget match with equals to decide which cached
     * field to store and which views to refresh.
     */
    private DJIKey simulatorStateKey;
    private DJIKey simulatorActiveKey;
    private DJIKey satelliteCountKey;
    private DJIKey simulatorWindDataKey;

    private SwitchButton simulatorSwitch;
    /**
     * Holds both event-bus subscriptions; it is unsubscribed on detach and replaced on the next
     * attach.
     */
    private CompositeSubscription subscription;
    /**
     * Built in initViewItems before any reported value is formatted; all coordinate, position and
     * attitude readouts go through it.
     */
    private DecimalFormat df;

    private BaseWidgetAppearances widgetAppearances;
    /**
     * Last values passed to the public section-visibility setters, returned by the matching
     * getters.
     */
    private boolean aircraftStatusSectionVisible;
    private boolean attitudeSectionVisible;
    private boolean positionSectionVisible;

    /**
     * Frequency sent with the last start request, taken from the input or DEFAULT_FREQUENCY.
     */
    private int updateFrequency;
    /**
     * Written both by startSimulator from the input and by transformValue from the reported
     * satellite count, so it holds whichever came last.
     */
    private int satelliteCount = DEFAULT_SATELLITE_COUNT;
    /**
     * Mirrors the last reported IS_SIMULATOR_ACTIVE value and stays false until the first report
     * arrives.
     */
    private boolean simulatorActive = false;
    /**
     * True only while updateWidget applies the reported active flag, so that the switch listener
     * skips handleSwitchChange during that time.
     */
    private boolean applyingReportedState = false;
    /**
     * Last reported simulator state; it is null until the first SIMULATOR_STATE report, and each
     * reader checks for that.
     */
    private SimulatorState simulatorState;
    /**
     * Last reported wind; a failed wind set restores the texts from it, and nothing is restored
     * while it is null.
     */
    private SimulatorWindData simulatorWindData;

    //wind simulation
    private TextView windXTextView;
    private TextView windYTextView;
    private TextView windZTextView;

    /**
     * Bounds applied in setWindSpeedUI after each ±1 step; the range is not symmetric, so the
     * value can rise to 20000 but fall only to -2000.
     */
    private static final int SIMULATION_MAX_WIND_SPEED = 20000;
    private static final int SIMULATION_MIN_WIND_SPEED = -2000;

    /**
     * Axis codes that onClick passes to setWindSpeedUI to pick which wind text view to step.
     */
    private static final int WIND_DIRECTION_X  = 0;
    private static final int WIND_DIRECTION_Y  = 1;
    private static final int WIND_DIRECTION_Z  = 2;

    /**
     * Constructor to create a SimulatorPanel.
     * @param context - the Context of the widget,
     *                which is an interface to global information about an application environment.
     */
    public SimulatorPanel(Context context) {
        // Each constructor funnels into the three-argument form, so all setup happens through the
        // superclass constructor.
        this(context, null, 0);
    }

    /**
     * Constructor to create a SimulatorPanel.
     * @param context - the Context of the widget,
     *                which is an interface to global information about an application environment.
     * @param attrs - the attributes associated with an XML element.
     *                In general this could be null for a widget because the attributes
     *                associated with the element does not provide proper information to construct a widget.
     */
    public SimulatorPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor to create a SimulatorPanel.
     * @param context - the Context of the widget,
     *                which is an interface to global information about an application environment.
     * @param attrs - the attributes associated with an XML element.
     *                In general this could be null for a widget because the attributes
     *                associated with the element does not provide proper information to construct a widget.
     * @param defStyleAttr - An attribute in the current theme that contains a reference to a style resource
     *                      that supplies default values for the view. It can be 0 to not look for defaults.
     */
    public SimulatorPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Init and add subscriptions.
     */
    private void addSubscription()
    {
        // A fresh composite is needed because, in RxJava, a subscription added to an already
        // unsubscribed CompositeSubscription is unsubscribed at once.
        subscription = new CompositeSubscription();
        // Both handlers touch views, so events are observed on the Android main thread.
        subscription.add(UXSDKEventBus.getInstance().register(Events.SimulatorPanelControlEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Events.SimulatorPanelControlEvent>() {
            @Override
            public void call(Events.SimulatorPanelControlEvent evt) {
                // Any state other than VISIBLE, including INVISIBLE, flips to VISIBLE, and VISIBLE
                // flips to GONE.
                setVisibility(getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
            }
        }));

        subscription.add(UXSDKEventBus.getInstance().register(Events.SimulatorLoadPresetEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Events.SimulatorLoadPresetEvent>() {
            @Override
            public void call(Events.SimulatorLoadPresetEvent loadPresetEvent) {
                // Only the input fields are filled; the loaded values take effect when the user
                // next starts the simulator.
                latitudeEditText.setText(String.valueOf(loadPresetEvent.getLatitude()));
                longitudeEditText.setText(String.valueOf(loadPresetEvent.getLongitude()));
                satelliteCountEditText.setText(String.valueOf(loadPresetEvent.getSatelliteCount()));
                frequencyEditText.setText(String.valueOf(loadPresetEvent.getFrequency()));
            }
        }));
    }

    /**
     * Get the simulated location value from latitude and longitude values
     */
    private LocationCoordinate2D getSimulatedLocation() {
        double latitude;
        double longitude;

        // An empty field yields null, which startSimulator treats as invalid input: it shows the
        // stopped state and a toast.
        if (latitudeEditText.getText().toString().isEmpty() ||
                longitudeEditText.getText().toString().isEmpty()) {
            return null;
        }
        latitude = Double.parseDouble(latitudeEditText.getText().toString());
        longitude = Double.parseDouble(longitudeEditText.getText().toString());
        // Text that parses to NaN is also rejected with null, so no location is built from it.
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return null;
        } else {
            return new LocationCoordinate2D(latitude, longitude);
        }
    }

    /**
    * Handle simulator on and off
    */
    private void handleSwitchChange(boolean isOn) {
        // Reached only from the switch listener, and only when the change did not come from a
        // reported active flag.
        if (isOn) {
            startSimulator();
        } else {
            stopSimulator();
        }
    }

    /**
     * Init and set items' value.
     */
    private void initItemsValue()
    {
        simulatorTitleTextView = (TextView) findViewById(R.id.simulator_title);
        positionRelativeLayout = (RelativeLayout)findViewById(R.id.rl_position_container);
        attitudeRelativeLayout = (RelativeLayout)findViewById(R.id.rl_simulator_attitude_container);
        aircraftStatusRelativeLayout = (RelativeLayout)findViewById(R.id.rl_aircraft_state_container);
        simulatorSwitch = (SwitchButton) findViewById(R.id.simulator_switch);

        frequencyEditText = (EditText) findViewById(R.id.edit_text_frequency);
        frequencyTextView = (TextView) findViewById(R.id.val_simulator_frequency);
        latitudeEditText = (EditText) findViewById(R.id.edit_text_simulator_lat);
        longitudeEditText = (EditText) findViewById(R.id.edit_text_simulator_lng);
        latitudeTextView = (TextView) findViewById(R.id.val_simulator_lat);
        longitudeTextView = (TextView) findViewById(R.id.val_simulator_lng);

        satelliteCountEditText = (EditText) findViewById(R.id.edit_text_satellite_count);
        satelliteTextView = (TextView) findViewById(R.id.val_simulator_sat);

        worldXTextView = (TextView) findViewById(R.id.val_simulator_world_X);
        worldYTextView = (TextView) findViewById(R.id.val_simulator_world_Y);
        worldZTextView = (TextView) findViewById(R.id.val_simulator_world_Z);

        motorsStartedTextView = (TextView) findViewById(R.id.val_simulator_motors);
        aircraftFlyingTextView = (TextView) findViewById(R.id.val_simulator_aircraft_flying);
        pitchTextView = (TextView) findViewById(R.id.val_simulator_aircraft_pitch);
        yawTextView = (TextView) findViewById(R.id.val_simulator_aircraft_yaw);
        rollTextView = (TextView) findViewById(R.id.val_simulator_aircraft_roll);

        buttonContainer = (LinearLayout) findViewById(R.id.button_container);


        // The bounds are handed to the filter as strings: frequency 2 to 150, latitude -90 to 90,
        // longitude -180 to 180, satellites 1 to 20.
        frequencyEditText.setFilters(new InputFilter[]{new EditTextNumberInputFilter("2", "150")});
        latitudeEditText.setFilters(new InputFilter[]{new EditTextNumberInputFilter("-90", "90")});
        longitudeEditText.setFilters(new InputFilter[]{new EditTextNumberInputFilter("-180", "180")});
        satelliteCountEditText.setFilters(new InputFilter[]{new EditTextNumberInputFilter("1", "20")});

        loadPresetTextView = (TextView) findViewById(R.id.tv_load_Preset);
        savePresetTextView = (TextView) findViewById(R.id.tv_save_Preset);

        // Both preset labels and the six wind buttons share this panel's onClick, which dispatches
        // on the view id.
        loadPresetTextView.setOnClickListener(this);
        savePresetTextView.setOnClickListener(this);

        // for wind simulation
        windXTextView = (TextView) findViewById(R.id.textview_wind_x);
        windYTextView = (TextView) findViewById(R.id.textview_wind_y);
        windZTextView = (TextView) findViewById(R.id.textview_wind_z);

        // Each plus or minus button maps, through its id in onClick, to one axis and one step
        // sign.
        ImageView imgPlusBtnX = (ImageView)findViewById(R.id.imageview_btn_plus_x);
        imgPlusBtnX.setOnClickListener(this);

        ImageView imgPlusBtnY = (ImageView)findViewById(R.id.imageview_btn_plus_y);
        imgPlusBtnY.setOnClickListener(this);

        ImageView imgPlusBtnZ = (ImageView)findViewById(R.id.imageview_btn_plus_z);
        imgPlusBtnZ.setOnClickListener(this);

        ImageView imgMinusBtnX = (ImageView)findViewById(R.id.imageview_btn_minus_x);
        imgMinusBtnX.setOnClickListener(this);

        ImageView imgMinusBtnY = (ImageView)findViewById(R.id.imageview_btn_minus_y);
        imgMinusBtnY.setOnClickListener(this);

        ImageView imgMinusBtnZ = (ImageView)findViewById(R.id.imageview_btn_minus_z);
        imgMinusBtnZ.setOnClickListener(this);

        windSimulationLinearLayout = (LinearLayout)findViewById(R.id.rl_simulator_wind_container);
        realWorldPositionContainer = (RelativeLayout)findViewById(R.id.real_world_position_container);

        //The listener for the simulator switch state
        simulatorSwitch.setOnCheckedListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Changes made while applying the reported flag are ignored here; only user-driven
                // changes start or stop the simulator.
                if (!applyingReportedState) {
                    handleSwitchChange(isChecked);
                }
            }
        });
    }

    private void initViewItems() {
        // The separators are fixed so that output always uses '.', whatever the default locale;
        // with "#.######", 22.54230049 formats as "22.5423", at most six fraction digits with
        // trailing zeros dropped.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setGroupingSeparator(',');
        df = new DecimalFormat("#.######", decimalFormatSymbols);
        initItemsValue();
    }

    /**
     * Set the simulator status.
     */
    private void setSimulatorStatus(boolean on) {
        // Used by startSimulator, which switches to started before the action result and reverts
        // on failure or invalid input, and by updateWidget for the reported active flag.
        if (on) {
            updateWidgetToStartedState();
        } else {
             updateWidgetToStoppedState();
        }
    }

    /**
     * Set the view item visibility.
     */
    private void setViewVisibility(View view, boolean isVisible) {
        // A false value maps to GONE rather than INVISIBLE, so a hidden section frees its space in
        // the layout.
        view.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Set wind speed including UI and values.
     * Max value is 20000, min is -2000.
     */
    private void setWindSpeedUI(int direction, boolean isIncrease){
        // Each press moves the chosen axis by exactly one unit in either direction.
        int change = 1;
        if (!isIncrease) {
            change = -1;
        }

        int windSpeed = 0;
        // An unrecognised direction code leaves the X view selected.
        TextView changedTextView = windXTextView;
        switch(direction) {
            case WIND_DIRECTION_X:
                changedTextView = windXTextView;
                break;
            case WIND_DIRECTION_Y:
                changedTextView = windYTextView;
                break;
            case WIND_DIRECTION_Z:
                changedTextView = windZTextView;
                break;
        }
        // The current text must parse as an integer; for example, "19999" with an increase gives
        // 20000.
        windSpeed = Integer.parseInt(changedTextView.getText().toString()) + change;
        // The value is clamped after the step: "20000" plus 1 gives 20001, which is clamped to
        // 20000, and "-2000" minus 1 gives -2001, which is raised to -2000.
        if (windSpeed>SIMULATION_MAX_WIND_SPEED) {
            windSpeed = SIMULATION_MAX_WIND_SPEED;
        } else if (windSpeed<SIMULATION_MIN_WIND_SPEED) {
            windSpeed = SIMULATION_MIN_WIND_SPEED;
        }
        changedTextView.setText(String.valueOf(windSpeed));


        // All three axes are read back from their texts, so every press sends the full wind
        // vector, not just the changed axis.
        SimulatorWindData simulatorWindData = new SimulatorWindData.Builder().windSpeedX(Integer.parseInt(windXTextView.getText().toString()))
                .windSpeedY(Integer.parseInt(windYTextView.getText().toString()))
                .windSpeedZ(Integer.parseInt(windZTextView.getText().toString())).build();
        // The text is already updated locally, and later simulatorWindDataKey reports overwrite it
        // through updateWindValues.
        KeyManager.getInstance().setValue(simulatorWindDataKey, simulatorWindData, new SetCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(DJIError djiError) {
                DJILog.d("FrameLayoutWidget", djiError.toString());
                // The restore is posted to the view's handler so that the text views change on the
                // thread that owns them.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Restore the last wind values reported by the aircraft
                        if (SimulatorPanel.this.simulatorWindData != null) {
                            updateWindValues(SimulatorPanel.this.simulatorWindData);
                        }
                    }
                });

            }
        });

    }

    /**
     * Show preset list dialog.
     */
    private void showPresetListDialog() {
        // The dialog shows the preset list page first and the confirmation page second, in the
        // order they are added.
        SimulatorLoadPresetView loadPresetView = new SimulatorLoadPresetView(getContext());
        ActionConfirmationView actionConfirmationView = new ActionConfirmationView(getContext());
        MultiplePageDialog.Builder dialogBuilder = new MultiplePageDialog.Builder(getContext());

        dialogBuilder.addPage(loadPresetView);
        dialogBuilder.addPage(actionConfirmationView);

        MultiplePageDialog dialog = dialogBuilder.build();
        dialog.show();
    }

    /**
     * Show save simulator preset dialog.
     */
    private void showSavePresetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A bare edit text inside the alert collects the preset's title.
        final EditText edittext = new EditText(getContext());
        builder.setMessage(R.string.simulator_save_preset_message);
        builder.setTitle(R.string.simulator_save_preset);
        builder.setView(edittext);
        builder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String title = edittext.getText().toString();
                // With an empty title, nothing is saved.
                if (title!=null && !title.isEmpty()) {
                    // Latitude and longitude are parsed exactly as typed, while satellite count
                    // and frequency fall back to their defaults when empty.
                    SimulatorPresetUtils.getInstance().savePreset(title, Double.parseDouble(latitudeEditText.getText().toString()), Double.parseDouble(longitudeEditText.getText().toString()),
                            satelliteCountEditText.getText().toString().isEmpty() ? DEFAULT_SATELLITE_COUNT : Integer.parseInt(satelliteCountEditText.getText().toString()),
                            frequencyEditText.getText().toString().isEmpty() ? DEFAULT_FREQUENCY : Integer.parseInt(frequencyEditText.getText().toString()));
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Start Simulator.
     */
    private void startSimulator() {
        InitializationData initializationData;
        // A null location sends control to the else branch, and no action is performed.
        LocationCoordinate2D location = getSimulatedLocation();

        if (location != null) {
            // The UI enters the started state before the action result arrives; the failure
            // callback reverts it.
            setSimulatorStatus(true);

            // The defaults are reapplied on every start, so a cleared field does not keep an
            // earlier value.
            updateFrequency = DEFAULT_FREQUENCY;
            if (frequencyEditText.getText().toString()!=null && !frequencyEditText.getText().toString().isEmpty()){
                updateFrequency = Integer.parseInt(frequencyEditText.getText().toString());
            }

            satelliteCount = DEFAULT_SATELLITE_COUNT;
            if (satelliteCountEditText.getText().toString()!=null && !satelliteCountEditText.getText().toString().isEmpty()){
                satelliteCount = Integer.parseInt(satelliteCountEditText.getText().toString());
            }

            // For example, latitude 22.5, longitude 113.9, an empty frequency and satellites "10"
            // give createInstance(location, 20, 10).
            initializationData = InitializationData.createInstance(location, updateFrequency, satelliteCount);
            // The initialization data is passed as the action argument for START_SIMULATOR.
            KeyManager.getInstance().performAction(startSimulatorKey, new ActionCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(DJIError djiError) {
                    // A failed start returns the switch and fields to the stopped state.
                    setSimulatorStatus(false);
                }
            }, initializationData);
        } else {
            // Invalid coordinates uncheck the switch again and leave the inputs editable.
            setSimulatorStatus(false);
            Toast.makeText(getContext(), getResources().getString(R.string.simulator_input_val_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stop Simulator.
     */
    private void stopSimulator() {
        // Unlike a start, a stop changes the UI only after the action succeeds.
        KeyManager.getInstance().performAction(stopSimulatorKey, new ActionCallback() {
            @Override
            public void onSuccess() {
                updateWidgetToStoppedState();
            }

            @Override
            public void onFailure(DJIError djiError) {

            }
        });
    }

    /**
     * Update widget to running state.
     */
    private void updateWidgetToStartedState() {
        // When the call comes from the reported flag, the listener is suppressed by
        // applyingReportedState; when it comes from a user tap, the switch is already checked.
        simulatorSwitch.setChecked(true);
        buttonContainer.setVisibility(INVISIBLE);

        // The reported location is preferred; before any SimulatorState arrives, the typed
        // coordinates are shown instead.
        if (simulatorState != null) {
            latitudeTextView.setText(df.format(simulatorState.getLocation().getLatitude()));
            longitudeTextView.setText(df.format(simulatorState.getLocation().getLongitude()));
        } else {
            latitudeTextView.setText(latitudeEditText.getText());
            longitudeTextView.setText(longitudeEditText.getText());
        }

        // The frequency readout copies the input text; the satellite readout is not set here, only
        // by satelliteCountKey updates.
        frequencyTextView.setText(frequencyEditText.getText().toString());

        latitudeEditText.setVisibility(INVISIBLE);
        longitudeEditText.setVisibility(INVISIBLE);
        satelliteCountEditText.setVisibility(INVISIBLE);
        frequencyEditText.setVisibility(INVISIBLE);

        frequencyTextView.setVisibility(VISIBLE);
        latitudeTextView.setVisibility(VISIBLE);
        longitudeTextView.setVisibility(VISIBLE);
        satelliteTextView.setVisibility(VISIBLE);

        // The title icon switches to the active drawable, and the stopped state restores the plain
        // one.
        simulatorTitleTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_simulator_panel_active), null, null, null);
        realWorldPositionContainer.setVisibility(VISIBLE);

        windSimulationLinearLayout.setVisibility(VISIBLE);

        // These layouts are shown here whatever the section-visibility flags say; the flags are
        // not changed.
        attitudeRelativeLayout.setVisibility(VISIBLE);
        aircraftStatusRelativeLayout.setVisibility(VISIBLE);
    }

    /**
     * Update widget to stop state.
     */
    private void updateWidgetToStoppedState() {
        // This is the mirror of the started state: the inputs return, and every reported readout
        // is blanked.
        simulatorSwitch.setChecked(false);
        buttonContainer.setVisibility(VISIBLE);

        latitudeEditText.setVisibility(VISIBLE);
        longitudeEditText.setVisibility(VISIBLE);
        satelliteCountEditText.setVisibility(VISIBLE);
        frequencyEditText.setVisibility(VISIBLE);

        frequencyTextView.setVisibility(INVISIBLE);
        latitudeTextView.setVisibility(INVISIBLE);
        longitudeTextView.setVisibility(INVISIBLE);
        satelliteTextView.setVisibility(INVISIBLE);

        // The readouts reset to a placeholder string resource until new SimulatorState reports
        // arrive.
        worldXTextView.setText(getResources().getString(R.string.simulator_null_string));
        worldYTextView.setText(getResources().getString(R.string.simulator_null_string));
        worldZTextView.setText(getResources().getString(R.string.simulator_null_string));

        pitchTextView.setText(getResources().getString(R.string.simulator_null_string));
        yawTextView.setText(getResources().getString(R.string.simulator_null_string));
        rollTextView.setText(getResources().getString(R.string.simulator_null_string));

        motorsStartedTextView.setText(getResources().getString(R.string.simulator_null_string));
        aircraftFlyingTextView.setText(getResources().getString(R.string.simulator_null_string));

        // setWindSpeedUI parses these texts with Integer.parseInt, so this resource must hold an
        // integer.
        windXTextView.setText(getResources().getString(R.string.simulator_zero_string));
        windYTextView.setText(getResources().getString(R.string.simulator_zero_string));
        windZTextView.setText(getResources().getString(R.string.simulator_zero_string));

        simulatorTitleTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_simulator_panel), null, null, null);
        // The real-world position, wind, attitude and status sections are all hidden while the
        // simulator is stopped.
        realWorldPositionContainer.setVisibility(GONE);

        windSimulationLinearLayout.setVisibility(GONE);

        attitudeRelativeLayout.setVisibility(GONE);
        aircraftStatusRelativeLayout.setVisibility(GONE);
    }

    private void updateWidgetValues() {
        // Nothing is updated until the first SimulatorState report has been cached.
        if (null != simulatorState) {
            latitudeTextView.setText(df.format(simulatorState.getLocation().getLatitude()));
            longitudeTextView.setText(df.format(simulatorState.getLocation().getLongitude()));

            worldXTextView.setText(df.format(simulatorState.getPositionX()));
            worldYTextView.setText(df.format(simulatorState.getPositionY()));
            worldZTextView.setText(df.format(simulatorState.getPositionZ()));

            pitchTextView.setText(df.format(simulatorState.getPitch()));
            yawTextView.setText(df.format(simulatorState.getYaw()));
            rollTextView.setText(df.format(simulatorState.getRoll()));
            // The yes/no readouts use string resource ids, which setText resolves.
            motorsStartedTextView.setText((simulatorState.areMotorsOn() ? R.string.app_yes : R.string.app_no));
            aircraftFlyingTextView.setText((simulatorState.isFlying() ? R.string.app_yes : R.string.app_no));
        }
    }

    /**
     * Callers must pass non-null data; updateWidget passes the value just cached by
     * transformValue.
     */
    private void updateWindValues(SimulatorWindData simulatorWindData) {
        windXTextView.setText(String.valueOf(simulatorWindData.getWindSpeedX()));
        windYTextView.setText(String.valueOf(simulatorWindData.getWindSpeedY()));
        windZTextView.setText(String.valueOf(simulatorWindData.getWindSpeedZ()));
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // The appearances object is created on first request and reused afterwards.
        if (widgetAppearances == null) {
            widgetAppearances = new ia();
        }
        return widgetAppearances;
    }

    @Override
    public void initKey() {
        // Each key is registered as a dependent key and kept in a field so that later reports can
        // be matched against it.
        startSimulatorKey = FlightControllerKey.create(FlightControllerKey.START_SIMULATOR);
        addDependentKey(startSimulatorKey);

        stopSimulatorKey = FlightControllerKey.create(FlightControllerKey.STOP_SIMULATOR);
        addDependentKey(stopSimulatorKey);

        simulatorStateKey = FlightControllerKey.create(FlightControllerKey.SIMULATOR_STATE);
        addDependentKey(simulatorStateKey);

        simulatorActiveKey = FlightControllerKey.create(FlightControllerKey.IS_SIMULATOR_ACTIVE);
        addDependentKey(simulatorActiveKey);

        satelliteCountKey = FlightControllerKey.create(FlightControllerKey.SATELLITE_COUNT);
        addDependentKey(satelliteCountKey);

        simulatorWindDataKey = FlightControllerKey.create(FlightControllerKey.SIMULATOR_WIND_DATA);
        addDependentKey(simulatorWindDataKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The superclass setup runs before initViewItems, which looks up the child views by id and
        // builds df.
        super.initView(context, attrs, defStyleAttr);
        initViewItems();
    }

    /**
     * Get whether the aircraft status section is visible or not.
     * @return Whether the aircraft status section is visible or not.
     */
    public boolean isAircraftStatusSectionVisible() {
        return aircraftStatusSectionVisible;
    }

    /**
     * Get whether the attitude status section is visible or not.
     * @return Whether the attitude status section is visible or not.
     */
    public boolean isAttitudeSectionVisible() {
        return attitudeSectionVisible;
    }

    /**
     * Get whether the position status section is visible or not.
     * @return Whether the position status section is visible or not.
     */
    public boolean isPositionSectionVisible() {
        return positionSectionVisible;
    }

    /**
     * Get the simulator status of whether it started or not.
     * @return The simulator status of whether it started or not.
     */
    public boolean isSimulatorActive() {
        // This reflects the aircraft's report, not the switch, which the user may have toggled in
        // the meantime.
        return simulatorActive;
    }

    @Override
    protected void onAttachedToWindow() {
        // In the layout editor, no subscriptions are made, and the method returns before calling
        // the superclass.
        if (isInEditMode()) {
            return;
        }
        // A new subscription set is made on first attach and after each detach.
        if (null == subscription || subscription.isUnsubscribed()) {
            addSubscription();
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        // The view id selects the action; ids not listed here are ignored.
        int id = view.getId();
        if (id == R.id.tv_load_Preset) {
            showPresetListDialog();
        } else if (id == R.id.tv_save_Preset) {
            showSavePresetDialog();
        } else if (id == R.id.imageview_btn_plus_x) {
            setWindSpeedUI(WIND_DIRECTION_X, true);
        } else if (id == R.id.imageview_btn_plus_y) {
            setWindSpeedUI(WIND_DIRECTION_Y, true);
        } else if (id == R.id.imageview_btn_plus_z) {
            setWindSpeedUI(WIND_DIRECTION_Z, true);
        } else if (id == R.id.imageview_btn_minus_x) {
            setWindSpeedUI(WIND_DIRECTION_X, false);
        } else if (id == R.id.imageview_btn_minus_y) {
            setWindSpeedUI(WIND_DIRECTION_Y, false);
        } else if (id == R.id.imageview_btn_minus_z) {
            setWindSpeedUI(WIND_DIRECTION_Z, false);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribing stops both event handlers from touching the views once the panel leaves
        // the window.
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Set the aircraft status section visibility.
     * @param isVisible Whether the aircraft status section is visible or not.
     */
    public void setAircraftStatusSectionVisibility(boolean isVisible) {
        // The flag records only this request; the started and stopped states later change the same
        // layout directly.
        aircraftStatusSectionVisible = isVisible;
        setViewVisibility(aircraftStatusRelativeLayout, isVisible);
    }

    /**
     * Set the attitude status section visibility.
     * @param isVisible Whether the attitude status section is visible or not.
     */
    public void setAttitudeSectionVisibility(boolean isVisible) {
        // The flag records only this request; the started and stopped states later change the same
        // layout directly.
        attitudeSectionVisible = isVisible;
        setViewVisibility(attitudeRelativeLayout, isVisible);
    }

    /**
     * Set the position status section visibility.
     * @param isVisible Whether the position status section is visible or not.
     */
    public void setPositionSectionVisibility(boolean isVisible) {
        // The flag records only this request; the stopped and started states do not change the
        // position layout.
        positionSectionVisible = isVisible;
        setViewVisibility(positionRelativeLayout, isVisible);
    }

    @Override
    public void transformValue(Object object, DJIKey key) {
        // Each key has a fixed value type (SimulatorState, Boolean, Integer, SimulatorWindData),
        // which the casts rely on.
        if (key.equals(simulatorStateKey)) {
            simulatorState = (SimulatorState) object;
        } else if (key.equals(simulatorActiveKey)) {
            simulatorActive = (Boolean) object;
        } else if (key.equals(satelliteCountKey)) {
            satelliteCount = (Integer) object;
        } else if (key.equals(simulatorWindDataKey)) {
            simulatorWindData = (SimulatorWindData) object;
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        // This method reads the field that transformValue stored, so it relies on transformValue
        // having run for the same key first.
        if (key.equals(simulatorStateKey)) {
            updateWidgetValues();
        } else if (key.equals(simulatorActiveKey)) {
            // A change in the active flag reports back through setChecked, without the switch
            // listener starting or stopping the simulator.
            applyingReportedState = true;
            try {
                setSimulatorStatus(simulatorActive);
            } finally {
                applyingReportedState = false;
            }
        } else if (key.equals(satelliteCountKey)) {
            // This shows the reported satellite count, overwriting whatever was typed.
            satelliteTextView.setText(String.valueOf(satelliteCount));
        } else if (key.equals(simulatorWindDataKey)) {
            // Reported wind values replace any locally stepped texts.
            updateWindValues(simulatorWindData);
        }
    }
}

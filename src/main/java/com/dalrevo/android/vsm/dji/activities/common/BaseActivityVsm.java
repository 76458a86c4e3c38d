/*
 * Base activity for the DJI vehicle screens: it turns vehicle broadcast events into toasts, in-app
 * notifications and dialogs, and watches the flight controller's landing-confirmation key through
 * the DJI SDK. onCreate builds the preference objects, takes the shared notification manager from
 * the application and builds the key group. onResume registers the broadcast receiver and the key
 * listeners, and onPause removes them, so events are handled only between those two calls. Upload
 * progress, result and error notifications reuse fixed ids, so a later event replaces or removes
 * an earlier one. Subclasses supply onDroneConnectionChanged, and while the activity is resumed a
 * set notificationFragment gets this activity as its sounding policy.
 */
package com.dalrevo.android.vsm.dji.activities.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.event.VehicleEventKey;
import com.dalrevo.android.shared.app.SafeToasts;
import com.dalrevo.android.shared.app.WithNotificationManagerApplication;
import com.dalrevo.android.shared.ui.notification.ISoundingPolicyProvider;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationFragment;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.vsm.activities.base.WithVsmAppMainServiceActivity;
import com.dalrevo.android.vsm.dialogs.SimulatorWarningDialog;
import com.dalrevo.android.vsm.dji.dialogs.LandingConfirmationDialog;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.dji.utils.ModelUtils;
import com.dalrevo.android.vsm.dji.utils.WithDjiVsmPrefsPropsActivity;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.djishared.R;

import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 * SERVICE is the concrete DJI main service type that the parent activity binds to; this class only
 * adds event, notification and key handling on top of it.
 */
public abstract class BaseActivityVsm<SERVICE extends DjiVsmAppMainService> extends WithVsmAppMainServiceActivity<SERVICE>
        implements WithDjiVsmPrefsPropsActivity, DjiSdkKeyGroup.Listener, ISoundingPolicyProvider {

    /**
     * These ids name notifications in notificationManager; showing again under the same id updates
     * that entry, and remove clears it.
     */
    public static final String NOTIFICATION_MISSION_UPLOAD_PROGRESS = "NOTIFICATION_MISSION_UPLOAD_PROGRESS";
    public static final String NOTIFICATION_MISSION_UPLOAD_RESULT = "NOTIFICATION_MISSION_UPLOAD_RESULT";
    /**
     * This constant is also read as a boolean intent extra name in onControlMode, where it marks
     * that a camera exposure warning should follow the upload result.
     */
    public static final String NOTIFICATION_MISSION_UPLOAD_CAMERA = "NOTIFICATION_MISSION_UPLOAD_CAMERA";
    public static final String NOTIFICATION_MISSION_UPLOAD_RESULT_CAMERA = "NOTIFICATION_MISSION_UPLOAD_RESULT_CAMERA";
    public static final String NOTIFICATION_UPLOAD_ERROR = "NOTIFICATION_UPLOAD_ERROR";
    public static final String NOTIFICATION_TAKEOFF_WITH_SMART_RTK_DISABLED_WARNING = "NOTIFICATION_TAKEOFF_WITH_SMART_RTK_DISABLED_WARNING";
    /**
     * KEYS and EXPECTED_TYPES are parallel arrays: the value for KEYS[i] is expected to be of type
     * EXPECTED_TYPES[i], which is why onValueChange can cast the landing key's value to Boolean.
     */
    private static final String[] KEYS = new String[] { FlightControllerKey.IS_LANDING_CONFIRMATION_NEEDED };
    private static final Class<?>[] EXPECTED_TYPES =
            new Class<?>[] { Boolean.class };

    /** Default uploaded notification timeout */
    private static final int UPLOADED_MISSION_DEFAULT_TIMEOUT = 1000;

    /**
     * Both preference objects are built in onCreate and returned by the
     * WithDjiVsmPrefsPropsActivity getters, so they are null before onCreate runs.
     */
    protected DjiVsmPrefs appPrefs;
    protected MapPrefs mapPrefs;

    /**
     * The receiver only gets actions listed here, so every case in its switch needs a matching
     * addAction line, or that case never runs.
     */
    private static final IntentFilter BASE_EVENT_FILTER = new IntentFilter();

    static {
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.HOME_POSITION_UPDATED");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.TAKEOFF_POSITION_UPDATED");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.MISSION_RECEIVED");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.vsm.utils.action.EVENT_IMPORTANT_MSG");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_UPDATED");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_ON");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.MISSION_UPLOAD_PROGRESS");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.UPLOAD_NOT_ENOUGH_GPS");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.UPLOAD_BAD_HOME");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.UPLOAD_UNKNOWN_ELEVATION");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.UPLOAD_IN_AIR_UNKNOWN_TAKEOFF_POSITION");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.MISSION_UPLOAD_TO_SKYHUB_PROGRESS");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.MOTOR_TURNED_ON");
        BASE_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.UPLOAD_CANT_RESTART_SIMULATOR");
    }

    /**
     * Dispatches each vehicle event by its action string; any action without a case falls through
     * the switch and is ignored.
     */
    private final BroadcastReceiver baseEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            String action = intent.getAction();

            // An intent with no action cannot be matched, and switching on a null String would
            // throw, so it is dropped here.
            if (action == null) {
                return;
            }

            switch (action) {
            case "com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE":
                onDroneConnectionChanged();
                break;
            case "com.dalrevo.android.model.vehicle.event.MOTOR_TURNED_ON": {
                VehicleModel vehicleModel = getVehicleModel();

                // The Smart RTH warning needs a known vehicle model whose failsafe.smartRth is
                // false; with no model yet, nothing is shown.
                if (vehicleModel != null && !vehicleModel.failsafe.smartRth) {
                    showTakeoffWarning();
                }
                break;
            }
            case "com.dalrevo.android.model.vehicle.event.CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED":
                onControlMode(intent);
                break;
            case "com.dalrevo.android.model.vehicle.event.HOME_POSITION_UPDATED":
                SafeToasts.showToast(BaseActivityVsm.this, getString(R.string.dji_shared_sys_msg_home_position_updated), Toast.LENGTH_LONG);
                break;
            case "com.dalrevo.android.model.vehicle.event.TAKEOFF_POSITION_UPDATED":
                // The takeoff-position toast appears only in debug builds; in release builds this
                // event does nothing.
                if (AppUtils.debug) {
                    SafeToasts.showToast(BaseActivityVsm.this,
                            "Debug:\nSend takeoff position to UgCS \n" + " "
                                    + intent.getStringExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE"),
                            Toast.LENGTH_LONG);
                }
                break;
            case "com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_UPDATED":
                // Passing true also announces simulator off, unlike onServiceConnectionChanged,
                // which only announces it on.
                checkSimulator(true);
                break;
            case "com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_ON":
                showSimulatorOnDialog();
                break;
            case "com.dalrevo.android.model.vehicle.event.MISSION_UPLOAD_PROGRESS": {
                VehicleEventKey.MissionUploadProgress mup = VehicleEventKey.MissionUploadProgress.fromIntent(intent);
                // Progress is a fraction of the current phase; the header shows it times 100, so
                // 0.42 is shown as 42.
                float percent = mup.getPhaseProgress();
                String phaseName = mup.getPhaseName();
                NotificationDesc.Builder dscBuilder = new NotificationDesc.Builder()
                        .withType(NotificationType.INFO)
                        .withHeader(getString(R.string.dji_shared_sys_msg_mission_upload_progress, phaseName, percent*100))
                        .withClosable(false);
                // Only values in (0, 1] are shown. At exactly 1 the notice closes after
                // UPLOADED_MISSION_DEFAULT_TIMEOUT, and at 0.5 it uses closeAfter10Seconds. At 0,
                // below 0 or above 1 the value is logged and the notice removed.
                if (percent > 0f && percent <= 1f) {
                    if (percent == 1f) {
                        dscBuilder.closeAfter(UPLOADED_MISSION_DEFAULT_TIMEOUT);
                    }
                    else {
                        dscBuilder.closeAfter10Seconds();
                    }
                    notificationManager.showOrUpdate(NOTIFICATION_MISSION_UPLOAD_PROGRESS, dscBuilder.build());
                } else {
                    Timber.w("Unexpected progress value: %f", percent);
                    notificationManager.remove(NOTIFICATION_MISSION_UPLOAD_PROGRESS);
                }
            } break;
            case "com.dalrevo.android.model.vehicle.event.MISSION_UPLOAD_TO_SKYHUB_PROGRESS": {
                // A missing extra reads as 0f; this case accepts 0, unlike the case above, so it
                // shows 0 percent.
                float percent = intent.getFloatExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGE", 0f);
                if (percent >= 0f && percent <= 1f) {
                    // Both upload-progress kinds share NOTIFICATION_MISSION_UPLOAD_PROGRESS, so
                    // whichever arrives last replaces the other.
                    notificationManager.showOrUpdate(NOTIFICATION_MISSION_UPLOAD_PROGRESS, new NotificationDesc.Builder()
                            .withType(NotificationType.INFO)
                            .withHeader(getString(R.string.dji_shared_sys_msg_mission_upload_to_skyhub_progress, percent * 100))
                            .closeAfter10Seconds()
                            .withClosable(false)
                            .build());
                } else {
                    notificationManager.remove(NOTIFICATION_MISSION_UPLOAD_PROGRESS);
                }
            } break;
            case "com.dalrevo.android.vsm.utils.action.EVENT_IMPORTANT_MSG": {
                String msg = intent.getStringExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE");
                // SHOW_AS_TOAST defaults to true and SHORT to false, so a message with neither
                // extra is shown as a long toast; a null message shows nothing.
                if (msg != null && intent.getBooleanExtra("com.dalrevo.android.vsm.utils.param.SHOW_AS_TOAST", true)) {
                    if (intent.getBooleanExtra("com.dalrevo.android.vsm.utils.param.SHORT", false)) {
                        SafeToasts.showToast(BaseActivityVsm.this, msg, Toast.LENGTH_SHORT);
                    } else {
                        SafeToasts.showToast(BaseActivityVsm.this, msg, Toast.LENGTH_LONG);
                    }
                }
                }
                break;
            case "com.dalrevo.android.model.vehicle.event.MISSION_RECEIVED":
                // A received mission clears the progress and both result notices but leaves
                // NOTIFICATION_UPLOAD_ERROR in place.
                notificationManager.remove(NOTIFICATION_MISSION_UPLOAD_PROGRESS);
                notificationManager.remove(NOTIFICATION_MISSION_UPLOAD_RESULT);
                notificationManager.remove(NOTIFICATION_MISSION_UPLOAD_RESULT_CAMERA);
                if (AppUtils.debug) {
                    SafeToasts.showToast(BaseActivityVsm.this, "Debug: " + getString(R.string.dji_shared_sys_msg_mission_received), Toast.LENGTH_SHORT);
                }
                break;
            // Each upload failure maps to a fixed comment string; all of them share
            // NOTIFICATION_UPLOAD_ERROR, so only the latest error stays visible.
            case "com.dalrevo.android.model.vehicle.event.UPLOAD_NOT_ENOUGH_GPS":
                showUploadError(R.string.notification_error_not_enough_gps);
                break;
            case "com.dalrevo.android.model.vehicle.event.UPLOAD_BAD_HOME":
                showUploadError(R.string.notification_error_home_too_far);
                break;
            case "com.dalrevo.android.model.vehicle.event.UPLOAD_UNKNOWN_ELEVATION":
                showUploadError(R.string.notification_error_unknown_elevation);
                break;
            case "com.dalrevo.android.model.vehicle.event.UPLOAD_IN_AIR_UNKNOWN_TAKEOFF_POSITION":
                showUploadError(R.string.notification_error_in_air_unknown_takeoff_position);
                break;
            case "com.dalrevo.android.model.vehicle.event.UPLOAD_CANT_RESTART_SIMULATOR":
                // Here the comment text comes from the intent itself, so the String overload of
                // showUploadError is used.
                showUploadError(intent.getStringExtra("com.dalrevo.android.model.vehicle.event.UPLOAD_CANT_RESTART_SIMULATOR_ERROR"));
                break;
            }
        }
    };

    /**
     * Created on first need and then reused, so later calls can check whether its dialog is
     * already showing.
     */
    private SimulatorWarningDialog simulatorWarningDialog;

    // notification manager
    protected NotificationManager notificationManager;
    protected NotificationFragment notificationFragment;

    private LandingConfirmationDialog landingConfirmationDialog;

    /**
     * The error is closable and has no auto-close, so it stays until the user closes it or another
     * upload error replaces it.
     */
    private void showUploadError(int resId) {
        notificationManager.showOrUpdate(NOTIFICATION_UPLOAD_ERROR, new NotificationDesc.Builder()
                .withType(NotificationType.ERROR)
                .withComment(resId)
                .withHeader(R.string.notification_error_route_upload_failed)
                .withClosable(true)
                .build());
    }

    /**
     * Uses its own id, so it never replaces the upload notices; it closes itself via
     * closeAfter10Seconds or can be closed by the user.
     */
    private void showTakeoffWarning() {
        notificationManager.showOrUpdate(NOTIFICATION_TAKEOFF_WITH_SMART_RTK_DISABLED_WARNING, new NotificationDesc.Builder()
                .withType(NotificationType.WARNING)
                .withHeader(R.string.notification_warning_smart_rth_off)
                .closeAfter10Seconds()
                .withClosable(true)
                .build());
    }

    /**
     * Same notice as the resource-id overload, but with free text as the comment.
     */
    private void showUploadError(String message) {
        notificationManager.showOrUpdate(NOTIFICATION_UPLOAD_ERROR, new NotificationDesc.Builder()
                .withType(NotificationType.ERROR)
                .withComment(message)
                .withHeader(R.string.notification_error_route_upload_failed)
                .withClosable(true)
                .build());
    }

    /**
     * Runs before onResume, which relies on notificationManager and sdkKeyGroup being set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context appCtx = getApplicationContext();
        appPrefs = new DjiVsmPrefs(appCtx);
        mapPrefs = MapPrefs.getInstance(appCtx);
        // The cast requires the application class to implement WithNotificationManagerApplication;
        // otherwise a ClassCastException is thrown here.
        notificationManager = ((WithNotificationManagerApplication) getApplication()).getNotificationManager();
        // The anonymous subclass tells the group how to turn each name in KEYS into a DJIKey, here
        // as a flight-controller key.
        sdkKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String s) {
                return FlightControllerKey.create(s);
            }
        };
    }

    /**
     * Called from the receiver for every VEHICLE_CONNECTION_CHANGE broadcast while the activity is
     * resumed.
     */
    protected abstract void onDroneConnectionChanged();

    @Override
    protected void onResume() {
        super.onResume();

        Timber.d("onResume (%s)", getClass().getSimpleName());
        // The fragment is a sounding-policy target only while resumed; onPause hands it null
        // again.
        if (notificationFragment != null) {
            notificationFragment.setSoundingPolicyProvider(this);
        }
        getBroadcastManager().registerReceiver(baseEventReceiver, BASE_EVENT_FILTER);
        // Listeners are set up on every resume because onPause tears them down.
        setUpKeyListeners();
    }

    @Override
    protected void onPause() {
        // Teardown runs before super.onPause, in reverse order of onResume.
        tearDownKeyListeners();
        getBroadcastManager().unregisterReceiver(baseEventReceiver);
        if (notificationFragment != null) {
            notificationFragment.setSoundingPolicyProvider(null);
        }
        super.onPause();
    }

    @Override
    public DjiVsmPrefs getAppPrefs() {
        return appPrefs;
    }

    @Override
    public MapPrefs getMapPrefs() {
        return mapPrefs;
    }

    /**
     * With no vehicle model nothing is shown. Simulator on always gives a long toast; simulator
     * off gives a short toast only when showOffMessage is true.
     */
    private void checkSimulator(boolean showOffMessage) {
        VehicleModel vehicleModel = getVehicleModel();
        if (vehicleModel == null) {
            return;
        }

        if (vehicleModel.vehicleState.isSimulatorMode) {
            SafeToasts.showToast(this, getString(R.string.dji_shared_sys_msg_simulator_on), Toast.LENGTH_LONG);
        }
        else {
            if (showOffMessage) {
                SafeToasts.showToast(this, getString(R.string.dji_shared_sys_msg_simulator_off), Toast.LENGTH_SHORT);
            }
        }
    }

  /**
   * Time in milliseconds of the last accepted dialog attempt; it starts at 0, so the first attempt
   * always passes the 1500 ms gap check.
   */
  long lastSumulatorCall = 0;
  /**
   * When false, a SIMULATOR_MODE_ON event dismisses any open simulator dialog instead of showing
   * one.
   */
  public boolean needToShowSimulatorWarningDialog = true;

  private void showSimulatorOnDialog() {
    if (this.needToShowSimulatorWarningDialog) {
      // The gap check, the timestamp update and the dialog show all run on the UI thread.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          long now = System.currentTimeMillis();
          // With attempts at 10000 and 11000 ms the second is ignored, because the gap is 1000;
          // one at 11600 passes. The timestamp moves even when the dialog is already up.
          if ((now - lastSumulatorCall) > 1500) {
            lastSumulatorCall = now;
            if (simulatorWarningDialog == null) {
              simulatorWarningDialog = new SimulatorWarningDialog();
            }
            // The dialog is shown only when it has none yet or its dialog is not showing, so
            // repeated events don't stack copies.
            if (simulatorWarningDialog.getDialog() == null || !simulatorWarningDialog.getDialog().isShowing())
            simulatorWarningDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
          }
        }
      });
    } else {
      // dismissAllowingStateLoss also works after the activity's state has been saved.
      if (simulatorWarningDialog != null) simulatorWarningDialog.dismissAllowingStateLoss();
    }
  }

    private void onControlMode(Intent intent) {
        VehicleEventKey.ModeChangeReason modeChangeReason = null;
        // The reason comes as an enum ordinal; -1 means the extra is missing. A sender must use an
        // index within ModeChangeReason.values().
        int ti = intent.getIntExtra("com.dalrevo.android.model.vehicle.event.param.CONTROL_MODE_CHANGE_REASON", -1);
        if (ti >= 0) {
            modeChangeReason = VehicleEventKey.ModeChangeReason.values()[ti];
        }

        if (modeChangeReason == null) {
            return;
        }

        switch (modeChangeReason) {
        case GO_HOME:
            SafeToasts.showToast(this, getString(R.string.dji_shared_sys_msg_drone_flies_home), Toast.LENGTH_LONG);
            break;
        case AUTO_LANDING:
            SafeToasts.showToast(this, getString(R.string.dji_shared_sys_msg_drone_flies_auto_landing), Toast.LENGTH_LONG);
            break;
        case LANDING:
            SafeToasts.showToast(this, getString(R.string.dji_shared_sys_msg_drone_flies_landing), Toast.LENGTH_LONG);
            break;
        case ROUTE_UPLOADED: {

            // Old progress and result notices are cleared first, so the new result appears alone.
            notificationManager.remove(NOTIFICATION_MISSION_UPLOAD_PROGRESS);
            notificationManager.remove(NOTIFICATION_MISSION_UPLOAD_RESULT);
            notificationManager.remove(NOTIFICATION_MISSION_UPLOAD_RESULT_CAMERA);

            String msgStr = intent.getStringExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE");
            // No message means a plain success that the user cannot close; a message turns it into
            // a closable warning that carries the text.
            if (msgStr == null) {
                notificationManager.add(NOTIFICATION_MISSION_UPLOAD_RESULT, new NotificationDesc.Builder()
                        .withType(NotificationType.SUCCESS)
                        .withHeader(R.string.dji_shared_sys_msg_mission_uploaded)
                        .closeAfter10Seconds()
                        .withClosable(false)
                        .build());
            } else {
                notificationManager.add(NOTIFICATION_MISSION_UPLOAD_RESULT, new NotificationDesc.Builder()
                        .withType(NotificationType.WARNING)
                        .withHeader(R.string.dji_shared_sys_msg_mission_uploaded_with_warn)
                        .withComment(msgStr)
                        .closeAfter10Seconds()
                        .withClosable(true)
                        .build());
            }

            // The camera exposure warning is a separate notice, added only when the sender sets
            // this boolean extra.
            if (intent.getBooleanExtra(NOTIFICATION_MISSION_UPLOAD_CAMERA, false)) {
                notificationManager.add(NOTIFICATION_MISSION_UPLOAD_RESULT_CAMERA, new NotificationDesc.Builder()
                        .withType(NotificationType.WARNING)
                        .withHeader(R.string.dji_shared_sys_camera_exposure_warning)
                        .withComment(R.string.dji_shared_sys_camera_exposure_warning_text)
                        .closeAfter10Seconds()
                        .withClosable(true)
                        .build());
            }
        } break;
        case ROUTE_UPLOAD_FAILED: {

            // Progress and the result notice are cleared, but a camera warning from an earlier
            // upload is left.
            notificationManager.remove(NOTIFICATION_MISSION_UPLOAD_PROGRESS);
            notificationManager.remove(NOTIFICATION_MISSION_UPLOAD_RESULT);

            String msgStr2 = intent.getStringExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE");

            // The failure notice has no auto-close, so it stays until closed; a null message just
            // gives no comment text.
            notificationManager.add(NOTIFICATION_MISSION_UPLOAD_RESULT, new NotificationDesc.Builder()
                    .withType(NotificationType.ERROR)
                    .withHeader(R.string.dji_shared_sys_msg_mission_upload_failed)
                    .withIcon(R.drawable.ic_controller)
                    .withComment(msgStr2)
                    .withClosable(true)
                    .build());

        }
            break;
        case CNG_STARTED:
            SafeToasts.showToast(this, getString(R.string.sa_cng_mission_running), Toast.LENGTH_LONG);
            break;
        case CNG_ENDED:
            SafeToasts.showToast(this, getString(R.string.sa_cng_mission_ended_as_reached), Toast.LENGTH_LONG);
            break;
        case FIGURE_STARTED:
            SafeToasts.showToast(this, getString(R.string.sa_figure_started), Toast.LENGTH_LONG);
            break;
        case FIGURE_FINISHED:
            SafeToasts.showToast(this, getString(R.string.sa_figure_finished), Toast.LENGTH_LONG);
            break;
        case CNG_CANCELED:
            SafeToasts.showToast(this, getString(R.string.sa_cng_mission_ended_as_canceled), Toast.LENGTH_LONG);
            break;
        case ROUTE_STARTED:
            SafeToasts.showToast(this, getString(R.string.sa_wp_mission_running_start), Toast.LENGTH_LONG);
            break;
        case ROUTE_RESUMED:
            SafeToasts.showToast(this, getString(R.string.sa_wp_mission_running_resume), Toast.LENGTH_LONG);
            break;
        case ROUTE_ENDED:
            SafeToasts.showToast(this, getString(R.string.sa_wp_mission_ended_as_reached), Toast.LENGTH_LONG);
            break;
        case ROUTE_CANCELED:
            SafeToasts.showToast(this, getString(R.string.sa_wp_mission_ended_as_canceled), Toast.LENGTH_LONG);
            break;
        case ROUTE_PAUSED:
            SafeToasts.showToast(this, getString(R.string.sa_wp_mission_on_hold), Toast.LENGTH_LONG);
            break;
        // Any other reason is ignored without a message.
        default:
            break;
        }
    }

    @Override
    protected void onServiceConnectionChanged() {
        // On a service change only simulator on is announced, so a reconnect with the simulator
        // off stays silent.
        checkSimulator(false);
    }

    /**
     * Built in onCreate; set up in onResume and torn down in onPause.
     */
    private DjiSdkKeyGroup sdkKeyGroup;

    private void setUpKeyListeners() {
        // Tearing down first means a repeated call starts with no listeners.
        tearDownKeyListeners();
        KeyManager km = DJISDKManager.getInstance().getKeyManager();
        // If the SDK has no KeyManager yet, no listeners are added and only a warning is logged;
        // the next onResume tries again.
        if (km == null) {
            Timber.w("KeyManager == NULL");
            return;
        }
        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        sdkKeyGroup.setUpKeyListeners(km);
    }

    private void tearDownKeyListeners() {
        sdkKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onValueChange(String key, final Object newValue) {
        // The handler shows or dismisses dialogs, so it runs on the UI thread whatever thread
        // delivers the key value.
        runOnUiThread(() -> {
            if (FlightControllerKey.IS_LANDING_CONFIRMATION_NEEDED.equals(key)) {
                onLandingConfirmationNeeded((Boolean) newValue);
            } else {
                // Only the landing key is in KEYS, so any other key is passed to
                // AppUtils.unhandledSwitch.
                AppUtils.unhandledSwitch(key);
            }
        });
    }

    @Override
    public void onFailure(String key, String msg) {
        // A failed key listener is only logged; the dialog state is not changed.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, msg));
    }

    public void onLandingConfirmationNeeded(boolean show) {
        VehicleModel vehicleModel = getVehicleModel();
        // Landing confirmation is handled only when the vehicle model is known and
        // ModelUtils.isNewFc is true; otherwise the key value is ignored.
        if (vehicleModel == null || !ModelUtils.isNewFc(vehicleModel)) {
            return;
        }

        Timber.i("onLandingConfirmationNeeded %s", String.valueOf(show));
        if (show) {
            if (landingConfirmationDialog == null) {
                landingConfirmationDialog = new LandingConfirmationDialog();
            }
            // Shown only if no dialog exists yet or it is not showing, so repeated true values
            // don't open it twice.
            if (landingConfirmationDialog.getDialog() == null || !landingConfirmationDialog.getDialog().isShowing())
            landingConfirmationDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
        }
        else {
            // A false value dismisses the dialog if it was ever created.
            if (landingConfirmationDialog != null) landingConfirmationDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean isSoundingAllowed() {
        VehicleModel vehicleModel = getVehicleModel();
        // Sound is allowed only while a vehicle model exists and reports the vehicle as armed.
        return (vehicleModel != null && vehicleModel.vehicleState.isArmed);
    }
}

/*
 * Start screen that checks Android permissions and DJI SDK registration before moving on to the
 * main activity. Once the app service connects, it runs the required-permission check, retrying
 * the request up to a limit, and then calls initService, which shows flight-safety database
 * loading progress and calls initMe. Broadcasts for SDK permission-check completion and vehicle
 * connection changes are received only while the screen is resumed. A successful registration
 * calls onSdkRegistered; a failed one, or permissions still missing after the retries, opens the
 * failure activity with a message and finishes this one. A vehicle model showing up on the service
 * opens the main activity. Subclasses provide the layout, the version text, the permission lists
 * and the activities to start.
 */
package com.dalrevo.android.vsm.dji.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.ArrayUtils;
import com.dalrevo.android.model.utils.StringUtils;
import com.dalrevo.android.shared.activities.WithAppMainServiceActivity;
import com.dalrevo.android.shared.app.SafeToasts;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;
import com.dalrevo.android.vsm.dji.drone.PermissionCheckResult;
import com.dalrevo.android.vsm.dji.fragments.HowToConnectFragment;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.dji.utils.PermissionUtils;
import com.dalrevo.android.vsm.djishared.R;

import dji.common.error.DJISDKError;

import java.util.Formatter;
import java.util.List;

import timber.log.Timber;

public abstract class DjiSharedSelectDroneTypeActivity<SERVICE extends DjiVsmAppMainService> extends WithAppMainServiceActivity<SERVICE> {
    /**
     * Filled once in the static block below with the two actions that eventReceiver handles.
     */
    private static final IntentFilter EVENT_FILTER = new IntentFilter();
    private TextView stdStatusString;

    /**
     * Each action in EVENT_FILTER has its own case; any other action goes to
     * AppUtils.unhandledSwitch.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.dalrevo.android.vsm.utils.action.EVENT_DJI_SDK_PERMISSION_CHECK_DONE":
                    checkSdkInitResultsAndShowFailureActivityIfNeeded();
                    break;
                case "com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE":
                    onDroneConnectionChanged();
                    break;
                default:
                    AppUtils.unhandledSwitch(action);
            }
        }
    };

    static {
        EVENT_FILTER.addAction("com.dalrevo.android.vsm.utils.action.EVENT_DJI_SDK_PERMISSION_CHECK_DONE");
        EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE");
    }

    /**
     * Hooks for subclasses: the activity to open after success, required and optional permission
     * lists, and the activity that shows failures.
     */
    public abstract Class<? extends Activity> getMainActivityClazz();
    public abstract String[] getRequiredPermissions();
    public abstract String[] getOptionalPermissionsList();
    public abstract Class<? extends Activity> getPermissionCheckFailureActivityClazz();

    /**
     * Time in milliseconds of the last Back press that showed the exit toast; 0 means Back has not
     * been pressed yet.
     */
    private long backClickedAt = 0;
    /**
     * True while a required-permission request is in progress, so a second call to
     * checkAndRequestAndroidPermissions does nothing until the result clears it.
     */
    private boolean androidPermissionCheckLaunched = false;
    /**
     * Counts check passes that got past the guard and is never reset, so it also limits how often
     * the permission dialog is shown.
     */
    private int androidPermissionCheckAttempts = 0;

    public abstract int getLayoutId();

    public abstract String getAppVersion();

    /**
     * Makes sure the failure activity is started only once, even when both onResume and the
     * broadcast report the same failed result.
     */
    private boolean permissionCheckFailureActivityStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(getLayoutId());

        stdStatusString = (TextView) findViewById(R.id.stdStatusString);

        TextView versionLabel = findViewById(R.id.app_version_tv);
        if (versionLabel != null) {
            versionLabel.setText(getAppVersion());
        }
        View howToConnectLink = findViewById(R.id.stdHowToConnect);
        if (howToConnectLink != null) {
            howToConnectLink.setOnClickListener((View v) -> {
                showMiddlePopup(new HowToConnectFragment());
            });
        }
        View learnMoreLink = findViewById(R.id.stdLearnMore);
        if (learnMoreLink != null) {
            learnMoreLink.setOnClickListener((View v) -> {
                onLearnMore();
            });
        }
        TextView openLogDirectoryLink = findViewById(R.id.openLogDirectoryLink);
        if (openLogDirectoryLink != null) {
            openLogDirectoryLink.setPaintFlags(openLogDirectoryLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            openLogDirectoryLink.setOnClickListener((View v) -> {
               boolean successLaunchedFileManager = BaseAppPrefs.openLogDirectory(this.getApplicationContext());

               if (!successLaunchedFileManager){
                   String messageStr = getString(R.string.no_file_manager_message);
                   SafeToasts.showToast(this, messageStr, Toast.LENGTH_SHORT);
               }
            });
        }
        // Sets the double-press timer to "never pressed", so the first Back press always shows the
        // toast.
        this.backClickedAt = 0l;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume (%s)", getClass().getSimpleName());

        // Registered in onResume and unregistered in onPause, so broadcasts that arrive while the
        // screen is paused are missed; the direct check on the next line covers a result that came
        // in during that time.
        getBroadcastManager().registerReceiver(eventReceiver, EVENT_FILTER);

        checkSdkInitResultsAndShowFailureActivityIfNeeded();
    }

    @Override
    protected void onPause() {
        getBroadcastManager().unregisterReceiver(eventReceiver);
        super.onPause();
    }

    /**
     * Called each time a check finds a successful registration, which can happen on every resume
     * and on every check-done broadcast.
     */
    protected abstract void onSdkRegistered();

    @Override
    protected void onServiceConnectionChanged() {
        if (appMainService != null) {
            Timber.d("onServiceConnectionChanged (%s)", getClass().getSimpleName());
            // The permission check needs the service, so it starts here and not in onCreate.
            appMainService.onStartActivityLaunch();
            checkAndRequestAndroidPermissions();
        }
    }

    private void requestOptionalPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses request code 2359, which onRequestPermissionsResult does not handle, so the
            // answer for optional permissions does not cause a recheck.
            requestPermissions(getOptionalPermissionsList(), 2359);
        } else {
            Timber.i("Optional permissions requested by AndroidManifest because Android SDK version less then 23");
        }
    }

    private void checkAndRequestAndroidPermissions() {
        if (androidPermissionCheckLaunched) {
            return;
        }

        androidPermissionCheckLaunched = true;
        // Example: with permissions still denied, passes 1 to 4 ask again and pass 5 opens the
        // failure activity.
        androidPermissionCheckAttempts += 1;

        final List<String> lackedPermission = PermissionUtils.checkForMissingPermission(getApplicationContext(), getRequiredPermissions());
        if (!ArrayUtils.isEmpty(lackedPermission)) {
            String[] missingPermissionArr = lackedPermission.toArray(new String[]{});

            Timber.w("permissions not granted for: %s", StringUtils.join(", ", missingPermissionArr));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (androidPermissionCheckAttempts < 5) {
                    Timber.i("requestPermissions (%d)", androidPermissionCheckAttempts);
                    ActivityCompat.requestPermissions(this, missingPermissionArr, 2358);
                } else {
                    String message = getString(R.string.dji_shared_permissions_not_granted);
                    startPermissionCheckFailureActivity(message);
                }
            }
            else{
                String message = getString(R.string.dji_shared_permissions_not_granted);
                startPermissionCheckFailureActivity(message);
            }
        } else {
            Timber.i("all android permissions granted.");
            // Clears the guard so a later call, for example after another service connection, can
            // check again.
            androidPermissionCheckLaunched = false;
            onAndroidPermissionsValid();
            getBroadcastManager().sendBroadcast(new Intent("com.dalrevo.android.shared.utils.action.EVENT_ANDROID_PERMISSION_UPDATED"));
        }
        // Runs on every pass that gets past the guard, whichever branch was taken above.
        requestOptionalPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the required-permission request (2358) triggers a recheck.
        if (requestCode == 2358) {
            Timber.d( "onRequestPermissionsResult...");

            // Must be cleared before the call, or the guard at the top of
            // checkAndRequestAndroidPermissions would return at once.
            androidPermissionCheckLaunched = false;
            checkAndRequestAndroidPermissions();
        }
    }

    protected void onAndroidPermissionsValid() {
        initService();
    }

    protected void initService() {
        // The progress callback registers before initMe is called; the view update is sent to the
        // UI thread because views may only change there.
        appMainService.addFlySafeLoadingProgressCallback((loaded, total) -> {
            runOnUiThread(() -> {
                // Example: loaded 30 of total 120 gives 0.25 * 100 = 25 percent; the float
                // division keeps the fraction that integer division would drop to 0.
                int progress = (int) (((float) loaded / (float) total) * 100);
                if (stdStatusString != null) {
                    stdStatusString.setText(getString(R.string.sdt_status_loading_fsdb, progress));
                }
            });
        });
        appMainService.initMe();
    }

    /**
     * on vehicle connection changed
     */
    protected void onDroneConnectionChanged() {
        if (appMainService != null) {
            // Only a present vehicle model counts as connected; a change with no model keeps the
            // user on this screen.
            if (appMainService.getVehicleModelContainer().getVehicleModel() != null) {
                startMainActivity();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10000 ms stores the time; a second at 11500 ms (1500 < 2000)
            // finishes, but one at 12500 ms (2500) shows the toast again and restarts the window.
            if (currentTime - this.backClickedAt < 2000) {
                this.finish();
            } else {
                this.backClickedAt = currentTime;
                SafeToasts.showToast(this, getString(R.string.dji_shared_press_again_exit), Toast.LENGTH_SHORT);
            }
            // Returning true consumes Back, so the default finish never runs on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from onResume and from the check-done broadcast; it returns quietly while the service
     * is unbound or no result has been produced.
     */
    private void checkSdkInitResultsAndShowFailureActivityIfNeeded() {
        if (appMainService == null) return;

        PermissionCheckResult permissionCheckResult = appMainService.getPermissionCheckResult();
        if (permissionCheckResult == null) {
            return;
        }
        // The result is stored as a string, so it is compared with the enum constant's toString
        // form.
        if (DJISDKError.REGISTRATION_SUCCESS.toString().equals(permissionCheckResult.permissionCheckResult)) {
            Timber.i("DJI SDK Registration SUCCESS");
            if (stdStatusString != null) {
                stdStatusString.setText(R.string.sdt_status_waiting);
            }
            onSdkRegistered();
            return;
        }

        // The flag is set before the launch, so a second failed result while this activity is
        // finishing does nothing.
        if (permissionCheckFailureActivityStarted) return;

        permissionCheckFailureActivityStarted = true;

        String msg = "DJI software error raised:%n%s";
        // Formatting turns %n into the line separator. The description is passed as an argument,
        // so any % inside it is kept as text.
        String substitutedText = new Formatter()
                .format(msg, permissionCheckResult.permissionCheckResultDesc)
                .toString();

        startPermissionCheckFailureActivity(substitutedText);
    }

    protected final void startMainActivity() {
        this.startActivity(new Intent(this.getApplicationContext(), getMainActivityClazz()));
        // Finishing removes this screen from the back stack, so Back from the main activity does
        // not return here.
        finish();
    }

    protected final void startPermissionCheckFailureActivity(String testMessage) {
        Class<? extends Activity> instanceToStart = getPermissionCheckFailureActivityClazz();
        Timber.e("Starting %s as %s", instanceToStart.getSimpleName(), testMessage);

        Intent intent = new Intent(getApplicationContext(), instanceToStart);
        // Same key that DjiSharedPermissionCheckFailureActivity reads to fill its dialog message.
        intent.putExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE", testMessage);
        startActivity(intent);

        finish();
    }

    private void showMiddlePopup(Fragment fragment) {
        final View popup = findViewById(R.id.center_popup_fragment_container);
        FragmentManager fm = getSupportFragmentManager();

        popup.setVisibility(View.VISIBLE);
        // Tapping the popup container closes the popup.
        popup.setOnClickListener((View v) -> {
            hideMiddlePopup();
        });
        // replace puts this fragment in place of any fragment already in the container, so opening
        // the popup twice does not stack fragments.
        fm.beginTransaction().replace(R.id.center_popup_fragment_container, fragment).commit();
    }

    private void hideMiddlePopup() {
        final View popup = findViewById(R.id.center_popup_fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.center_popup_fragment_container);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
        popup.setOnTouchListener(null);
        popup.setVisibility(View.GONE);
    }

    private void onLearnMore() {
        String linkUrl = "https://www.vendor.example";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));

        // The link opens only if some app can handle ACTION_VIEW; otherwise the tap does nothing,
        // and startActivity cannot throw ActivityNotFoundException.
        if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null){
            startActivity(intent);
        }
    }

    /**
     * on start simulation
     */
    protected void startSimulation() {
        // The simulator is started before the main activity opens, and this screen finishes.
        appMainService.startModelSimulator();
        startMainActivity();
    }
}

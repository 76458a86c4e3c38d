/*
 * Shows a gimbal-mode button that expands into mode choices and a reset, and sends the chosen
 * action to the service's gimbal controller. While the fragment is resumed, a DjiSdkKeyGroup
 * listens to the gimbal MODE key. Each value is stored in mode, marks the mode as available, and
 * goes through updateButtonVisibility, which may clear availability for some vehicle types and
 * then posts showHideButtons to the UI thread. Clicks on main open or close the menu, clicks on
 * the other buttons start controller calls, and every controller callback collapses the menu and
 * runs the same refresh path.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

import dji.common.gimbal.GimbalMode;
import dji.keysdk.DJIKey;
import dji.keysdk.GimbalKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

public class GimbalActionsFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService>
        implements View.OnClickListener, DjiSdkKeyGroup.Listener {
    /**
     * Only the gimbal MODE key is watched; EXPECTED_TYPES holds the matching value class in the
     * same order, and both arrays go to the key group together.
     */
    private static final String[] KEYS = {
            GimbalKey.MODE,
    };

    private static final Class<?>[] EXPECTED_TYPES = {
            GimbalMode.class,
    };

    private DjiSdkKeyGroup gimbalControlKeyGroup;

    private ImageButton main;
    private ImageButton select1;
    private ImageButton select2;
    private ImageButton select3;

    /**
     * Last MODE value received; it is null until the first update, and showHideButtons then shows
     * the yaw-follow icon as for any non-FPV mode.
     */
    private GimbalMode mode;
    /**
     * Set true only in onValueChange and cleared by updateButtonVisibility; while it is false, all
     * four buttons stay hidden.
     */
    private boolean modeAvailable;

    /**
     * True while the select buttons are expanded; every refresh and every gimbal callback resets
     * it to false.
     */
    private boolean isOpen = false;

    public GimbalActionsFragment() {
    }

    private void setUpKeyListeners() {
        // Clears any earlier registration so repeated calls leave one set of listeners; if the SDK
        // has no KeyManager yet, nothing is registered until the next resume.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (null == keyManager) {
            return;
        }
        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        gimbalControlKeyGroup.setUpKeyListeners(keyManager);
    }

    private void tearDownKeyListeners() {
        gimbalControlKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpKeyListeners();
    }

    @Override
    public void onPause() {
        tearDownKeyListeners();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because onResume and onPause use it, and onCreate always runs before
        // them; create turns each key name into a gimbal key.
        gimbalControlKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String key) {
                return GimbalKey.create(key);
            }
        };
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gimbal_actions, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        main = view.findViewById(R.id.main);
        select1 = view.findViewById(R.id.select1);
        select2 = view.findViewById(R.id.select2);
        select3 = view.findViewById(R.id.select3);
        main.setOnClickListener(this);
        select1.setOnClickListener(this);
        select2.setOnClickListener(this);
        select3.setOnClickListener(this);
    }

    private void showHideButtons() {
        // Callbacks can arrive after the fragment is detached, when touching the views is
        // pointless, so the refresh is skipped.
        if (!isAdded()) {
            return;
        }
        if (modeAvailable) {
            main.setVisibility(View.VISIBLE);
            select1.setVisibility(View.GONE);
            select2.setVisibility(View.GONE);
            select3.setVisibility(View.GONE);
            // Example: mode FPV shows the FPV icon, while FREE, UNKNOWN or a null mode all show
            // the yaw-follow icon.
            if (mode == GimbalMode.FPV) {
                main.setImageResource(R.drawable.ic_gimbal_fpv);
            } else {
                main.setImageResource(R.drawable.ic_gimbal_yaw_follow);
            }
        } else {
            main.setVisibility(View.GONE);
            select1.setVisibility(View.GONE);
            select2.setVisibility(View.GONE);
            select3.setVisibility(View.GONE);
        }
        // Any refresh collapses the menu, so the select buttons never survive a mode update.
        isOpen = false;
    }

    @Override
    public void onDetach() {
        isOpen = false;
        super.onDetach();
    }

    @Override
    public void onServiceConnectionChanged() {
        updateButtonVisibility(false);
    }

    @Override
    protected void onDroneConnectionChanged() {
        updateButtonVisibility(true);
    }

    /**
     * When force is false, a missing vehicle model leaves the state as it is; only a drone
     * connection change (force true) lets a missing model hide the buttons.
     */
    protected void updateButtonVisibility(boolean force) {
        if (null == appMainService) {
            return;
        }
        VehicleModel vehicleModel = appMainService.getVehicleModelContainer().getVehicleModel();
        if (vehicleModel == null && !force) {
            return;
        }
        if (null == vehicleModel) {
            modeAvailable = false;
        } else {
            // Only the listed Mavic 2 variants clear availability; any other type keeps whatever
            // onValueChange set.
            switch (vehicleModel.droneInfo.vehicleType) {
                case DJI_MAVIC_2:
                case DJI_MAVIC_2_ENTERPRISE:
                case DJI_MAVIC_2_PRO:
                case DJI_MAVIC_2_ZOOM:
                case DJI_MAVIC_2_ENTERPRISE_DUAL:
                case DJI_MAVIC_2_ENTERPRISE_ADVANCED:
                    modeAvailable = false;
                    break;
                default:
                    break;
            }
        }
        // Callers include SDK key callbacks and controller callbacks, so the view work is posted
        // to the UI thread.
        runOnUiThread(this::showHideButtons);
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (activity == null || keyManager == null || appMainService == null) {
            return;
        }

        int id = view.getId();
        if (R.id.main == id) {
            if (!isOpen) {
                // Opening offers the other mode: in FPV, select1 (yaw follow) appears; otherwise
                // select2 (FPV) appears. select3 (reset) appears in both cases.
                if (mode == GimbalMode.FPV) {
                    select1.setVisibility(View.VISIBLE);
                } else {
                    select2.setVisibility(View.VISIBLE);
                }
                select3.setVisibility(View.VISIBLE);
                isOpen = true;
            } else {
                select1.setVisibility(View.GONE);
                select2.setVisibility(View.GONE);
                select3.setVisibility(View.GONE);
                isOpen = false;
                // Closing the menu while the mode is FREE or UNKNOWN also asks for yaw follow; in
                // FPV or yaw-follow mode it only collapses.
                if (mode == GimbalMode.FREE || mode == GimbalMode.UNKNOWN) {
                    setYAW();
                }

            }
        } else if (R.id.select1 == id) {
            setYAW();
        } else if (R.id.select2 == id) {
            setFPV();
        } else if (R.id.select3 == id) {
            appMainService.getGimbalController().reset((error, description) -> {
                isOpen = false;
                // A call counts as a success only when the error is 0 and the description is
                // empty; either one alone logs a failure.
                if (error == 0 && description.isEmpty()) {
                    runOnUiThread(() -> {
                        main.setImageResource(R.drawable.ic_gimbal_reset);
                        updateButtonVisibility(false);
                    });
                } else {
                    Timber.i("KeyManager setValue FAILED - %s", description);
                    // The failure path calls the refresh directly, which still posts its view work
                    // to the UI thread.
                    updateButtonVisibility(false);
                }

            });
        }
    }

    private void setFPV() {
        // On success the icon is switched at once, before the MODE key reports the new mode; the
        // later refresh redraws it from mode.
        appMainService.getGimbalController().setFPVMode((error, description) -> {
            isOpen = false;
            if (error == 0 && description.isEmpty()) {
                runOnUiThread(() -> {
                    main.setImageResource(R.drawable.ic_gimbal_fpv);
                    updateButtonVisibility(false);
                });
            } else {
                Timber.i("KeyManager setValue FAILED - %s", description);
                updateButtonVisibility(false);
            }

        });
    }

    private void setYAW() {
        // Same flow as setFPV, with the yaw-follow icon.
        appMainService.getGimbalController().setYAWMode((error, description) -> {
            isOpen = false;
            if (error == 0 && description.isEmpty()) {
                runOnUiThread(() -> {
                    main.setImageResource(R.drawable.ic_gimbal_yaw_follow);
                    updateButtonVisibility(false);
                });
            } else {
                Timber.i("KeyManager setValue FAILED - %s", description);
                updateButtonVisibility(false);
            }

        });
    }

    @Override
    public void onValueChange(final String key, final Object value) {
        if (GimbalKey.MODE.equals(key)) {
            // The cast relies on the key group delivering a GimbalMode for MODE, as listed in
            // EXPECTED_TYPES.
            mode = (GimbalMode) value;
            modeAvailable = true;
            updateButtonVisibility(false);
        }
    }

    @Override
    public void onFailure(final String key, final String description) {
    }
}

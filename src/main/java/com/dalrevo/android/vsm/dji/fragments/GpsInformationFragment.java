/*
 * Displays live RTK positioning details: satellite counts per receiver, standard deviation, fix
 * type, whether RTK data is in use, station coordinates and altitudes, and heading validity. While
 * the fragment is resumed, a key group listens to the flight controller's RTK_STATE key. Each
 * RTKState is split into one UI-thread post per TextView, and each post checks that the fragment
 * is still added. The base station's signal level comes from a separate path: a listener on the
 * service's RTKController that is registered when the view is created and removed with the view.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.vsm.dji.drone.controller.RTKController;
import com.dalrevo.android.vsm.dji.service.BaseStationInfo;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

import dji.common.flightcontroller.PositioningSolution;
import dji.common.flightcontroller.RTKState;
import dji.common.flightcontroller.rtk.LocationStandardDeviation;
import dji.common.model.LocationCoordinate2D;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Locale;

import timber.log.Timber;

public class GpsInformationFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService>
        implements DjiSdkKeyGroup.Listener {

    /**
     * RTK_STATE is the only key; EXPECTED_TYPES lists its value class in the same order.
     */
    private static final String[] KEYS = {
            FlightControllerKey.RTK_STATE
    };

    private static final Class<?>[] EXPECTED_TYPES = {
            RTKState.class
    };

    /**
     * All TextViews are bound in onViewCreated and written only from runnables posted on their own
     * view's queue.
     */
    private TextView standard_deviation;
    private TextView signal_strength;

    private TextView rtk_data_used;
    private TextView positioning;
    private TextView orientation;

    // Airborne station

    private TextView air_lat;
    private TextView air_lng;
    private TextView air_alt;

    // Ground station

    private TextView base_lat;
    private TextView base_lng;
    private TextView base_alt;

    // Airborne station satellites

    private TextView an1_gps;
    private TextView an1_beidou;
    private TextView an1_glonass;
    private TextView an1_galileo;

    /**
     * The an1_ views show satellite counts from mobile-station receiver 1, and the an2_ views show
     * counts from receiver 2.
     */
    private TextView an2_gps;
    private TextView an2_beidou;
    private TextView an2_glonass;
    private TextView an2_galileo;

    // Ground station satellites

    private TextView base_gps;
    private TextView base_beidou;
    private TextView base_glonass;
    private TextView base_galileo;

    private DjiSdkKeyGroup rtkKeyGroup;

    /**
     * Holds a single listener instance so that removeConnectedBaseStationInfoListener gets the
     * same object that was added; writing a new method reference at each call site would create a
     * different object.
     */
    private final RTKController.ConnectedBaseStationInfoListener baseStationInfoListener = this::handleConnectedBaseStationInfo;

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gps_information, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be bound before the base-station block below, because
        // handleConnectedBaseStationInfo posts onto signal_strength.
        standard_deviation = view.findViewById(R.id.standard_deviation);
        signal_strength = view.findViewById(R.id.signal_strength);
        positioning = view.findViewById(R.id.positioning);
        orientation = view.findViewById(R.id.orientation);
        rtk_data_used = view.findViewById(R.id.rtk_data_used);

        // Airborne station

        air_lat = view.findViewById(R.id.air_lat);
        air_lng = view.findViewById(R.id.air_lng);
        air_alt = view.findViewById(R.id.air_alt);

        // Ground station

        base_lat = view.findViewById(R.id.base_lat);
        base_lng = view.findViewById(R.id.base_lng);
        base_alt = view.findViewById(R.id.base_alt);

        // Airborne station satellites

        an1_gps = view.findViewById(R.id.an1_gps);
        an1_beidou = view.findViewById(R.id.an1_beidou);
        an1_glonass = view.findViewById(R.id.an1_glonass);
        an1_galileo = view.findViewById(R.id.an1_galileo);

        an2_gps = view.findViewById(R.id.an2_gps);
        an2_beidou = view.findViewById(R.id.an2_beidou);
        an2_glonass = view.findViewById(R.id.an2_glonass);
        an2_galileo = view.findViewById(R.id.an2_galileo);

        // Ground station satellites

        base_gps = view.findViewById(R.id.base_gps);
        base_beidou = view.findViewById(R.id.base_beidou);
        base_glonass = view.findViewById(R.id.base_glonass);
        base_galileo = view.findViewById(R.id.base_galileo);

        // The base-station listener is registered only when an aircraft is connected and the
        // service is bound at view creation, and removed with the view. Otherwise the signal
        // field keeps its layout default until the view is created again.
        Aircraft aircraft = (Aircraft) DJISDKManager.getInstance().getProduct();
        if (aircraft != null && appMainService != null) {
            RTKController rtkController = appMainService.getRtkController();
            if (rtkController != null) {
                // The current info is shown right away and the listener then delivers later
                // changes; a null result shows "0".
                handleConnectedBaseStationInfo(rtkController.getConnectedBaseStationInfo());
                rtkController.addConnectedBaseStationInfoListener(baseStationInfoListener);
            }
        }

        // A new group is built each time the view is created, and it exists before onResume uses
        // it, since onResume follows view creation.
        rtkKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String key) {
                // RTK_STATE needs an RTK-specific key; any other key name falls back to a plain
                // flight-controller key.
                if (key.equals(FlightControllerKey.RTK_STATE)) {
                    return FlightControllerKey.createRTKKey(key);
                }
                return FlightControllerKey.create(key);
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Uses the same null guards as the registration, so nothing is removed when there is no
        // service or controller.
        if (appMainService != null && appMainService.getRtkController() != null) {
            appMainService.getRtkController().removeConnectedBaseStationInfoListener(baseStationInfoListener);
        }
        super.onDestroyView();
    }

    private void handleConnectedBaseStationInfo(BaseStationInfo baseStationInfo) {
        // Posting onto the view lets the listener be called from any thread; the isAdded check
        // drops updates that arrive after the fragment is detached.
        signal_strength.post(() -> {
            if (!isAdded()) {
                return;
            }
            if (baseStationInfo != null) {
                // The signal level is shown exactly as it converts to text.
                signal_strength.setText(String.format("%s", baseStationInfo.signalLevel));
            } else {
                signal_strength.setText("0");
            }
        });
    }

    /**
     * Nothing to do here; RTK data reaches this screen only through the key group and the
     * base-station listener.
     */
    @Override
    protected void onDroneConnectionChanged() {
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

    public void setUpKeyListeners() {
        // Clears any earlier registration first so repeated calls do not stack listeners; without
        // a KeyManager, nothing listens until the next resume.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (null == keyManager) {
            return;
        }
        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        rtkKeyGroup.setUpKeyListeners(keyManager);
    }

    public void tearDownKeyListeners() {
        rtkKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onValueChange(final String key, final Object value) {
        if (FlightControllerKey.RTK_STATE.equals(key)) {
            RTKState rtkState = (RTKState) value;
            // The sub-objects are read once on the callback thread, and the posted runnables below
            // use these captured values.
            LocationCoordinate2D baseStationLocation = rtkState.getBaseStationLocation();
            PositioningSolution gpsPositioningTarget = rtkState.getPositioningSolution();
            LocationStandardDeviation gpsLocationStandardDeviation = rtkState.getMobileStationStandardDeviation();
            LocationCoordinate2D fusionMobileStationLocation = rtkState.getFusionMobileStationLocation();

            // Each field gets its own post and its own isAdded guard, so a detach between two
            // posts skips only the later writes; Locale.US keeps the digits ASCII whatever the
            // device locale is.
            an1_gps.post(() -> {
                if (!isAdded()) {
                    return;
                }
                an1_gps.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getMobileStationReceiver1GPSInfo().getSatelliteCount()
                ));
            });

            an1_beidou.post(() -> {
                if (!isAdded()) {
                    return;
                }
                an1_beidou.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getMobileStationReceiver1BeiDouInfo().getSatelliteCount()
                ));
            });

            an1_glonass.post(() -> {
                if (!isAdded()) {
                    return;
                }
                an1_glonass.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getMobileStationReceiver1GLONASSInfo().getSatelliteCount()
                ));
            });

            an1_galileo.post(() -> {
                if (!isAdded()) {
                    return;
                }
                an1_galileo.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getMobileStationReceiver1GalileoInfo().getSatelliteCount()
                ));
            });

            an2_gps.post(() -> {
                if (!isAdded()) {
                    return;
                }
                an2_gps.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getMobileStationReceiver2GPSInfo().getSatelliteCount()
                ));
            });

            an2_beidou.post(() -> {
                if (!isAdded()) {
                    return;
                }
                an2_beidou.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getMobileStationReceiver2BeiDouInfo().getSatelliteCount()
                ));
            });

            an2_glonass.post(() -> {
                if (!isAdded()) {
                    return;
                }
                an2_glonass.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getMobileStationReceiver2GLONASSInfo().getSatelliteCount()
                ));
            });

            an2_galileo.post(() -> {
                if (!isAdded()) {
                    return;
                }
                an2_galileo.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getMobileStationReceiver2GalileoInfo().getSatelliteCount()
                ));
            });

            base_gps.post(() -> {
                if (!isAdded()) {
                    return;
                }
                base_gps.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getBaseStationReceiverGPSInfo().getSatelliteCount()
                ));
            });

            base_beidou.post(() -> {
                if (!isAdded()) {
                    return;
                }
                base_beidou.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getBaseStationReceiverBeiDouInfo().getSatelliteCount()
                ));
            });

            base_glonass.post(() -> {
                if (!isAdded()) {
                    return;
                }
                base_glonass.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getBaseStationReceiverGLONASSInfo().getSatelliteCount()
                ));
            });

            base_galileo.post(() -> {
                if (!isAdded()) {
                    return;
                }
                base_galileo.setText(String.format(
                        Locale.US,
                        "%d",
                        rtkState.getBaseStationReceiverGalileoInfo().getSatelliteCount()
                ));
            });

            // The format resource receives three values in latitude, longitude, altitude order.
            standard_deviation.post(() -> {
                if (!isAdded()) {
                    return;
                }
                standard_deviation.setText(String.format(
                        Locale.US,
                        getString(R.string.rtk_position_deviation_format),
                        gpsLocationStandardDeviation.getStdLatitude(),
                        gpsLocationStandardDeviation.getStdLongitude(),
                        gpsLocationStandardDeviation.getStdAltitude()
                ));
            });

            // NONE and any value not listed here both show the "none" label; only SINGLE_POINT,
            // FLOAT and FIXED_POINT get their own labels.
            switch (gpsPositioningTarget) {
                case NONE:
                    positioning.post(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        positioning.setText(getString(R.string.rtk_position_none));
                    });
                    break;
                case SINGLE_POINT:
                    positioning.post(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        positioning.setText(getString(R.string.rtk_position_single_point));
                    });
                    break;
                case FLOAT:
                    positioning.post(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        positioning.setText(getString(R.string.rtk_position_float));
                    });
                    break;
                case FIXED_POINT:
                    positioning.post(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        positioning.setText(getString(R.string.rtk_position_fixed_point));
                    });
                    break;
                default:
                    positioning.post(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        positioning.setText(getString(R.string.rtk_position_none));
                    });
                    break;
            }

            rtk_data_used.post(() -> {
                if (!isAdded()) {
                    return;
                }
                // Shows the yes or no string depending on whether RTK data is currently used.
                rtk_data_used.setText(rtkState.isRTKBeingUsed()
                        ? getString(R.string.rtk_data_use_yes)
                        : getString(R.string.rtk_data_use_no));
            });

            // Ground station

            base_lat.post(() -> {
                if (!isAdded()) {
                    return;
                }
                // Latitude and longitude use nine decimals; for example, 45.1234567891 is shown as
                // 45.123456789.
                base_lat.setText(String.format(
                        Locale.US,
                        "%.9f",
                        baseStationLocation.getLatitude()
                ));
            });
            base_lng.post(() -> {
                if (!isAdded()) {
                    return;
                }
                base_lng.setText(String.format(
                        Locale.US,
                        "%.9f",
                        baseStationLocation.getLongitude()
                ));
            });
            base_alt.post(() -> {
                if (!isAdded()) {
                    return;
                }
                // Altitudes use three decimals; for example, 12.34567 is shown as 12.346.
                base_alt.setText(String.format(
                        Locale.US,
                        "%.3f",
                        rtkState.getBaseStationAltitude()
                ));
            });


            // Airborne station

            air_lat.post(() -> {
                if (!isAdded()) {
                    return;
                }
                air_lat.setText(String.format(
                        Locale.US,
                        "%.9f",
                        fusionMobileStationLocation.getLatitude()
                ));
            });
            air_lng.post(() -> {
                if (!isAdded()) {
                    return;
                }
                air_lng.setText(String.format(
                        Locale.US,
                        "%.9f",
                        fusionMobileStationLocation.getLongitude()
                ));
            });
            air_alt.post(() -> {
                if (!isAdded()) {
                    return;
                }
                air_alt.setText(String.format(
                        Locale.US,
                        "%.3f",
                        rtkState.getMobileStationAltitude()
                ));
            });

            orientation.post(() -> {
                if (!isAdded()) {
                    return;
                }
                // Heading validity reuses the fixed-point label when valid and the none label when
                // not.
                orientation.setText(rtkState.isHeadingValid()
                        ? getString(R.string.rtk_position_fixed_point)
                        : getString(R.string.rtk_position_none));
            });
        } else {
            // Any other key is passed to AppUtils.unhandledSwitch, since RTK_STATE is the only key
            // registered.
            AppUtils.unhandledSwitch(key);
        }
    }

    @Override
    public void onFailure(final String key, final String description) {
        // Failures are only logged as warnings; the displayed values stay as they are.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, description));
    }
}

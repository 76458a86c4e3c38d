/*
 * Turns the aircraft's uplink and downlink signal quality into two telemetry values on the vehicle
 * model container. The key group is rebuilt on each setup, because its create hook needs the
 * AirLink of the aircraft being watched. That hook chooses OcuSync, Lightbridge or WiFi keys by
 * what the link supports. The no-argument setup looks up the current product and goes on only for
 * an Aircraft. Setup and teardown are synchronized on this object and share the airLinkKeyGroup
 * field.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;

import dji.keysdk.AirLinkKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.sdk.airlink.AirLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 * Reports the quality of the aircraft's radio links as telemetry: the uplink (remote controller to
 * aircraft) as the RC link and the downlink (aircraft to this device) as the GCS link, each from 0
 * to 1. The keys belong to the link the aircraft has (OcuSync, Lightbridge or WiFi).
 */
public class MySignalQualityUpdateCallback extends GenericUpdateCallback implements DjiSdkKeyGroup.Listener {

    /**
     * KEYS and EXPECTED_TYPES are matched by index.
     */
    private static final String[] KEYS = {
            AirLinkKey.UPLINK_SIGNAL_QUALITY,
            AirLinkKey.DOWNLINK_SIGNAL_QUALITY
    };
    private static final Class<?>[] EXPECTED_TYPES = {
            Integer.class,
            Integer.class
    };

    /**
     * Null whenever no group is registered; it is written only inside the synchronized setup and
     * teardown.
     */
    private DjiSdkKeyGroup airLinkKeyGroup;

    public MySignalQualityUpdateCallback(VehicleModelContainer vehicleModelContainer, LocalBroadcastManager lbm) {
        super(lbm, vehicleModelContainer);
    }

    @Override
    public void setUpKeyListeners() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        // A product that is not an Aircraft, or no product at all, leaves any existing listeners
        // as they are.
        if (product instanceof Aircraft) {
            setUpKeyListeners((Aircraft) product);
        }
    }

    public synchronized void setUpKeyListeners(Aircraft aircraft) {
        // Teardown runs before the checks, so a missing KeyManager or AirLink leaves nothing
        // registered rather than the previous aircraft's listeners.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        AirLink airLink = aircraft.getAirLink();
        if (keyManager == null || airLink == null) return;

        // The group captures this airLink, which is why it is built here per aircraft instead of
        // once in the constructor.
        airLinkKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String key) {
                // Link types are tried in this order and the first supported one wins. When none
                // is supported, create returns null.
                if (airLink.isOcuSyncLinkSupported()) {
                    return AirLinkKey.createOcuSyncLinkKey(key);
                }
                if (airLink.isLightbridgeLinkSupported()) {
                    return AirLinkKey.createLightbridgeLinkKey(key);
                }
                if (airLink.isWiFiLinkSupported()) {
                    return AirLinkKey.createWiFiLinkKey(key);
                }
                return null;
            }
        };
        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        airLinkKeyGroup.setUpKeyListeners(keyManager);
    }

    @Override
    public synchronized void tearDownKeyListeners() {
        // Nulling the field makes a second teardown a no-op and lets setup tell whether a group
        // exists.
        if (airLinkKeyGroup != null) {
            airLinkKeyGroup.tearDownKeyListeners();
            airLinkKeyGroup = null;
        }
    }

    /**
     * Both keys share one scale. The Integer is divided by the double literal 100., so a reported
     * 85 becomes 0.85; an int divisor would truncate it to 0.
     */
    @Override
    public void onValueChange(String key, Object newValue) {
        // The SDK gives percent; telemetry carries 0..1.
        Double quality = ((Integer) newValue) / 100.;
        if (AirLinkKey.UPLINK_SIGNAL_QUALITY.equals(key)) {
            vehicleModelContainer.TelemetryUpdated("ucs_rc_link", quality);
        } else if (AirLinkKey.DOWNLINK_SIGNAL_QUALITY.equals(key)) {
            vehicleModelContainer.TelemetryUpdated("ucs_gsc_link", quality);
        } else {
            // Unhandled keys are passed to AppUtils and no telemetry is sent.
            AppUtils.unhandledSwitch(key);
        }
    }

    @Override
    public void onFailure(String key, String errorMessage) {
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, errorMessage));
    }
}

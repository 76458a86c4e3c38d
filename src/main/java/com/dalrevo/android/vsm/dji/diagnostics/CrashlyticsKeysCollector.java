/*
 * Keeps two crash-report custom keys, aircraft type and serial number, on the aircraft in use.
 * start first sets both to "none", so a report written before any connection still carries them.
 * It then subscribes to the bridge's connect event, which writes the aircraft's values, and to its
 * disconnect event, which sets both back to "none".
 */
package com.dalrevo.android.vsm.dji.diagnostics;

import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Keeps the crash reporter's custom keys on the connected aircraft (type and serial number), so
 * a crash report tells which aircraft was in use.
 */
public final class CrashlyticsKeysCollector {

    static final String KEY_AIRCRAFT_TYPE = "aircraft_type";
    static final String KEY_AIRCRAFT_SERIAL = "aircraft_serial";
    static final String NO_AIRCRAFT = "none";

    private CrashlyticsKeysCollector() {
    }

    public static void start(final DroneBridge droneBridge) {
        setAircraftKeys(NO_AIRCRAFT, NO_AIRCRAFT);
        droneBridge.getAircraftConnectedEvent().plusAssign(args -> {
            final VehicleModel vehicleModel = args.domainAircraft;
            // The vehicle type is stored as its String.valueOf text.
            setAircraftKeys(String.valueOf(vehicleModel.droneInfo.vehicleType), vehicleModel.droneInfo.serialNumber);
        });
        droneBridge.getAircraftDisconnectedEvent().plusAssign(() -> setAircraftKeys(NO_AIRCRAFT, NO_AIRCRAFT));
    }

    private static void setAircraftKeys(final String type, final String serialNumber) {
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey(KEY_AIRCRAFT_TYPE, type);
        // String.valueOf turns a null serial into the text "null" rather than handing null to the
        // reporter.
        crashlytics.setCustomKey(KEY_AIRCRAFT_SERIAL, String.valueOf(serialNumber));
    }
}

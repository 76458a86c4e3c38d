package com.dalrevo.android.vsm.dji;

import android.content.Context;
import android.util.Base64;

import com.dalrevo.android.connector.proto.ToProtoUtils;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.VehicleModelUtils;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.vsm.dji.drone.IncompatibleDeviceException;
import com.dalrevo.android.vsm.dji.utils.ModelUtils;
import com.dalrevo.mstreamer.utils.H264Utils;

import dji.common.product.Model;

import java.util.EnumSet;
import java.util.Set;

/**
 * Tests not published as unit test, for some specific issues that cover
 * multiple classes. Executed only in debug mode.
 */
public class AppTest {

    private final Context context;

    public AppTest(final Context context) {
        this.context = context;
    }

    /**
     * Each check throws on failure. DjiApp turns that into a crash at startup in debug builds.
     */
    public void testAll() throws IncompatibleDeviceException {
        testBase64();
        testVehicleModelNames();
    }

    private void testBase64() {
        // Both encoders must give identical unwrapped (NO_WRAP) output for the same input bytes.
        final String referenceData = "A:A";

        final String mStreamerB64Data = H264Utils.encodeToB64String(referenceData.getBytes());
        final String standardB64Data = Base64.encodeToString(referenceData.getBytes(), Base64.NO_WRAP);

        if (!mStreamerB64Data.equals(standardB64Data)) {
            throw new RuntimeException("Problems with Base64...");
        }
    }

    private void testVehicleModelNames() throws IncompatibleDeviceException {
        // Models excluded from the check.
        final Set<Model> temporarilyUnsupportedModels = EnumSet.noneOf(Model.class); // MATRICE_350_RTK is not in SDK 4.16.4
        // Check that ModelUtils are up-to-date.
        for (final Model nextModel : Model.values()) {
            if (!temporarilyUnsupportedModels.contains(nextModel)) {
                ModelUtils.generateDroneType(nextModel);
            }
        }

        // Check that VehicleModelUtils' names conversion is up-to-date.
        for (final VehicleType nextVehicle : VehicleType.values()) {
            // The result is discarded; only whether the call completes matters.
            VehicleModelUtils.getVehicleName(nextVehicle, context);
        }

        // Check that autopilot names conversion is fine for proto.
        for (final VehicleType nextVehicle : VehicleType.values()) {
            // A vehicle type with no autopilot mapping is reported by its enum name.
            if (ToProtoUtils.getAutoPilotType(nextVehicle) == null) {
                AppUtils.unhandledSwitch(nextVehicle.name());
            }
        }
    }
}

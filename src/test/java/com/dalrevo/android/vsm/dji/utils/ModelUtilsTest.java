/*
 * Checks how ModelUtils maps DJI SDK Model values to VehicleType and its flags for the flight
 * controller generation and native speed change, using vehicles connected through a
 * VehicleModelContainer.
 */
package com.dalrevo.android.vsm.dji.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.vsm.dji.drone.IncompatibleDeviceException;

import org.junit.Test;

import dji.common.product.Model;

public class ModelUtilsTest {
    private final VehicleModelContainer container = new VehicleModelContainer();

    @Test
    public void aircraftModelsMapToTheirVehicleTypes() throws IncompatibleDeviceException {
        assertEquals(VehicleType.DJI_MATRICE_300_RTK, ModelUtils.generateDroneType(Model.MATRICE_300_RTK));
        assertEquals(VehicleType.DJI_MAVIC_2_AIR, ModelUtils.generateDroneType(Model.MAVIC_AIR_2));
        assertEquals(VehicleType.DJI_PHANTOM3_STA, ModelUtils.generateDroneType(Model.Phantom_3_SE));
        // An unknown aircraft keeps a DJI-specific type, while a non-aircraft model such as OSMO
        // maps to the generic UNKNOWN.
        assertEquals(VehicleType.DJI_UNKNOWN_AIRCRAFT, ModelUtils.generateDroneType(Model.UNKNOWN_AIRCRAFT));
        assertEquals(VehicleType.UNKNOWN, ModelUtils.generateDroneType(Model.OSMO));
    }

    @Test
    public void everySdkModelIsKnownAndNoModelIsRefused() throws IncompatibleDeviceException {
        // The debug self-test at start relies on this: each model of the SDK gets a type.
        for (final Model model : Model.values()) {
            // Nothing is asserted here: the loop passes as long as no model throws
            // IncompatibleDeviceException.
            ModelUtils.generateDroneType(model);
        }
        try {
            // null is the one input refused, and the exception then carries the device name
            // "null".
            ModelUtils.generateDroneType(null);
            fail("No model must be refused.");
        } catch (IncompatibleDeviceException e) {
            assertEquals("null", e.getDeviceName());
        }
    }

    @Test
    public void oldFlightControllersAndNativeSpeedChanges() {
        // connect returns the connected VehicleModel, which is passed straight in.
        assertFalse(ModelUtils.isNewFc(container.connect(VehicleType.DJI_PHANTOM3_PRO, "p3")));
        assertTrue(ModelUtils.isNewFc(container.connect(VehicleType.DJI_MAVIC_2_PRO, "m2")));
        assertFalse(ModelUtils.useNativeChangeSpeed(container.getVehicleModel()));
        assertTrue(ModelUtils.useNativeChangeSpeed(container.connect(VehicleType.DJI_MATRICE_300_RTK, "m300")));
        // A null vehicle gives false instead of throwing.
        assertFalse(ModelUtils.useNativeChangeSpeed(null));
    }
}

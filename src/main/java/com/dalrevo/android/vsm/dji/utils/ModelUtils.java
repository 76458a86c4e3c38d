/*
 * Maps DJI SDK product models onto the app's VehicleType and answers two capability questions from
 * a vehicle's type. isNewFc and useNativeChangeSpeed both read the type from
 * VehicleModel.droneInfo.vehicleType. The old flight-controller set is a private EnumSet.
 * Supporting another aircraft takes a case in the switch, or generateDroneType throws. If that
 * aircraft lacks the newer features, it also needs an entry in the set, or isNewFc will report it
 * as new.
 */
package com.dalrevo.android.vsm.dji.utils;

import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.vsm.dji.drone.IncompatibleDeviceException;

import java.util.EnumSet;
import java.util.Set;

import dji.common.product.Model;

/**
 * What the app knows about DJI product models.
 */
public final class ModelUtils {

    /**
     * Aircraft whose flight controller predates the landing confirmation and the other newer
     * flight-controller features.
     */
    private static final Set<VehicleType> OLD_FC_TYPES = EnumSet.of(
            VehicleType.DJI_PHANTOM2_VISION_PLUS,
            VehicleType.DJI_PHANTOM3_PRO,
            VehicleType.DJI_PHANTOM3_ADV,
            VehicleType.DJI_PHANTOM3_STA,
            VehicleType.DJI_PHANTOM3_4K,
            VehicleType.DJI_INSPIRE_1,
            VehicleType.DJI_INSPIRE_1_PRO,
            VehicleType.DJI_INSPIRE_1_RAW,
            VehicleType.DJI_M100,
            VehicleType.DJI_M600,
            VehicleType.DJI_M600_PRO,
            VehicleType.DJI_A2,
            VehicleType.DJI_A3,
            VehicleType.DJI_N3);

    /**
     * Private, because the class has only static members.
     */
    private ModelUtils() {
    }

    /**
     * The vehicle type of a DJI product model. Handheld products (no aircraft) map to UNKNOWN, an
     * unknown aircraft to DJI_UNKNOWN_AIRCRAFT.
     *
     * @throws IncompatibleDeviceException for a model this app doesn't know (null included)
     */
    public static VehicleType generateDroneType(final Model model) throws IncompatibleDeviceException {
        // This check must come before the switch, because switching on a null enum throws
        // NullPointerException; here null becomes an incompatible device whose message is the word
        // null.
        if (model == null) {
            throw new IncompatibleDeviceException("null");
        }
        // Several models collapse to one type, so the mapping cannot be reversed. For example,
        // PHANTOM_3_STANDARD and Phantom_3_SE both give DJI_PHANTOM3_STA.
        switch (model) {
            case INSPIRE_1:
                return VehicleType.DJI_INSPIRE_1;
            case INSPIRE_1_PRO:
                return VehicleType.DJI_INSPIRE_1_PRO;
            case INSPIRE_1_RAW:
                return VehicleType.DJI_INSPIRE_1_RAW;
            case INSPIRE_2:
                return VehicleType.DJI_INSPIRE_2;
            case MATRICE_100:
                return VehicleType.DJI_M100;
            case PHANTOM_3_ADVANCED:
                return VehicleType.DJI_PHANTOM3_ADV;
            case PHANTOM_3_PROFESSIONAL:
                return VehicleType.DJI_PHANTOM3_PRO;
            case PHANTOM_3_STANDARD:
            case Phantom_3_SE:
                return VehicleType.DJI_PHANTOM3_STA;
            case Phantom_3_4K:
                return VehicleType.DJI_PHANTOM3_4K;
            case PHANTOM_4:
                return VehicleType.DJI_PHANTOM_4;
            case PHANTOM_4_PRO:
                return VehicleType.DJI_PHANTOM_4_PRO;
            case PHANTOM_4_ADVANCED:
                return VehicleType.DJI_PHANTOM_4_ADV;
            case PHANTOM_4_PRO_V2:
                return VehicleType.DJI_PHANTOM_4_PRO_V2;
            case PHANTOM_4_RTK:
                return VehicleType.DJI_PHANTOM_4_RTK;
            case P_4_MULTISPECTRAL:
                return VehicleType.DJI_P_4_MULTISPECTRAL;
            case MATRICE_600:
                return VehicleType.DJI_M600;
            case MATRICE_600_PRO:
                return VehicleType.DJI_M600_PRO;
            case MATRICE_200:
                return VehicleType.DJI_M200;
            case MATRICE_210:
                return VehicleType.DJI_M210;
            case MATRICE_210_RTK:
                return VehicleType.DJI_M210_RTK;
            case MATRICE_200_V2:
                return VehicleType.DJI_M200_V2;
            case MATRICE_210_V2:
                return VehicleType.DJI_M210_V2;
            // The suffixes swap order here: MATRICE_210_RTK_V2 becomes DJI_M210_V2_RTK.
            case MATRICE_210_RTK_V2:
                return VehicleType.DJI_M210_V2_RTK;
            case MATRICE_300_RTK:
                return VehicleType.DJI_MATRICE_300_RTK;
            case A3:
                return VehicleType.DJI_A3;
            case N3:
                return VehicleType.DJI_N3;
            case MAVIC_PRO:
                return VehicleType.DJI_MAVIC_PRO;
            case Spark:
                return VehicleType.DJI_SPARK;
            case MAVIC_AIR:
                return VehicleType.DJI_MAVIC_AIR;
            case MAVIC_2:
                return VehicleType.DJI_MAVIC_2;
            case MAVIC_2_PRO:
                return VehicleType.DJI_MAVIC_2_PRO;
            case MAVIC_2_ZOOM:
                return VehicleType.DJI_MAVIC_2_ZOOM;
            case MAVIC_2_ENTERPRISE:
                return VehicleType.DJI_MAVIC_2_ENTERPRISE;
            case MAVIC_2_ENTERPRISE_DUAL:
                return VehicleType.DJI_MAVIC_2_ENTERPRISE_DUAL;
            case MAVIC_2_ENTERPRISE_ADVANCED:
                return VehicleType.DJI_MAVIC_2_ENTERPRISE_ADVANCED;
            // The words swap order here too: MAVIC_AIR_2 becomes DJI_MAVIC_2_AIR, so search for
            // both names when tracing this model.
            case MAVIC_AIR_2:
                return VehicleType.DJI_MAVIC_2_AIR;
            case MAVIC_MINI:
                return VehicleType.DJI_MAVIC_MINI;
            case DJI_MINI_2:
                return VehicleType.DJI_MINI_2;
            case DJI_MINI_SE:
                return VehicleType.DJI_MINI_SE;
            case DJI_AIR_2S:
                return VehicleType.DJI_AIR_2S;
            case UNKNOWN_AIRCRAFT:
                return VehicleType.DJI_UNKNOWN_AIRCRAFT;
            // Handheld models return UNKNOWN instead of throwing, so callers still get a type, and
            // isNewFc reports false for it.
            case OSMO:
            case OSMO_MOBILE:
            case OSMO_MOBILE_2:
            case OSMO_PRO:
            case OSMO_RAW:
            case OSMO_PLUS:
            case UNKNOWN_HANDHELD:
                return VehicleType.UNKNOWN;
            // DISCONNECT passes through as its own type rather than as an error; isNewFc also
            // reports false for it.
            case DISCONNECT:
                return VehicleType.DISCONNECT;
            // Any other Model constant throws, with the constant's enum name as the message.
            default:
                throw new IncompatibleDeviceException(model.name());
        }
    }

    /**
     * True for a vehicle with a newer flight controller; false for the old ones and for a vehicle
     * of unknown type.
     */
    public static boolean isNewFc(final VehicleModel vehicleModel) {
        // vehicleModel and its droneInfo must be non-null; unlike useNativeChangeSpeed, this
        // method does not check the model for null.
        final VehicleType vehicleType = vehicleModel.droneInfo.vehicleType;
        // Worked cases: DJI_M600 is in OLD_FC_TYPES and gives false, and DISCONNECT gives false.
        // DJI_M210 passes all four tests and gives true. DJI_UNKNOWN_AIRCRAFT is not excluded by
        // any test, so it also gives true.
        return vehicleType != null
                && vehicleType != VehicleType.UNKNOWN
                && vehicleType != VehicleType.DISCONNECT
                && !OLD_FC_TYPES.contains(vehicleType);
    }

    /**
     * True when the mission itself carries the speed changes (waypoint V2 missions of the
     * Matrice 300 RTK), so no speed change is sent while the mission runs.
     */
    public static boolean useNativeChangeSpeed(final VehicleModel vehicleModel) {
        // Only DJI_MATRICE_300_RTK gives true. A null vehicleModel gives false, but a null
        // droneInfo still throws NullPointerException.
        return vehicleModel != null
                && vehicleModel.droneInfo.vehicleType == VehicleType.DJI_MATRICE_300_RTK;
    }
}

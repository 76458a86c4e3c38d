/*
 * Defines lowercase, underscore-separated keys for vehicle and autopilot kinds and turns a key
 * into display text. toUserName prefixes the key with "vehicle_name_" and looks up a string
 * resource of that name in the app's own package, so adding such a resource changes the shown name
 * without code changes; otherwise the key itself is shown with spaces. Resource names follow the
 * string values, not the field names.
 */
package com.dalrevo.android.connector.proto;

import android.content.Context;

public final class AutopilotNameConstants {
    /**
     * Private so the class, which holds only static members, cannot be instantiated from outside.
     */
    private AutopilotNameConstants() {
    }

    /**
     * Little helper that tries to find a string resource in the context that
     * provides a user-friendly variant of an autopilot name. If nothing is
     * found, the name is returned with underscores replaced by spaces.
     */
    public static String toUserName(final String name, final Context context) {
        // getIdentifier returns 0 when no resource of that name and type exists, which the branch
        // below tests; for example "px4" is looked up as vehicle_name_px4.
        final int resource_id = context.getResources().getIdentifier(
                String.format("vehicle_name_%s", name), "string",
                context.getPackageName());

        String user_name;

        if (resource_id != 0) {
            user_name = context.getString(resource_id);
        } else {
            // Every underscore is replaced, so "dji_mavic_2_pro" without a resource becomes "dji
            // mavic 2 pro"; letter case is left as is.
            user_name = name.replace("_", " ");
        }

        return user_name;
    }

    // ============
    // Generic
    public static final String ROVER = "rover";
    public static final String BOAT = "boat";
    public static final String EMULATOR = "emulator";

    // =============
    // Autopilot types
    public static final String ARDUPILOT = "ardupilot";
    public static final String MICRODRONES = "microdrones";
    public static final String MIKROKOPTER = "mikrokopter";
    public static final String PX4 = "px4";
    public static final String KESTREL = "kestrel";

    // =============
    // DJI Autopilot types
    public static final String DJI_INSPIRE1 = "dji_inspire1";
    public static final String DJI_INSPIRE2 = "dji_inspire2";
    public static final String DJI_MATRICE100 = "dji_matrice100";
    public static final String DJI_MATRICE200 = "dji_matrice200";
    public static final String DJI_MATRICE600 = "dji_matrice600";
    public static final String DJI_PHANTOM2_VP = "dji_phantom2_vp";
    public static final String DJI_PHANTOM3 = "dji_phantom3";
    public static final String DJI_PHANTOM4 = "dji_phantom4";
    /**
     * The value shortens the model to "p4", so its resource must be named
     * vehicle_name_dji_p4_multispectral.
     */
    public static final String DJI_PHANTOM4_MULTISPECTRAL = "dji_p4_multispectral";
    public static final String DJI_PHANTOM4_PRO = "dji_phantom4_pro";
    public static final String DJI_PHANTOM4_PRO_V2 = "dji_phantom4_pro_v2";
    public static final String DJI_PHANTOM4_RTK = "dji_phantom4_rtk";
    public static final String DJI_MAVIC = "dji_mavic";
    public static final String DJI_MAVIC_2_PRO = "dji_mavic_2_pro";
    public static final String DJI_MAVIC_2_ZOOM = "dji_mavic_2_zoom";
    public static final String DJI_MAVIC_2_AIR = "dji_mavic_2_air";
    public static final String DJI_SPARK = "dji_spark";

    public static final String DJI_MAVIC_2_ENTERPRISE = "dji_mavic_2_enterprise";
    public static final String DJI_MAVIC_2_ENTERPRISE_ADVANCED = "dji_mavic_2_enterprise_advanced";
    public static final String DJI_MAVIC_2_ENTERPRISE_DUAL = "dji_mavic_2_enterprise_dual";

    public static final String DJI_N3 = "dji_n3";
    public static final String DJI_A2 = "dji_a2";
    public static final String DJI_A3 = "dji_a3";

    /**
     * Field names use M210 while the values spell out "matrice210", and resource lookups use the
     * values.
     */
    public static final String DJI_M210 = "dji_matrice210";
    public static final String DJI_M210_V2 = "dji_matrice210_v2";

    public static final String DJI_M200_V2 = "dji_matrice200_v2";

    public static final String DJI_M210_RTK = "dji_matrice210_rtk";
    public static final String DJI_M210_RTK_V2 = "dji_matrice210_rtk_v2";

    public static final String DJI_MINI_2 = "dji_mini_2";
    public static final String DJI_AIR_2S = "dji_air_2s";
    public static final String DJI_MINI_SE = "dji_mini_se";

    /**
     * Like the other keys, with no matching resource this value is shown as "dji matrice300 rtk".
     */
    public static final String DJI_M300_RTK = "dji_matrice300_rtk";
}

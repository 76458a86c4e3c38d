/*
 * Holds shared numeric limits and timing constants in a class that cannot be instantiated; the
 * satellite limits decide GpsView's signal level.
 */
package com.dalrevo.android.vsm.dji.utils.props;

public class DjiVsmProps {

    public static final int PROP_BAT_LEVEL_CRITICAL = 30;
    public static final int PROP_BAT_LEVEL_WARNING = 40;
    public static final int PROP_RC_BAT_LEVEL_WARNING = 40;
    public static final int PROP_RC_BAT_LEVEL_CRITICAL = 30;
    public static final int PROP_AIRLINK_LEVEL_WARNING = 40;
    public static final int PROP_AIRLINK_LEVEL_CRITICAL = 30;
    /**
     * GpsView treats counts above 9 as level 3, above 7 as level 2, and 0 to 7 as level 1.
     */
    public static final int PROP_SAT_LEVEL_CRITICAL = 7;
    public static final int PROP_SAT_LEVEL_WARNING = 9;
    public static final int PROP_SD_MEMORY_LEVEL_WARNING = 30;
    public static final int PROP_SD_MEMORY_LEVEL_CRITICAL = 10;

    public static final double PROP_BATTERY_LOW_TEMPERATURE_VAL = 15d;

    public static final long PROP_UCS_SSDP_NOTIFICATIONS_INTERVAL = 10000;//10 sec
    public static final long PROP_UCS_DIRECT_RETRY_INTERVAL = 10000;//10 sec
    public static final long PROP_APP_EXIT_CLEAN_TIMER_DELAY = 2000;//2 sec

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private DjiVsmProps() {

    }
}

/*
 * String keys for app-wide actions and extras, each prefixed with the package name so they stay
 * distinct from other apps' names.
 */
package com.dalrevo.android.shared.utils;

public final class BaseAppEventConstants {

    private static final String PACKAGE_NAME = "com.dalrevo.android.shared.utils";

    public static final String EVENT_PREF_UNIT_SYSTEM_UPDATED = PACKAGE_NAME + ".action.EVENT_PREF_UNIT_SYSTEM_UPDATED";
    public static final String EVENT_ANDROID_PERMISSION_UPDATED = PACKAGE_NAME + ".action.EVENT_ANDROID_PERMISSION_UPDATED";
    public static final String EVENT_MAIN_SERVICE_BOUND = PACKAGE_NAME + ".action.EVENT_MAIN_SERVICE_BOUND";
    public static final String EVENT_MAIN_SERVICE_DISCONNECTED = PACKAGE_NAME + ".action.EVENT_MAIN_SERVICE_DISCONNECTED";

    public static final String PARAM_VALUE = PACKAGE_NAME + ".param.PARAM_TEXT_MESSAGE";
    /**
     * Built on PARAM_VALUE with no separator in between.
     */
    public static final String PARAM_TEXT_MESSAGE = PARAM_VALUE + "PARAM_TEXT_MESSAGE";

    private BaseAppEventConstants() {
        // prevent instantiation
    }
}

/*
 * Utilities that build a readable device summary for the running phone and hide the soft keyboard
 * for an activity.
 */
package com.dalrevo.android.shared.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.dalrevo.android.model.utils.AppUtils;

public final class AndroidAppUtils {

    /**
     * Builds the summary from Build constants and the ActivityManager memory figures, formatted
     * with AppUtils.LOCALE.
     */
    public static String generateDeviceInfo(@NonNull Context context) {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = Build.MODEL;
        int sdkInt = Build.VERSION.SDK_INT;
        String osRelease = Build.VERSION.RELEASE;

        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Without an ActivityManager, memoryInfo keeps its initial fields, so totalMemory is
        // reported as 0.
        if (activityManager != null)
            activityManager.getMemoryInfo(memoryInfo);
        long totalMemory = memoryInfo.totalMem;
        return String.format(
                AppUtils.LOCALE,
                "Phone information: \nmanufacturer:\t%s;\nmodel:\t%s\nOS info:Android %s (SDK %d);\ntotalMemory:\t%d;",
                manufacturer, model, osRelease, sdkInt, totalMemory);
    }

    /**
     * Hide the soft keyboard from current view.
     */
    public static boolean hideSoftKeyboard(@NonNull Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns false when there is no input method manager, the manager is inactive or no view
        // has focus, since a window token is needed.
        if (imm != null && imm.isActive() && activity.getCurrentFocus() != null) {
            return imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        return false;
    }
}

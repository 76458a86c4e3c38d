package com.dalrevo.android.vsm.dji.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * The permissions of the list not granted to the app, in list order; empty when all are
     * granted.
     */
    public static List<String> checkForMissingPermission(final Context context, final String[] permissions) {
        // An empty array gives an empty list. A missing permission listed twice appears twice.
        final List<String> missingPermissions = new ArrayList<>();
        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }
}

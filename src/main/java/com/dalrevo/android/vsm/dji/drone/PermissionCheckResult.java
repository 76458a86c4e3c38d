package com.dalrevo.android.vsm.dji.drone;

/**
 * Outcome of the DJI SDK registration: the SDK result as text (the string form of the SDK error,
 * REGISTRATION_SUCCESS on success) and its description.
 */
public class PermissionCheckResult {
    /**
     * Plain public fields, null until the registration result is written.
     */
    public String permissionCheckResult;
    public String permissionCheckResultDesc;
}

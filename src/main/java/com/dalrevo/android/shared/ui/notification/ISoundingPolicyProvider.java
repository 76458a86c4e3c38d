package com.dalrevo.android.shared.ui.notification;

/**
 * Checks if sounding is allowed at the moment
 */
public interface ISoundingPolicyProvider {

    /**
     * Returning false silences sounds unless the chosen notification sets ignoreDroneConnection;
     * vibration is not affected.
     */
    boolean isSoundingAllowed();
}

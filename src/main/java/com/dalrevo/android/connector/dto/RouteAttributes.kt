/*
 * Route-wide settings held by a mission rather than listed as an action.
 */
package com.dalrevo.android.connector.dto

import com.dalrevo.android.model.mission.attributes.EmergencyActionType

/**
 * Gives one emergency response per failure case; every field defaults to null.
 */
data class RouteAttributes(
    var safeAltitude: Double? = null,
    var rcLostAction: EmergencyActionType? = null,
    var gpsLostAction: EmergencyActionType? = null,
    var lowBatteryAction: EmergencyActionType? = null,
    var datalinkLostAction: EmergencyActionType? = null
)

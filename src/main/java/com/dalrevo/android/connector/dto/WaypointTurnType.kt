package com.dalrevo.android.connector.dto

/**
 * How the vehicle passes a waypoint. The station gets them by declaration order, the order of the
 * protocol's turn types, so keep the order.
 */
enum class WaypointTurnType {
    /**
     * STOP_AND_TURN is ordinal 0 and BANK_TURN is ordinal 3; add new types only at the end.
     */
    STOP_AND_TURN,
    STRAIGHT,
    SPLINE,
    BANK_TURN
}

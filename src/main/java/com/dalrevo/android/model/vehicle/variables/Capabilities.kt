/*
 * Holds a vehicle type's fixed limits and works out, from a VehicleModel's live state, whether a
 * land or takeoff command can be sent now. Each check reads the capability flag first, then
 * vehicleState, and for landing also the mission control mode.
 */
package com.dalrevo.android.model.vehicle.variables

import com.dalrevo.android.model.vehicle.VehicleModel
import com.dalrevo.android.model.vehicle.type.DroneControlModeType
import com.dalrevo.android.model.vehicle.type.IsCommandAvailable
import kotlin.jvm.JvmStatic
import kotlin.ranges.IntRange

class Capabilities(
    private val canTakeoff: Boolean,
    private val canLand: Boolean,
    val maxFlightHeightRangeInMeters: IntRange,
    private val supportsBaseStationSearching: Boolean,
) {
    /**
     * The flags are private and read through these functions, while the height range is a public
     * property.
     */
    fun canTakeoff() = canTakeoff
    fun canLand() = canLand
    fun supportsBaseStationSearching() = supportsBaseStationSearching

    companion object {
        @JvmStatic
        fun isLandAvailable(vm: VehicleModel): IsCommandAvailable {
            if (!vm.capabilities.canLand()) {
                return IsCommandAvailable.NOT_SUPPORTED
            }

            // Landing needs the vehicle to be both flying and armed. A vehicle that is flying but
            // disarmed falls through to IS_LANDED. While airborne, an automatic go-home or landing
            // mode is reported in place of YES.
            if (vm.vehicleState.isFlying && vm.vehicleState.isArmed) {
                return if (vm.missionInfo.droneControlModeType == DroneControlModeType.AUTO_GO_HOME) {
                    IsCommandAvailable.VEHICLE_GOES_HOME
                } else if (vm.missionInfo.droneControlModeType == DroneControlModeType.AUTO_LANDING ||
                    vm.missionInfo.droneControlModeType == DroneControlModeType.AUTO_LANDING_MISSION_COMPLETE
                ) {
                    IsCommandAvailable.VEHICLE_LANDING
                } else {
                    IsCommandAvailable.YES
                }
            }

            return IsCommandAvailable.IS_LANDED
        }

        @JvmStatic
        fun isTakeoffAvailable(vm: VehicleModel): IsCommandAvailable {
            if (!vm.capabilities.canTakeoff()) {
                return IsCommandAvailable.NOT_SUPPORTED
            }

            if (vm.vehicleState.isFlying) {
                return IsCommandAvailable.IS_FLYING
            }

            // Reached only on the ground: armed gives IS_TAKING_OFF, disarmed gives YES.
            return if (vm.vehicleState.isArmed) {
                IsCommandAvailable.IS_TAKING_OFF
            } else {
                IsCommandAvailable.YES
            }
        }
    }
}

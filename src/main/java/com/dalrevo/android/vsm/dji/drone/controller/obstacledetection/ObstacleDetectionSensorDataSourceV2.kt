/*
 * Turns the flight assistant's per-degree obstacle distance readings into sector data for a
 * listener. Construction registers a perception callback on the given FlightAssistant. Each
 * successful reading's distances array is reduced by processDistancesToData into four front and
 * four rear sectors of 30 degrees, and the result goes to onDataEventListener, which
 * setDataEventListener assigns. The vision control and detection state callbacks only log.
 * Readings that arrive before a listener is set are dropped.
 */
package com.dalrevo.android.vsm.dji.drone.controller.obstacledetection

import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data.ObstacleDetectionData
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data.Sector

import dji.common.error.DJIError
import dji.common.flightcontroller.VisionControlState
import dji.common.flightcontroller.VisionDetectionState
import dji.common.flightcontroller.flightassistant.PerceptionInformation
import dji.common.util.CommonCallbacks
import dji.sdk.flightcontroller.FlightAssistant

import timber.log.Timber

class ObstacleDetectionSensorDataSourceV2(
    var flightAssistant: FlightAssistant,
) : ObstacleDetectionSensorDataSource() {
    private val perceptionInformationCallback = object : CommonCallbacks.CompletionCallbackWith<PerceptionInformation> {
        override fun onSuccess(perceptionInformation: PerceptionInformation) {
            val distances = perceptionInformation.distances
            val data = processDistancesToData(distances)
            // The safe call drops the data when no listener has been set.
            onDataEventListener?.invoke(data)
        }

        override fun onFailure(djiError: DJIError) {
            // Failures are only logged, so the listener gets nothing for that reading.
            Timber.e("Obstacle distances getting error: %d: %s", djiError.errorCode, djiError.description)
        }
    }

    init {
        // Registration happens once here, against the FlightAssistant passed in; reassigning
        // flightAssistant later does not register the callbacks on the new one.
        setupCallbacks()
    }

    private fun setupCallbacks() {
        flightAssistant.setVisualPerceptionInformationCallback(perceptionInformationCallback)
        flightAssistant.setVisionControlStateUpdatedcallback(object : VisionControlState.Callback {
            override fun onUpdate(visionControlState: VisionControlState) {
                Timber.d("VisionControlStateUpdated isActive = " +
                        "${visionControlState.isAdvancedPilotAssistanceSystemActive},isAvoiding = ${visionControlState.isAvoidingActiveObstacleCollision}, " +
                        "isAscentLimitedByObstacle = ${visionControlState.isAscentLimitedByObstacle},isBraking = ${visionControlState.isBraking}")
            }
        })
        flightAssistant.setVisionDetectionStateUpdatedCallback(object : VisionDetectionState.Callback {
            override fun onUpdate(visionDetectionState: VisionDetectionState) {
                Timber.d("VisionDetectionStateUpdated: isUSed = ${visionDetectionState.isSensorBeingUsed},"+
                        " avoidAlertLevel=${visionDetectionState.avoidAlertLevel},isDisabled = ${visionDetectionState.isDisabled}, "+
                        "detectionSectors.size = ${visionDetectionState.detectionSectors?.size ?: -1},"+
                        "obstacleDistanceInMeters = ${visionDetectionState.obstacleDistanceInMeters}, position = ${visionDetectionState.position.name}")
            }
        })
    }

    override fun setDataEventListener(listener: ((ObstacleDetectionData) -> Void?)?) {
        // Stores into the base class field that the perception callback reads on each reading.
        super.onDataEventListener = listener
    }

    companion object {
        // Front covers 300..60 degrees, rear covers 120..240 degrees; each is reduced to 4 sectors of 30 degrees.
        @JvmStatic
        fun processDistancesToData(distances: IntArray): ObstacleDetectionData {
            // Needs at least 360 readings or slice throws. The 121 values split into groups of 30
            // by integer division, so the groups are degrees 300-329, 330-359, 0-29 and 30-59, and
            // the reading at 60 is never used.
            val frontLeft = reduceNumberOfSectorsEvenly(distances.slice(300..359) + distances.slice(0..60),4)
            // Same split: the groups are 120-149, 150-179, 180-209 and 210-239, and the reading at
            // 240 is left out.
            val side = reduceNumberOfSectorsEvenly(distances.slice(120..240),4)
            val frontSectors = arrayListOf<Sector>().apply {
                frontLeft.forEachIndexed { index, it ->
                    val fromAngle = -60 + 30 * index
                    val toAngle = fromAngle + 30
                    // A group with no non-zero reading yields 0 meters.
                    val fromMeters = it / 1000f
                    add(Sector(index,fromAngle,toAngle,fromMeters, convertDistanceToWarning(fromMeters)))
                }
            }
            val sideSectors = arrayListOf<Sector>().apply {
                // Indexes restart at 0, so front and rear sectors share indexes 0 to 3 and differ
                // only by angle.
                side.forEachIndexed { index, i ->
                    val fromAngle = 120 + 30 * index
                    val toAngle = fromAngle + 30
                    val fromMeters = i / 1000f
                    add(Sector(index,fromAngle,toAngle,fromMeters, convertDistanceToWarning(fromMeters)))
                }
            }
            // Front sectors come first, then rear, eight in all.
            return ObstacleDetectionData(frontSectors + sideSectors)
        }

        // Keeps the smallest non-zero distance of each group of readings.
        @JvmStatic
        fun reduceNumberOfSectorsEvenly(
            distances: List<Int>,
            numberOfTargetSectors: Int
        ): IntArray {
            // Integer division, so readings left over after the last full group are skipped, and a
            // target of 0 throws ArithmeticException.
            val numberToValuesInSectors: Int = distances.size / numberOfTargetSectors
            return IntArray(numberOfTargetSectors).apply {
                for (i in 0 until numberOfTargetSectors) {
                    // 0 marks a group with no value yet, so the first non-zero reading replaces it.
                    var minValue = 0
                    for (j in 0 until numberToValuesInSectors) {
                        val actualIndex = i * numberToValuesInSectors + j
                        // Example: the group [0, 5, 3, 0] gives 3, while a group of only zeros
                        // stays 0.
                        if (distances[actualIndex] != 0 && (minValue == 0 || distances[actualIndex] < minValue)) minValue = distances[actualIndex]
                    }
                    this[i] = minValue
                }
            }
        }
    }
}

/*
 * Turns a Mission into the serialized protobuf body of command 192, which the base class frames
 * and splits into chunks. Reading body calls serialize, which builds a MISSION_UPLOAD
 * Device_command with the route name, an optional altitude origin, failsafe actions and a safe
 * altitude. It then appends one sub-command per convertible mission item, in list order. toCommand
 * picks the converter by item type: waypoints become MISSION_MOVE, and ChangeSpeed, Wait and Yaw
 * become their own commands, while the other known types are dropped. Angles and coordinates are
 * converted from degrees to radians before encoding.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.vsm_to_skyhub_messages

import com.dalrevo.android.connector.proto.ProtoFieldConstants.Commands
import com.dalrevo.android.connector.proto.Transformations
import com.dalrevo.android.model.mission.Mission
import com.dalrevo.android.model.mission.attributes.EmergencyActionType
import com.dalrevo.android.model.mission.items.MissionItem
import com.dalrevo.android.model.mission.items.command.CameraAttitude
import com.dalrevo.android.model.mission.items.command.CameraFocus
import com.dalrevo.android.model.mission.items.command.CameraMediaFileInfo
import com.dalrevo.android.model.mission.items.command.CameraSeriesDistance
import com.dalrevo.android.model.mission.items.command.CameraSeriesTime
import com.dalrevo.android.model.mission.items.command.CameraTrigger
import com.dalrevo.android.model.mission.items.command.CameraZoom
import com.dalrevo.android.model.mission.items.command.ChangeSpeed
import com.dalrevo.android.model.mission.items.command.LidarRecordingControl
import com.dalrevo.android.model.mission.items.command.MissionPause
import com.dalrevo.android.model.mission.items.command.MissionResume
import com.dalrevo.android.model.mission.items.command.Panorama
import com.dalrevo.android.model.mission.items.command.ReturnToHome
import com.dalrevo.android.model.mission.items.command.Takeoff
import com.dalrevo.android.model.mission.items.command.Wait
import com.dalrevo.android.model.mission.items.command.Yaw
import com.dalrevo.android.model.mission.items.spatial.BaseSpatialItem
import com.dalrevo.android.model.mission.items.spatial.Land
import com.dalrevo.android.model.mission.items.spatial.PointOfInterest
import com.dalrevo.android.model.mission.items.spatial.SplineWaypoint
import com.dalrevo.android.model.mission.items.spatial.StopAndTurnWaypoint
import com.dalrevo.android.model.mission.items.spatial.StraightWaypoint
import com.dalrevo.ucs.proto.addParam
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Turn_type
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Turn_type.TURN_TYPE_SPLINE
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Turn_type.TURN_TYPE_STOP_AND_TURN
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command

class UploadMissionMsg(val mission: Mission) : VsmToSkyhubCommandMsg() {

    override val id: Short
        get() = 192

    override val name: String
        get() = "upload_mission"

    /**
     * Computed on every read, so each access re-serializes the mission as it is at that moment; an
     * unsupported item makes the read throw.
     */
    override val body: ByteArray
        get() = serialize(mission)

    private fun serialize(mission: Mission): ByteArray {
        val commandBuilder = Device_command.newBuilder()
            .setCommandId(Commands.MISSION_UPLOAD.id)
            .addParam(Commands.MISSION_UPLOAD_NAME, mission.routeName)

        // Added only when the mission has an altitude origin; a null value omits the parameter
        // instead of sending a default.
        mission.altitudeOrigin?.let {
            commandBuilder.addParam(
                Commands.MISSION_UPLOAD_ALTITUDE_ORIGIN,
                it
            )
        }

        // Without mission attributes, none of the three loss actions and no safe altitude are
        // sent.
        mission.missionAttributes?.let { missionAttributes ->
            commandBuilder
                .addParam(
                    Commands.MISSION_UPLOAD_RC_LOSS_ACTION,
                    missionAttributes.rcLostAction.toProto()
                )
                .addParam(
                    Commands.MISSION_UPLOAD_GPS_LOSS_ACTION,
                    missionAttributes.gpsLostAction.toProto()
                )
                .addParam(
                    Commands.MISSION_UPLOAD_LOW_BATTERY_ACTION,
                    missionAttributes.lowBatteryAction.toProto()
                )

            // When doNotModifyRTH is set, the safe altitude is left out, so only the three
            // failsafe actions are sent with the attributes.
            if (!missionAttributes.doNotModifyRTH) {
                commandBuilder.addParam(
                    Commands.MISSION_UPLOAD_SAFE_ALTITUDE,
                    missionAttributes.returnAltitudeAmsl
                )
            }
        }

        // mapNotNull drops items that toCommand maps to null, so sub-commands keep the mission
        // order minus the skipped items; for example, [waypoint, CameraZoom, Wait] yields two
        // sub-commands, MOVE then WAIT.
        mission.missionItems.mapNotNull { missionItem ->
            toCommand(missionItem)
        }.forEach { subCommand ->
            commandBuilder.addSubCommands(subCommand)
        }

        return commandBuilder.build().toByteArray()
    }

    /**
     * Private extension so the three failsafe parameters above share one conversion through
     * Transformations.
     */
    private fun EmergencyActionType.toProto() = Transformations.toProtoFailsafeAction(this)

    /**
     * Returns null for listed item types that have no sub-command and throws RuntimeException for
     * any other MissionItem subtype, which aborts the whole serialization; a new subtype must be
     * added to one of the branches.
     */
    private fun toCommand(missionItem: MissionItem): Device_command? {
        return when (missionItem) {
            is CameraTrigger -> null
            is StraightWaypoint -> straightWaypointToCommand(missionItem)
            is StopAndTurnWaypoint -> stopAndTurnWaypointToCommand(missionItem)
            is SplineWaypoint -> splineWaypointToCommand(missionItem)
            is ChangeSpeed -> changeSpeedToCommand(missionItem)
            is Wait -> waitToCommand(missionItem)
            is Yaw -> yawToCommand(missionItem)
            is PointOfInterest,
            is Land,
            is MissionResume,
            is CameraZoom,
            is Panorama,
            is CameraAttitude,
            is CameraFocus,
            is CameraMediaFileInfo,
            is Takeoff,
            is MissionPause,
            is CameraSeriesDistance,
            is CameraSeriesTime,
            is ReturnToHome,
            is LidarRecordingControl -> null
            else -> throw RuntimeException("Unexpected mission item: '" + missionItem.javaClass.name + "'.")
        }
    }

    /**
     * The heading is sent in radians, so an angle of 90 becomes about 1.5708.
     */
    private fun yawToCommand(item: Yaw): Device_command {
        return Device_command.newBuilder()
            .setCommandId(Commands.MISSION_SET_HEADING.id)
            .addParam(Commands.MISSION_SET_HEADING_HEADING, Math.toRadians(item.angle))
            .build()
    }

    /**
     * Only the ground speed comes from the item; the vertical speed parameter is always sent as 0.
     */
    private fun changeSpeedToCommand(item: ChangeSpeed): Device_command {
        return Device_command.newBuilder()
            .setCommandId(Commands.MISSION_SET_SPEED.id)
            .addParam(Commands.MISSION_SET_SPEED_GROUND_SPEED, item.speed)
            .addParam(Commands.MISSION_SET_SPEED_VERTICAL_SPEED, 0)
            .build()
    }

    /**
     * time is converted to Double before dividing by 1000, so 2500 becomes 2.5 instead of being
     * truncated to 2.
     */
    private fun waitToCommand(item: Wait): Device_command {
        return Device_command.newBuilder()
            .setCommandId(Commands.MISSION_WAIT.id)
            .addParam(Commands.MISSION_WAIT_TIME, item.time.toDouble() / 1000)
            .build()
    }

    private fun straightWaypointToCommand(item: StraightWaypoint): Device_command {
        return waypointToCommand(item, TURN_TYPE_SPLINE)
    }

    private fun splineWaypointToCommand(item: SplineWaypoint): Device_command {
        return waypointToCommand(item, TURN_TYPE_SPLINE)
    }

    /**
     * Only this waypoint kind is sent with the stop-and-turn turn type.
     */
    private fun stopAndTurnWaypointToCommand(item: StopAndTurnWaypoint): Device_command {
        return waypointToCommand(item, TURN_TYPE_STOP_AND_TURN)
    }

    /**
     * Shared by all waypoint kinds: latitude and longitude go from degrees to radians (45.0
     * becomes about 0.7854), altitude AMSL and ground elevation are passed unchanged, and the turn
     * type is sent as its protobuf number.
     */
    private fun waypointToCommand(item: BaseSpatialItem, turnType: Turn_type): Device_command {
        return Device_command.newBuilder()
            .setCommandId(Commands.MISSION_MOVE.id)
            .addParam(Commands.MISSION_MOVE_LATITUDE, Math.toRadians(item.lat))
            .addParam(Commands.MISSION_MOVE_LONGITUDE, Math.toRadians(item.lon))
            .addParam(Commands.MISSION_MOVE_ALTITUDE_AMSL, item.altitudeAmsl)
            .addParam(Commands.MISSION_MOVE_GROUND_ELEVATION, item.groundElevation)
            .addParam(Commands.MISSION_MOVE_TURN_TYPE, turnType.number)
            .build()
    }
}

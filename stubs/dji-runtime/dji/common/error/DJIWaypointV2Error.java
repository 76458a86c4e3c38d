// Run-time stand-in for the DJI SDK's dji.common.error.DJIWaypointV2Error.
package dji.common.error;

public class DJIWaypointV2Error extends DJIError {
    public static DJIWaypointV2Error MISSION_WAYPOINT_COMMAND_CANNOT_EXECUTE =
            new DJIWaypointV2Error("The mission command cannot be executed now.", -3001);

    public DJIWaypointV2Error(String description, int errorCode) {
        super(description, errorCode);
    }
}

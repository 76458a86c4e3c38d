// Run-time stand-in for the DJI SDK's dji.common.airlink.PhysicalSource: the camera or input a
// video feed carries.
package dji.common.airlink;

public enum PhysicalSource {
    EXT, LB, HDMI, AV, MAIN_CAM, FPV_CAM, LEFT_CAM, RIGHT_CAM, TOP_CAM, UNKNOWN
}

// Run-time stand-in for the DJI SDK's dji.common.VideoDataChannel: the video source a Lightbridge link carries.
package dji.common;

public enum VideoDataChannel {
    FPV_CAMERA, HD_GIMBAL, HDMI, AV, UNKNOWN
}

// Run-time stand-in for the DJI SDK's dji.common.camera.CameraVideoStreamSource.
package dji.common.camera;

public enum CameraVideoStreamSource {
    DEFAULT, WIDE, ZOOM, INFRARED_THERMAL, UNKNOWN
}

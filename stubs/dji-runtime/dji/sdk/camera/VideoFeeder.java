// Run-time stand-in for the DJI SDK's dji.sdk.camera.VideoFeeder. The stand-in aircraft sends no
// video, so there is no feeder: getInstance() returns null, as the SDK does without a video link.
package dji.sdk.camera;

public class VideoFeeder {
    private VideoFeeder() {
    }

    public static VideoFeeder getInstance() {
        return null;
    }
}

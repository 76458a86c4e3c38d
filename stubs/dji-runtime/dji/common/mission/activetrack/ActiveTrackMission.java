// Run-time stand-in for the DJI SDK's dji.common.mission.activetrack.ActiveTrackMission: the target
// to track, as a rectangle on the camera view (fractions of its width and height; a point has a
// right and bottom of 0), and the way to follow it.
package dji.common.mission.activetrack;

import android.graphics.RectF;

public class ActiveTrackMission {
    private final RectF targetRect;
    private final ActiveTrackMode mode;

    public ActiveTrackMission(RectF targetRect, ActiveTrackMode mode) {
        this.targetRect = targetRect;
        this.mode = mode;
    }

    public RectF getTargetRect() {
        return targetRect;
    }

    public ActiveTrackMode getMode() {
        return mode;
    }
}

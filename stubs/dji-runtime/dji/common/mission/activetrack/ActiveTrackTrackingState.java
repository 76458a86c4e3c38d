// Run-time stand-in for the DJI SDK's dji.common.mission.activetrack.ActiveTrackTrackingState (with
// its Builder): the tracked target, where it is on the camera view and how sure the aircraft is of it.
package dji.common.mission.activetrack;

import android.graphics.RectF;

public class ActiveTrackTrackingState {
    private final ActiveTrackTargetState state;
    private final ActiveTrackTargetType type;
    private final RectF targetRect;
    private final int targetIndex;
    private final ActiveTrackCannotConfirmReason reason;

    private ActiveTrackTrackingState(Builder builder) {
        state = builder.state;
        type = builder.type;
        targetRect = builder.targetRect;
        targetIndex = builder.targetIndex;
        reason = builder.reason;
    }

    public ActiveTrackTargetState getState() {
        return state;
    }

    /**
     * Always UNKNOWN in this stub, as the reason is always NONE and the index 0, since its Builder
     * sets none of them; the DJI SDK reports them for the tracked target.
     */
    public ActiveTrackTargetType getType() {
        return type;
    }

    public RectF getTargetRect() {
        return targetRect;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public ActiveTrackCannotConfirmReason getReason() {
        return reason;
    }

    public static final class Builder {
        private ActiveTrackTargetState state = ActiveTrackTargetState.UNKNOWN;
        private ActiveTrackTargetType type = ActiveTrackTargetType.UNKNOWN;
        private RectF targetRect;
        private int targetIndex;
        private ActiveTrackCannotConfirmReason reason = ActiveTrackCannotConfirmReason.NONE;

        public Builder state(ActiveTrackTargetState state) {
            this.state = state;
            return this;
        }

        public Builder targetRect(RectF targetRect) {
            this.targetRect = targetRect;
            return this;
        }

        public ActiveTrackTrackingState build() {
            return new ActiveTrackTrackingState(this);
        }
    }
}

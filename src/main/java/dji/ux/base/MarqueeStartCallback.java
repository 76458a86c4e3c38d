/*
 * On its frame, starts a marquee run by setting the owner's state to 2 and drawing the first frame
 * at once.
 */
package dji.ux.base;

import android.os.SystemClock;
import android.view.Choreographer;

class MarqueeStartCallback implements Choreographer.FrameCallback {

    final MarqueeTextView.MarqueeState owner;

    MarqueeStartCallback(MarqueeTextView.MarqueeState owner) {
        this.owner = owner;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        owner.state = 2;
        // The start time is uptime in milliseconds, not the nanosecond frame time passed in.
        owner.startTime = SystemClock.uptimeMillis();
        owner.updateFrame();
    }
}

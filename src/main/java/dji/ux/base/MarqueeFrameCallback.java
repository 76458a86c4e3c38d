/*
 * Choreographer frame callback that passes each frame to its owning marquee state's updateFrame,
 * ignoring the frame time it receives.
 */
package dji.ux.base;

import android.view.Choreographer;

class MarqueeFrameCallback implements Choreographer.FrameCallback {

    final MarqueeTextView.MarqueeState owner;

    MarqueeFrameCallback(MarqueeTextView.MarqueeState owner) {
        this.owner = owner;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        owner.updateFrame();
    }
}

/*
 * Moves the owner's scroll position back one step per frame, only while its state is 2.
 */
package dji.ux.base;

import android.view.Choreographer;

class MarqueeStepCallback implements Choreographer.FrameCallback {

    final MarqueeTextView.MarqueeState owner;

    MarqueeStepCallback(MarqueeTextView.MarqueeState owner) {
        this.owner = owner;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (owner.state == 2) {
            // Decrementing stops once scrollStep reaches -1, so the position set below never drops
            // under -1.
            if (owner.scrollStep >= 0) {
                owner.scrollStep--;
            }
            owner.setScrollPosition(owner.scrollStep);
        }
    }
}

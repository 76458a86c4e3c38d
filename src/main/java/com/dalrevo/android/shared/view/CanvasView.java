/*
 * Base view that recomputes its center whenever its size changes. It then lets the subclass
 * precompute geometry in onSizeReady and draws through onDrawMe only after that step has finished.
 * onSizeChanged and onDraw are final, so subclasses hook in only through the abstract methods.
 */
package com.dalrevo.android.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dalrevo.android.model.dto.FloatPair;
import com.dalrevo.android.model.dto.IntPair;

public abstract class CanvasView extends View {

    private boolean ready = false;
    protected final IntPair center = new IntPair(0, 0);
    protected FloatPair xy = new FloatPair();

    public CanvasView(Context context) {
        super(context);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This base class never calls init itself; subclass constructors call it after super.
     */
    protected abstract void init(Context context, AttributeSet attrs, int defStyle);

    protected abstract void onSizeReady(int width, int height);

    protected abstract void onDrawMe(Canvas canvas);

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Cleared first so no draw uses geometry from the old size; a zero width or height leaves
        // it false, so nothing is drawn.
        ready = false;

        if (width == 0 || height == 0) {
            center.x = 0;
            center.y = 0;
            return;
        }

        // Integer division, so a width of 101 gives a center x of 50.
        center.x = width / 2;
        center.y = height / 2;

        onSizeReady(width, height);

        ready = true;

        // Requests a redraw so the newly computed geometry is shown.
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (!ready) return;
        onDrawMe(canvas);
    }

    public IntPair getCenter() {
        return center;
    }

}

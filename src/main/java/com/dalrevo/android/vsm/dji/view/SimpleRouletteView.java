/*
 * Draws a 3-pixel white outlined circle at the inherited center point, with a pixel radius set
 * through setParams. The paint is built in the init override, which each constructor calls after
 * super. setParams stores the radius and requests a redraw; drawing happens in onDrawMe.
 */
package com.dalrevo.android.vsm.dji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dalrevo.android.shared.view.CanvasView;

/**
 * Draws a circle of the given radius (in pixels) around the view centre; a radius of 0 draws
 * nothing.
 */
public class SimpleRouletteView extends CanvasView {

    private Paint paint;
    private float radius = 0f;

    public SimpleRouletteView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SimpleRouletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SimpleRouletteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setParams(float radius) {
        this.radius = radius;
        // postInvalidate queues the redraw on the UI thread, so setParams may be called from
        // another thread.
        postInvalidate();
    }

    @Override
    protected void onSizeReady(int width, int height) {
    }

    @Override
    protected void onDrawMe(Canvas canvas) {
        // Negative radii are skipped the same way as 0.
        if (radius <= 0) return;
        canvas.drawCircle(center.x, center.y, radius, paint);
    }
}

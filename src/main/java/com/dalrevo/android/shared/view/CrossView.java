/*
 * Draws a cross of two line segments centered in the view. It is styled from XML attributes read
 * in init, with its endpoints computed in onSizeReady from the smaller view dimension, the scale
 * factors and the rotation angle. onDrawMe then strokes the two lines with the cached paint.
 */
package com.dalrevo.android.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dalrevo.android.model.utils.CanvasUtils;
import com.dalrevo.android.shared.R;

public class CrossView extends CanvasView {

    /**
     * These field values are used as defaults when an attribute is absent from the XML.
     */
    private int strokeColor = Color.RED;
    private int strokeWidth = 10;
    private int rotateDeg = 45;
    private float scaleX = 0.3F;
    private float scaleY = 0.3F;

    private double[] xyOrigin;
    private Paint paint;

    public CrossView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CrossView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {

        // attrs is null for the code-only constructor, and then every lookup below returns the
        // field defaults.
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CrossView, defStyleAttr, 0);

        strokeColor = a.getColor(R.styleable.CrossView_strokeColor, strokeColor);
        // XML dimensions are converted to pixels; the fallback of 10 is already taken as pixels.
        strokeWidth = a.getDimensionPixelSize(R.styleable.CrossView_strokeWidth, strokeWidth);

        scaleX = a.getFloat(R.styleable.CrossView_scaleX, scaleX);
        scaleY = a.getFloat(R.styleable.CrossView_scaleY, scaleY);
        rotateDeg = a.getInt(R.styleable.CrossView_rotateDeg, rotateDeg);

        a.recycle();

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeReady(int width, int height) {
        // Using the smaller side keeps the cross inside the view. For example, a 400x300 view with
        // scale 0.3 gives deltaX 45, an arm 90 px long.
        float minDim = height < width ? height : width;
        float deltaX = minDim * scaleX / 2;
        float deltaY = minDim * scaleY / 2;

        // Four x,y pairs relative to the center: the horizontal line goes from (-dx,0) to (dx,0)
        // and the vertical line from (0,dy) to (0,-dy).
        double[] xyCenter = {-deltaX, 0, +deltaX, 0, 0, +deltaY, 0, -deltaY};
        xyOrigin = new double[8];

        // Receives the angle converted to radians and the view center, and writes the resulting
        // canvas coordinates into xyOrigin.
        CanvasUtils.yawPointsAndTranslateToCanvas(
                xyCenter, xyOrigin,
                Math.toRadians(rotateDeg),
                center.x, center.y);
    }

    @Override
    protected void onDrawMe(Canvas canvas) {
        // Slots 0-3 hold the first line and 4-7 the second. The ready flag guarantees onSizeReady
        // has already filled xyOrigin.
        canvas.drawLine(
                (float) xyOrigin[0],
                (float) xyOrigin[1],
                (float) xyOrigin[2],
                (float) xyOrigin[3],
                paint);

        canvas.drawLine(
                (float) xyOrigin[4],
                (float) xyOrigin[5],
                (float) xyOrigin[6],
                (float) xyOrigin[7],
                paint);
    }

}

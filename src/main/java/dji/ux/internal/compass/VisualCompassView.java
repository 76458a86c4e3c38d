/*
 * Draws a circular distance gauge of concentric rings whose spacing and fading follow a distance
 * value, with seven filled sectors colored by obstacle level beneath them when mHasVisual is true.
 * onDraw calls drawObstacleInfo, which paints the sectors first and then the rings on top. All
 * shapes share one Paint, and its style and color are reset before each shape. findMod turns the
 * distance into a fraction from 0 to under 1 that both tightens the ring spacing and fades the odd
 * rings through getVirtualColor. The setters change the interval, line count or distance and
 * request a redraw with postInvalidate.
 */
package dji.ux.internal.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import dji.ux.R;
import dji.ux.utils.DisplayUtil;

public class VisualCompassView extends View {

    /**
     * Each sector spans 1/28 of a circle, about 12.86 degrees, so seven of them cover a quarter
     * turn.
     */
    private static final float ANGLE_OBSTACLE = 360f / 28f;

    private int mInterval = 100;
    private float mDistance = 400f;
    private int mLines = 4;
    private int[] mObstacleLight = new int[] {5, 5, 5, 5, 5, 5, 5};
    private final Paint mPaint = new Paint();
    private int mColor = 0x77ffffff;
    private int mWidth = 0;
    private final RectF mTmpRect = new RectF();
    private boolean mHasVisual = false;

    public VisualCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawDistance(Canvas canvas) {
        float mod = findMod(mDistance);
        float radius = (getWidth() - 2) * .5f;
        float realStartX = radius + 1;
        // With a width of 202, the radius is 100 and the centre is at 101; at mod 0 the interval
        // is 25, giving rings at 25, 50 and 75, while at mod 0.5 it is about 16.7, giving five
        // rings. Odd rings use the faded start color and even rings use mColor.
        float interval = radius / ((mod + 1) * 4);
        int startColor = getVirtualColor(mod);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        canvas.drawCircle(realStartX, realStartX, radius, mPaint);

        int k = 1;
        float temHeight = k * interval;
        int color = mColor;
        while (temHeight < radius) {
            if (k % 2 == 0) {
                color = mColor;
            } else {
                color = startColor;
            }
            k++;
            mPaint.setColor(color);
            canvas.drawCircle(realStartX, realStartX, temHeight, mPaint);
            temHeight = k * interval;
        }
    }

    private void drawObstacleInfo(Canvas canvas) {
        if (mHasVisual) drawVisual(canvas);
        drawDistance(canvas);
    }

    private void drawVisual(Canvas canvas) {
        int size = getWidth() - 1;
        RectF rectF = mTmpRect;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 7; i++) {
            mPaint.setColor(getVisualColor(mObstacleLight[i]));
            rectF.set(1, 1, size, size);
            // Sectors start at -134 degrees and run clockwise to about -43, the upper quarter; the
            // extra degree added to both start and sweep makes neighbouring sectors overlap so no
            // gap shows between them.
            canvas.drawArc(rectF, i * ANGLE_OBSTACLE - 135 + 1, ANGLE_OBSTACLE + 1, true, mPaint);
        }
    }

    // fractional part of log2(distance / (interval * lines)), 0 within the base range
    private float findMod(float distance) {
        float mod = 0f;
        // With interval 100 and 4 lines the base is 400; a distance of 1000 gives log2(2.5) ≈
        // 1.32, so mod ≈ 0.32.
        float it = mInterval * mLines;
        if (distance > it) {
            mod = (float) (Math.log(distance / it) / Math.log(2));
            int val = (int) mod;
            mod = mod - val;
        }
        return mod;
    }

    private int getVirtualColor(float mod) {
        // At mod 0.5 the alpha of mColor drops from 0x77 (119) to 59, while the RGB channels stay
        // unchanged.
        float alpha = 1f - mod;
        int virtualColor = Color.argb((int) (Color.alpha(mColor) * alpha),
                Color.red(mColor), Color.green(mColor),
                Color.blue(mColor));
        return virtualColor;
    }

    private int getVisualColor(int obs) {
        // Levels 0 to 4 each get their own color; any other level, including the default 5, gets
        // the last color.
        return (4 == obs) ? 0xaa0be315
                : (3 == obs) ? 0x550be315
                : (2 == obs) ? 0x55d0021b
                : (1 == obs) ? 0xaad0021b
                : (0 == obs) ? 0xffd0021b
                : 0xff0be315;
    }

    private void init() {
        if (this.isInEditMode()) {
            return;
        }

        mPaint.setAntiAlias(true);
        mPaint.setColor(getContext().getResources().getColor(R.color.white_transparent));
        mPaint.setStyle(Paint.Style.STROKE);

        //原始尺寸是1px -> 1dp
        mWidth = DisplayUtil.dip2px(getContext(), 1f);
        //处理最大不超过2px -> 2dp的情况
        if (mWidth > 2) mWidth = 2;

        mPaint.setStrokeWidth(mWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawObstacleInfo(canvas);
    }

    public void setDistance(float dis) {
        // Redraws only when the distance actually changes; postInvalidate may be called from a
        // thread other than the UI thread.
        if (mDistance != dis) {
            mDistance = dis;
            postInvalidate();
        }
    }

    public void setHasVisual(boolean hasVisual) {
        postInvalidate();
    }

    public void setInterval(int val) {
        this.mInterval = val;
        postInvalidate();
    }

    public void setLineDistance(int length) {
        // Integer division: a length of 350 with interval 100 gives 3 lines, so call setInterval
        // first and keep mInterval non-zero.
        mLines = length / mInterval;
        postInvalidate();
    }

    public void setLines(int val) {
        mLines = val;
        postInvalidate();
    }

}

/*
 * Draws a battery gauge from the public fields on each onDraw, in a bar that fills the middle
 * third of the view's height. A grey background is always drawn. Only when isConnected is set are
 * the green, yellow and red layers, the two white dots and the text drawn. Each layer starts at
 * the left edge, and later layers are drawn over earlier ones. toX maps a percentage to a pixel x
 * after clamping it into 0..100.
 */
package com.dalrevo.android.vsm.dji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery gauge: a bar filled to the charge (green), with the go-home (yellow) and land-now (red)
 * levels over it, the two warning thresholds as white dots and the remaining time as text. The
 * owner sets the public fields and calls invalidate(); percentages are 0..100.
 */
public class RemainingFlightTimeView extends View {

    /**
     * When null, no text is drawn.
     */
    public String flightTimeText = "";
    public float greenPercentage;
    public float yellowPercentage;
    public float redPercentage;
    /**
     * Ints, but they are passed to toX as floats like the bar levels.
     */
    public int whiteDot1Percentage;
    public int whiteDot2Percentage;
    public boolean isConnected;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RemainingFlightTimeView(Context context) {
        super(context);
        init();
    }

    public RemainingFlightTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemainingFlightTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        if (width == 0 || height == 0) return;

        // With no aircraft only the empty bar is drawn.
        final float barTop = height / 3f;
        // Example: height 90 gives a bar from 30 to 60 and leaves 30 pixels above it for the text.
        final float barBottom = height * 2f / 3f;
        barPaint.setColor(Color.DKGRAY);
        canvas.drawRect(0, barTop, width, barBottom, barPaint);
        if (!isConnected) return;

        // Every layer starts at x = 0 and they are drawn green, yellow, red. With green 80, yellow
        // 30 and red 10, red shows 0–10%, yellow 10–30% and green 30–80%.
        barPaint.setColor(Color.GREEN);
        canvas.drawRect(0, barTop, toX(greenPercentage), barBottom, barPaint);
        barPaint.setColor(Color.YELLOW);
        canvas.drawRect(0, barTop, toX(yellowPercentage), barBottom, barPaint);
        barPaint.setColor(Color.RED);
        canvas.drawRect(0, barTop, toX(redPercentage), barBottom, barPaint);

        // The dot's diameter equals the bar thickness, so each dot spans the whole bar height.
        final float dotRadius = (barBottom - barTop) / 2f;
        final float dotY = (barTop + barBottom) / 2f;
        barPaint.setColor(Color.WHITE);
        canvas.drawCircle(toX(whiteDot1Percentage), dotY, dotRadius, barPaint);
        canvas.drawCircle(toX(whiteDot2Percentage), dotY, dotRadius, barPaint);

        if (flightTimeText != null) {
            // The text size equals the space above the bar, and the baseline sits 2 pixels above
            // the bar. The text is centred on the green end, so near either edge half of it can
            // fall outside the view.
            textPaint.setTextSize(barTop);
            canvas.drawText(flightTimeText, toX(greenPercentage), barTop - 2, textPaint);
        }
    }

    private float toX(float percentage) {
        // Example with width 200: 50 gives 100, 150 is clamped to 100 and gives 200, and -5 gives
        // 0.
        return getWidth() * Math.min(100, Math.max(0, percentage)) / 100f;
    }
}

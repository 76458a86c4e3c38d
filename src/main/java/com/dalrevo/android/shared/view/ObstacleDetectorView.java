/*
 * Draws an obstacle proximity display: ring segments, direction arrows and framed text labels
 * placed on circular orbits that are tilted by PITCH_DEG and projected onto the view. Callers hand
 * in segment, paint, arrow and text arrays through the public setupSectors, then set each
 * segment's paintIndex entries, each arrow's draw flag and each text's string; onDraw reads those
 * fields each time it runs. onSizeChanged derives every size from the smaller view side, marks the
 * view ready and builds a cached Path for each segment ring, arrow and text frame. If the view is
 * already sized, setupSectors rebuilds those paths at once, so onDraw only paints cached geometry
 * and never computes it.
 */
package com.dalrevo.android.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalrevo.android.model.utils.CanvasUtils;

public class ObstacleDetectorView extends View {

    //region CONSTANTS

    public static final Paint LEVEL_0 = buildPaint(Color.GREEN, 102);
    public static final Paint LEVEL_1 = buildPaint(Color.GREEN, 160);
    /**
     * The color literal has no alpha byte, so it would be fully transparent on its own; the
     * setAlpha call inside buildPaint supplies the opacity.
     */
    public static final Paint LEVEL_2 = buildPaint(0xFFC700, 102);
    public static final Paint LEVEL_3 = buildPaint(0xFFC700, 160);
    public static final Paint LEVEL_4 = buildPaint(Color.RED, 102);
    public static final Paint LEVEL_5 = buildPaint(Color.RED, 160);
    /**
     * Ordered by severity, with two opacities (102, then 160) per color, so a segment's paintIndex
     * of 0 to 5 selects both color and intensity.
     */
    public static final Paint[] DJI_STYLE_LEVEL_PAINTS = {
            LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5
    };

    /**
     * Yaw ranges are in degrees; neighbouring segments leave a 2-degree gap, for example -16 to
     * -14, so the drawn pieces stay visibly separate.
     */
    public static final ArcSegment TOP_S1 = new ArcSegment(-29, -16);
    public static final ArcSegment TOP_S2 = new ArcSegment(-14, -1);
    public static final ArcSegment TOP_S3 = new ArcSegment(1, 14);
    public static final ArcSegment TOP_S4 = new ArcSegment(16, 29);

    /**
     * A merged segment is drawn as one wide ring instead of three thin concentric ones, so it has
     * a single paintIndex slot.
     */
    public static final ArcSegment RIGHT_S = new ArcSegment(61, 119, true);

    public static final ArcSegment BOTTOM_S1 = new ArcSegment(151, 164);
    public static final ArcSegment BOTTOM_S2 = new ArcSegment(166, 179);
    public static final ArcSegment BOTTOM_S3 = new ArcSegment(181, 194);
    public static final ArcSegment BOTTOM_S4 = new ArcSegment(196, 209);

    public static final ArcSegment LEFT_S = new ArcSegment(241, 299, true);

    public static final ArcSegment[] DJI_STYLE_SEGMENTS = {
            TOP_S1, TOP_S2, TOP_S3, TOP_S4,
            RIGHT_S,
            BOTTOM_S1, BOTTOM_S2, BOTTOM_S3, BOTTOM_S4,
            LEFT_S
    };

    /**
     * Each arrow's yaw is the centre direction of one side's segments: 0 top, 90 right, 180
     * bottom, 270 left.
     */
    public static final Arrow TOP = new Arrow(0);
    public static final Arrow RIGHT = new Arrow(90);
    public static final Arrow BOTTOM = new Arrow(180);
    public static final Arrow LEFT = new Arrow(270);
    public static final Arrow[] DJI_STYLE_ARROWS = {
            TOP, RIGHT, BOTTOM, LEFT
    };

    /**
     * Labels reuse the arrow yaws so each text box sits on the same direction as its arrow, on an
     * inner orbit.
     */
    public static final Text[] DJI_STYLE_TEXTS = {
            new Text(TOP.yaw),
            new Text(RIGHT.yaw),
            new Text(BOTTOM.yaw),
            new Text(LEFT.yaw),
    };

    //endregion

    //region CONFIGS

    // angle between camera and mobile device screen
    private static final double PITCH_DEG = 45;

    // The width of the arc relative to the smaller view side
    private static final double ARC_WIDTH_SCALE = 0.024;

    // The width of the arrow relative to the smaller view side
    private static final double ARROW_WIDTH_SCALE = 0.015;

    // The diameter of the outer orbit relative to the smaller view side
    private static final double OUTER_ORBIT_DIAMETER_SCALE = 1.2;

    // Distance between two orbits relative to the smaller view side
    private static final double ORBIT_RADIUS_INTERVAL = 0.03;

    // step in degrees used to reduce a circle path to a polygon path
    private static final int ARC_POLY_SEGMENT_DEG = 5;

    //endregion

    //region PUBLIC FIELDS

    public ArcSegment[] sectors;
    public Arrow[] arrows;
    public Text[] texts;

    //endregion

    //region PRIVATE FIELDS

    private boolean debug = false;
    /**
     * Set only after onSizeChanged sees a non-zero size; every setup method and onDraw returns
     * early while it is false.
     */
    private boolean ready = false;
    private int minSide = 0;

    private Paint arrowPaint;
    private Paint textPaint;
    private Paint textFramePaint;
    private Paint textFrameBorderPaint;
    private Paint debugPaint;
    /**
     * Indexed by ArcSegment.paintIndex values in onDraw, so every index a caller stores must be
     * below this array's length.
     */
    private Paint[] levelPaints;

    private int centerX = 0;
    private int centerY = 0;
    private double outerOrbitRadius = 0;
    /**
     * Passed as the projection parameter to CanvasUtils.rotate3d and set to twice the smaller view
     * side.
     */
    private double cameraFov = 0;
    private double orbitRadiusInterval = 0;
    private double arcWidth = 0;

    // text dimensions and sizes
    private static final String TEXT_SAMPLE = "x33.1 mx"; // used to calculate view position and size
    /**
     * Width of TEXT_SAMPLE in pixels at the label text size, used as the fixed width of every text
     * frame whatever the shown text.
     */
    private double sampleTextWidth;
    private double textSize;

    //endregion

    //region GARBAGE GENERATOR

    private int tempInt;
    /**
     * Reused across onDraw iterations in place of locals, so they carry no meaning between frames.
     */
    private String tempString;
    //endregion

    //region CONSTRUCTOR
    public ObstacleDetectorView(Context context) {
        super(context);
        init(context);
    }

    public ObstacleDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ObstacleDetectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds only the Paint objects and text metrics; all geometry waits for onSizeChanged because
     * it depends on the view size.
     */
    private void init(Context context) {

        debugPaint = new Paint();
        debugPaint.setStrokeWidth(1);
        debugPaint.setStyle(Style.STROKE);
        debugPaint.setColor(Color.GREEN);
        debugPaint.setAlpha(0x88);

        // creates corners round
        PathEffect cornerPathEffect = new CornerPathEffect(3);
        PathEffect textCornerPathEffect = new CornerPathEffect(6);

        //region arrow
        arrowPaint = new Paint();
        arrowPaint.setColor(Color.WHITE);
        arrowPaint.setStrokeWidth(1);
        arrowPaint.setStyle(Style.FILL);
        arrowPaint.setPathEffect(cornerPathEffect);
        //endregion

        //region text
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());

        // textSize is 14sp converted to pixels with the current display metrics, so labels scale
        // with the user's font setting.
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize((float) textSize);
        // One entry per character of TEXT_SAMPLE, which has 8; if the sample changes, this length
        // has to change with it or the summed width will be wrong.
        float[] widths = new float[8];

        // get sample text view sizes to calculate view position and size
        textPaint.getTextWidths(TEXT_SAMPLE, widths);
        sampleTextWidth = 0;
        for (float v : widths) {
            sampleTextWidth += v;
        }

        textFramePaint = new Paint();
        textFramePaint.setColor(Color.BLACK);
        textFramePaint.setAlpha(0x77);
        textFramePaint.setStyle(Style.FILL);
        textFramePaint.setPathEffect(textCornerPathEffect);

        textFrameBorderPaint = new Paint();
        textFrameBorderPaint.setColor(Color.WHITE);
        textFrameBorderPaint.setStrokeWidth(2);
        textFrameBorderPaint.setStyle(Paint.Style.STROKE);
        textFrameBorderPaint.setPathEffect(textCornerPathEffect);
        //endregion
    }

    /*
     * setup fields with measured sizes
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example for a 1000x800 view: minSide 800, outer orbit radius 480, orbit interval 24, arc
        // width 19.2, cameraFov 1600.
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero dimension clears ready, so onDraw and the setup methods do nothing until a real
        // size arrives.
        if (w == 0 || h == 0) {
            ready = false;
            return;
        }

        centerX = w / 2;
        centerY = h / 2;

        minSide = h < w ? h : w;

        outerOrbitRadius = (OUTER_ORBIT_DIAMETER_SCALE * minSide) / 2;

        orbitRadiusInterval = ORBIT_RADIUS_INTERVAL * minSide;

        arcWidth = ARC_WIDTH_SCALE * minSide;

        cameraFov = 2 * minSide;

        // ready has to be set before the three setup calls, because each of them returns
        // immediately while it is false.
        ready = true;
        setupSectors();
        setupArrows();
        setupTexts();
    }
    //endregion

    //region PUBLIC methods
    public void setupSectors(
            ArcSegment[] djiStyleSegments,
            Paint[] djiStylePaints,
            Arrow[] arrows, Text[] texts,
            boolean debug) {

        // Stores the arrays by reference, so later changes callers make to paintIndex, draw or
        // text show up on the next draw without calling this again.
        this.debug = debug;
        this.sectors = djiStyleSegments;
        this.levelPaints = djiStylePaints;
        this.arrows = arrows;
        this.texts = texts;
        // Before the first sizing the arrays are only stored; onSizeChanged builds their paths
        // later.
        if (ready) {
            setupSectors();
            setupArrows();
            setupTexts();
            invalidate();
        }
    }
    //endregion

    //region private setup methods
    public static Paint buildPaint(int color, int alpha) {
        // Alpha is applied after setColor because setColor overwrites the alpha with the color's
        // own top byte.
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setStyle(Style.FILL);
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint;
    }

    private void setupSectors() {
        if (!ready || sectors == null) {
            return;
        }
        double orbitRadius;
        double arcWidth;
        int amount;
        int i1;
        double[] tempArcPolyPath;
        for (ArcSegment segment : sectors) {
            // Non-merged segments get three concentric rings, one per path slot; merged ones get
            // one.
            amount = segment.merge ? 1 : 3;
            for (int i = 0; i < amount; i++) {

                // With the 800-pixel example, the three rings lie at radii 480, 456 and 432, and a
                // merged segment sits on the middle radius, 456.
                orbitRadius = segment.merge
                        ? (outerOrbitRadius - orbitRadiusInterval)
                        : (outerOrbitRadius - (i * orbitRadiusInterval));
                // Widening by two intervals lets a merged ring, 19.2 + 48 = 67.2 in the example,
                // span the band covered by the three thin rings.
                arcWidth = segment.merge ? (this.arcWidth + orbitRadiusInterval * 2) : this.arcWidth;

                tempArcPolyPath = CanvasUtils.polyArc(segment.yawFrom, segment.yawTo, orbitRadius, arcWidth, ARC_POLY_SEGMENT_DEG);

                // The flat polygon is tilted and projected first, then moved to screen coordinates
                // around a point at 0.86 of the vertical centre; arrows and texts use the same
                // anchor so all the parts line up.
                CanvasUtils.rotate3d(tempArcPolyPath, PITCH_DEG, cameraFov);
                CanvasUtils.translateToScreenPoints(tempArcPolyPath, centerX, (int) (centerY * 0.86));

                Path arcPath = new Path();
                arcPath.moveTo((float) tempArcPolyPath[0], (float) tempArcPolyPath[1]);
                // The polygon array holds x,y pairs, so it must have an even length; each pair
                // after the first adds one edge.
                for (i1 = 2; i1 < tempArcPolyPath.length; i1 += 2) {
                    arcPath.lineTo((float) tempArcPolyPath[i1], (float) tempArcPolyPath[i1 + 1]);
                }
                arcPath.close();

                // Fills the path slot that pairs with paintIndex[i] for the same ring.
                segment.path[i] = arcPath;
            }
        }
    }

    private void setupArrows() {
        if (!ready || arrows == null) {
            return;
        }
        // Arrows sit 3.2 intervals inside the outer orbit, just within the innermost segment ring
        // at 2 intervals; with the example that is 480 - 76.8 = 403.2.
        double orbitRadius = outerOrbitRadius - (3.2 * orbitRadiusInterval);
        double arrowDotOffset = ARROW_WIDTH_SCALE * minSide;
        for (Arrow arrow : arrows) {
            // A flat triangle around the origin: one tip at (0, offset/2) and a base at y =
            // -offset/2, 2*offset wide; the offset is 12 pixels in the example.
            double[] arrowPoints = {
                    0, arrowDotOffset / 2,
                    arrowDotOffset, -arrowDotOffset / 2,
                    -arrowDotOffset, -arrowDotOffset / 2
            };
            // Only the arrow's centre point is tilted and projected; the triangle itself is
            // rotated flat, so every arrow keeps the same size on screen.
            CanvasUtils.rotate(arrowPoints, arrow.yaw);
            // Subtracting a quarter turn maps yaw 0 to the point (0, orbitRadius) after the sine
            // is negated, and yaw 90 to (orbitRadius, 0).
            double angle = Math.toRadians(arrow.yaw) - Math.PI / 2;
            double[] arrowOrbitCoords = {Math.cos(angle) * orbitRadius, -Math.sin(angle) * orbitRadius};
            CanvasUtils.rotate3d(arrowOrbitCoords, PITCH_DEG, cameraFov);
            arrowPoints[0] += arrowOrbitCoords[0];
            arrowPoints[1] += arrowOrbitCoords[1];
            arrowPoints[2] += arrowOrbitCoords[0];
            arrowPoints[3] += arrowOrbitCoords[1];
            arrowPoints[4] += arrowOrbitCoords[0];
            arrowPoints[5] += arrowOrbitCoords[1];
            CanvasUtils.translateToScreenPoints(arrowPoints, centerX, (int) (centerY * 0.86));
            Path path = new Path();
            path.moveTo((float) arrowPoints[0], (float) arrowPoints[1]);
            path.lineTo((float) arrowPoints[2], (float) arrowPoints[3]);
            path.lineTo((float) arrowPoints[4], (float) arrowPoints[5]);
            path.close();
            arrow.path = path;
        }
    }

    private void setupTexts() {

        if (!ready || texts == null) {
            return;
        }
        // text orbit lies inside the arrow orbit
        double orbitRadius = outerOrbitRadius - (5.5 * orbitRadiusInterval);

        // Text frames lie 5.5 intervals inside the outer orbit, 348 pixels in the example, so they
        // sit inside the arrow orbit.
        for (Text text : texts) {
            double textAngle = Math.toRadians(text.yaw) - Math.PI / 2;
            double[] textCoords = {Math.cos(textAngle) * orbitRadius, -Math.sin(textAngle) * orbitRadius};
            CanvasUtils.rotate3d(textCoords, PITCH_DEG, cameraFov);
            CanvasUtils.translateToScreenPoints(textCoords, centerX, (int) (centerY * 0.86));
            text.tX = (float) textCoords[0];
            // Moves the baseline down by a third of the text size so the centred glyphs look
            // vertically centred in the frame.
            text.tY = (float) ((textSize / 3) + textCoords[1]);
            double w = sampleTextWidth / 2;
            // Frame height is 1.8 times the text size and its width is the sample width, both
            // centred on the projected point.
            double h = textSize * 1.8 / 2;
            Path textViewFrame = new Path();
            textViewFrame.moveTo((float) (textCoords[0] - w), (float) (textCoords[1] - h));
            textViewFrame.lineTo((float) (textCoords[0] + w), (float) (textCoords[1] - h));
            textViewFrame.lineTo((float) (textCoords[0] + w), (float) (textCoords[1] + h));
            textViewFrame.lineTo((float) (textCoords[0] - w), (float) (textCoords[1] + h));
            textViewFrame.close();
            text.path = textViewFrame;
        }
    }
    //endregion

    @Override
    protected void onDraw(Canvas canvas) {

        // With no segments nothing is drawn, not even arrows or texts that are set.
        if (!ready || sectors == null) {
            return;
        }

        // The debug circles are centred on the true view centre, not on the 0.86 anchor used by
        // the projected shapes.
        if (debug) {
            canvas.drawCircle(centerX, centerY, (float) outerOrbitRadius, debugPaint);
            canvas.drawCircle(centerX, centerY, (float) (outerOrbitRadius - (3 * orbitRadiusInterval)), debugPaint);
        }

        int size;
        for (ArcSegment segment : sectors) {
            size = segment.path.length;
            for (int i = 0; i < size; i++) {
                // A paintIndex of -1, the starting value, leaves that ring undrawn; any other
                // value picks a paint from levelPaints.
                if ((tempInt = segment.paintIndex[i]) >= 0) {
                    canvas.drawPath(segment.path[i], levelPaints[tempInt]);
                }
            }
        }

        if (arrows != null) {
            for (Arrow arrow : arrows) {
                // Arrows start hidden; callers switch each one on by setting its draw flag.
                if (arrow.draw) {
                    canvas.drawPath(arrow.path, arrowPaint);
                }
            }
        }

        if (texts != null) {
            for (Text t : texts) {
                // A null text hides the whole label, including its frame and border.
                if ((tempString = t.text) != null) {
                    canvas.drawPath(t.path, textFramePaint);
                    canvas.drawPath(t.path, textFrameBorderPaint);
                    canvas.drawText(tempString, t.tX, t.tY, textPaint);
                }
            }
        }
    }

    //region CLASSES

    public static class ArcSegment {
        final int yawFrom;
        final int yawTo;
        final boolean merge;
        /**
         * Public so callers can set each ring's level; slot i pairs with path[i], ring 0 being the
         * outermost.
         */
        public final int[] paintIndex;
        final Path[] path;

        public ArcSegment(int yawFrom, int yawTo) {
            this(yawFrom, yawTo, false);
        }

        public ArcSegment(int yawFrom, int yawTo, boolean merge) {
            this.yawFrom = yawFrom;
            this.yawTo = yawTo;
            this.merge = merge;

            // Both arrays are sized here and never replaced, so setupSectors fills path slots in
            // place.
            int len = merge ? 1 : 3;
            this.paintIndex = new int[len];
            this.path = new Path[len];
            for (int i = 0; i < len; i++) {
                this.paintIndex[i] = -1;
            }
        }
    }

    public static class Arrow {
        /**
         * Public switch read by onDraw; the arrow path is built whatever its value.
         */
        public boolean draw = false;
        final int yaw;
        Path path;

        public Arrow(int yaw) {
            this.yaw = yaw;
        }
    }

    public static class Text {
        final int yaw;
        float tX;
        float tY;
        Path path;
        /**
         * The label shown in the frame; the frame width is fixed, so a text wider than TEXT_SAMPLE
         * runs past its edges.
         */
        public String text;

        public Text(int yaw) {
            this.yaw = yaw;
        }
    }

    //endregion

}

/*
 * Draws a thin grid overlay centred in the view: a rule-of-thirds grid, plus two corner-to-corner
 * diagonals for the PARALLEL_DIAGONAL type. The view starts hidden. Grid overlay events from the
 * UX SDK event bus arrive on the main thread while the view is attached. Only those matching
 * keyIndex reach setType, which shows or hides the view and redraws it. adjustAspectRatio sets the
 * grid area, and nothing is drawn until both of its sides are positive.
 */
package dji.ux.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import dji.common.bus.UXSDKEventBus;
import dji.keysdk.DJIKey;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.subscriptions.CompositeSubscription;
import dji.ux.R;
import dji.ux.base.SimpleFrameLayoutWidget;
import dji.ux.widget.FPVOverlayWidget;

public class GridLine extends SimpleFrameLayoutWidget implements Action1<Events.GridOverlayEvent> {

    /**
     * Zero marks an unset grid size and is also the clamp value for negative offsets in onDraw.
     */
    private static final int DISABLED = 0;
    private static final int LINE_WIDTH = 1;
    private static final int NUM_LINES = 4;
    private Paint paint;
    private CompositeSubscription subscription;
    private FPVOverlayWidget.GridOverlayType type = FPVOverlayWidget.GridOverlayType.NONE;
    private int gridHeight = 0;
    private int gridWidth = 0;

    public GridLine(Context context) {
        this(context, null);
    }

    public GridLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stays hidden until setType receives a type other than NONE.
        setVisibility(View.GONE);
    }

    /**
     * Any non-positive side clears both sides and turns drawing off until a valid size arrives;
     * for example (1920, 0) stores (0, 0).
     */
    public void adjustAspectRatio(int gridWidth, int gridHeight) {
        if (gridWidth > DISABLED && gridHeight > DISABLED) {
            this.gridWidth = gridWidth;
            this.gridHeight = gridHeight;
        } else {
            this.gridWidth = DISABLED;
            this.gridHeight = DISABLED;
        }
        invalidate();
    }

    public void call(Events.GridOverlayEvent gridOverlayEvent) {
        if (gridOverlayEvent.getIndex() == this.keyIndex) {
            setType(gridOverlayEvent.getType());
        }
    }

    public FPVOverlayWidget.GridOverlayType getType() {
        return this.type;
    }

    public void initKey() {
    }

    public void initView(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            // ViewGroups skip onDraw by default, so without this the grid would never be painted.
            setWillNotDraw(false);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setColor(getResources().getColor(R.color.grid_line));
            this.paint.setStrokeWidth(1.0f);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            this.subscription = new CompositeSubscription();
            // Delivery is moved to the main thread because setType changes visibility and
            // invalidates the view; onDetachedFromWindow unsubscribes.
            this.subscription.add(UXSDKEventBus.getInstance().register(Events.GridOverlayEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(this));
        }
    }

    public void transformValue(Object value, DJIKey key) {
    }

    protected void onDetachedFromWindow() {
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas) {
        if (this.gridHeight != DISABLED && this.gridWidth != DISABLED) {
            int left;
            int top;
            float width = (float) getMeasuredWidth();
            // One pixel comes off each size so lines at the far edges stay inside the view's last
            // row and column.
            float height = ((float) getMeasuredHeight()) - 1.0f;
            float right = width - 1.0f;
            // Center the grid area inside the view
            left = (int) ((right - ((float) this.gridWidth)) / 2.0f);
            if (left < 0) {
                left = DISABLED;
            }
            top = (int) ((height - ((float) this.gridHeight)) / 2.0f);
            if (top < 0) {
                top = DISABLED;
            }
            if (this.type != FPVOverlayWidget.GridOverlayType.NONE) {
                // The bottom edge mirrors the top offset, which centres the grid vertically; e.g.
                // a 301x201 view with a 200x100 grid gives right=300, height=200, left=50, top=50,
                // bottom2=150.
                float bottom2 = height - ((float) top);
                float y = (float) top;
                while (y <= bottom2) {
                    canvas.drawLine((float) left, y, right - ((float) left), y, this.paint);
                    // Steps by a third of the span (33.3 in the example), so lines start at the
                    // top edge and follow at each third toward the bottom edge.
                    y += ((bottom2 - ((float) top)) / 3.0f);
                }
                // Mirrors the left offset horizontally, e.g. 300 - 50 = 250.
                float right2 = right - ((float) left);
                float x = (float) left;
                while (x <= right2) {
                    canvas.drawLine(x, (float) top, x, bottom2, this.paint);
                    x += (right2 - ((float) left)) / 3.0f;
                }
                // Other non-NONE types stop at the grid; this type also adds both diagonals of the
                // grid area.
                if (this.type == FPVOverlayWidget.GridOverlayType.PARALLEL_DIAGONAL) {
                    canvas.drawLine((float) left, (float) top, right2, bottom2, this.paint);
                    canvas.drawLine((float) left, bottom2, right2, (float) top, this.paint);
                }
            }
        }
    }

    public void setType(FPVOverlayWidget.GridOverlayType type) {
        // Repeating the current type does nothing, so duplicate events cause no visibility change
        // or redraw.
        if (this.type != type) {
            this.type = type;
            setVisibility(type == FPVOverlayWidget.GridOverlayType.NONE ? View.GONE : View.VISIBLE);
            invalidate();
        }
    }
}

/*
 * Shows the camera histogram as a line chart in an overlay that can be dragged around. Visibility
 * follows the camera's histogram-enabled key: transformValue stores each new value in isVisible,
 * and updateWidget applies it. A connection change hides the widget unless that key is supported.
 * The camera is looked up from the SDK product when needed and cached, and its histogram callback
 * copies each update into a fixed buffer that is handed to the chart; the callback is cleared when
 * the view leaves the window. The close button writes false to the camera's histogram setting.
 */
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.ProductKey;
import dji.keysdk.callback.SetCallback;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.ux.R;
import dji.ux.widget.appearance.HistogramWidgetAppearances;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.internal.LineChartView;
import dji.ux.model.base.BaseWidgetAppearances;

public class HistogramWidget extends FrameLayoutWidget
        implements View.OnTouchListener, View.OnClickListener {

    //region Fields
    private static final String TAG = "HistogramWidget";

    /**
     * Leading samples skipped in each camera update; copyData starts reading at this index.
     */
    private static final int INDEX_START = 3;
    private static final int INDEX_END = 3;
    private static final boolean SUPPORT_DRAG = true;

    /**
     * One buffer reused for every update: its 58 slots hold source samples 3 through 60, and the
     * same array instance goes to the chart each time.
     */
    private final float[] data = new float[58];
    /**
     * Drag state; mDeltaX and mDeltaY hold the touch point's offset inside this view from the last
     * ACTION_DOWN.
     */
    private boolean mIsDragging = false;
    private int mDeltaX = 0, mDeltaY = 0;

    private Camera camera;
    private LineChartView chartView;
    private ImageView closeButton;
    private HistogramWidgetAppearances widgetAppearances;
    /**
     * Last value of the histogram-enabled key, or false after a connection change when that key is
     * unsupported; updateWidget draws from it.
     */
    private boolean isVisible;
    private DJIKey histogramEnabledKey;
    private DJIKey productConnectionKey;
    //endregion

    //region Constr
    public HistogramWidget(Context context) {
        this(context, null, 0);
    }

    public HistogramWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistogramWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region Lifecycle
    @Override
    public void initKey() {
        productConnectionKey = ProductKey.create(ProductKey.CONNECTION);
        histogramEnabledKey = CameraKey.create(CameraKey.HISTOGRAM_ENABLED);
        // transformValue tells these two registered keys apart by equality to decide how isVisible
        // changes.
        addDependentKey(productConnectionKey);
        addDependentKey(histogramEnabledKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        chartView = findViewById(R.id.fpv_camera_chart_line);
        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        // With dragging on, the widget handles its own touches, so it follows the finger.
        if (SUPPORT_DRAG) {
            this.setOnTouchListener(this);
        }

        if (!isInEditMode()) {
            initCamera();
        }
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (widgetAppearances == null) {
            widgetAppearances = new HistogramWidgetAppearances();
        }
        return widgetAppearances;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the callback again on reattach, because onDetachedFromWindow clears it; a
        // camera found earlier is reused from the cache.
        if (!isInEditMode()) {
            initCamera();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops camera updates from writing into this detached view's chart.
        if (camera != null) {
            camera.setHistogramCallback(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed (returns true). Example: a touch at x=20 inside the view sets
        // mDeltaX to 20; when the finger's raw x reaches 300, the view's x becomes 280, keeping
        // the same point under the finger.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = true;
                mDeltaX = (int) event.getX();
                mDeltaY = (int) event.getY();
                // Keeps parent views from taking over the gesture while the drag runs.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    setX(event.getRawX() - mDeltaX);
                    setY(event.getRawY() - mDeltaY);
                    break;
                }else{
                    break;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    break;
                }else{
                    break;
                }
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Without a key manager neither the key write nor the rollback could happen, so the click
        // does nothing.
        if (KeyManager.getInstance() == null) {
            return;
        }
        // Applies the opposite of the stored visibility at once, before the camera answers.
        setWidgetState(!isVisible);
        // Always writes false, so this button can only turn the histogram off; isVisible changes
        // only when the new key value reaches transformValue.
        KeyManager.getInstance().setValue(histogramEnabledKey, false, new SetCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(DJIError error) {
                // If the camera rejects the write, redraws from the unchanged isVisible.
                setWidgetState(isVisible);
            }
        });
    }
    //endregion

    //region callback
    @Override
    public void transformValue(Object newValue, DJIKey key) {
        if (key.equals(histogramEnabledKey)) {
            isVisible = (boolean) newValue;
        } else if (key.equals(productConnectionKey)) {
            // On a connection change a supported histogram key keeps its last value; otherwise the
            // widget is hidden.
            if (histogramEnabledKey != null
                    && KeyManager.getInstance().isKeySupported(histogramEnabledKey)) {
                return;
            } else {
                isVisible = false;
            }
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        setWidgetState(isVisible);
    }

    /**
     * Copies src indices 3 through 60 to dst from 0, so src[3] goes to dst[0] and src[60] to
     * dst[57]; src needs at least 61 values.
     */
    private static void copyData(float[] dst, short[] src) {
        for (int i = INDEX_START; i < 61; i++) {
            dst[i - INDEX_START] = src[i];
        }
    }

    private void initCamera() {
        camera = getCameraInstance();
        if (null != camera) {
            // Each update overwrites the shared buffer and passes it to the chart.
            camera.setHistogramCallback(new Camera.HistogramCallback() {
                @Override
                public void onUpdate(short[] histogramData) {
                    copyData(data, histogramData);
                    chartView.setData(data);
                }
            });
        }
    }

    private void setWidgetState(boolean visible) {
        int vis;
        if (visible) {
            // Showing the widget retries the camera lookup if none was found earlier.
            if (camera == null) {
                initCamera();
            }
            vis = VISIBLE;
        } else {
            vis = GONE;
        }
        setVisibility(vis);
    }

    /**
     * Returns the cached camera if set; otherwise asks the SDK for the current product's camera
     * and caches it, giving null when the SDK or product is absent.
     */
    private Camera getCameraInstance() {
        if (camera == null) {
            DJISDKManager sdkInstance = DJISDKManager.getInstance();
            if (sdkInstance == null) {
                return null;
            }
            BaseProduct product = sdkInstance.getProduct();
            if (product != null) {
                camera = product.getCamera();
            }
        }
        return camera;
    }
    //endregion

    //region Getters
    /**
     * Method to get the background color of the histogram
     */
    public int getHistogramBackgroundColor() {
        // This and every accessor below reads the chart view or close button found in initView, so
        // they must not run before that.
        return chartView.getBackgroundColor();
    }

    /**
     * Method to get the histogram fill color
     */
    public int getHistogramFillColor() {
        return chartView.getFillColor();
    }

    /**
     * Method to get the histogram grid color
     */
    public int getHistogramGridColor() {
        return chartView.getGridColor();
    }

    /**
     * Method to get the line color of the histogram
     */
    public int getHistogramLineColor() {
        return chartView.getLineColor();
    }

    //endregion

    //region Setter
    /**
     * Method to set the background color of the histogram
     */
    public void setHistogramBackgroundColor(int histogramBackgroundColor) {
        chartView.setBackgroundColor(histogramBackgroundColor);
    }

    /**
     * Method to set the histogram fill color
     */
    public void setHistogramFillColor(int histogramFillColor) {
        chartView.setFillColor(histogramFillColor);
    }

    /**
     * Method to set the histogram grid color
     */
    public void setHistogramGridColor(int histogramGridColor) {
        chartView.setGridColor(histogramGridColor);

    }

    /**
     * Method to set the line color of the histogram
     */
    public void setHistogramLineColor(int histogramLineColor) {
        chartView.setLineColor(histogramLineColor);
    }

    /**
     * Method to set whether the line should be drawn as a cubic curve
     */
    public void setShouldDrawCubic(boolean shouldDrawCubic) {
        // The chart view stores this flag; shouldDrawCubic reads it back from there.
        chartView.setDrawCubic(shouldDrawCubic);
    }

    /**
     * Method to set whether the grid should be drawn
     */
    public void setShouldDrawGrid(boolean shouldDrawGrid) {
        chartView.setDrawGrid(shouldDrawGrid);
    }

    /**
     * Method to set whether the close button should be shown
     */
    public void setShouldShowCloseButton(boolean shouldShowCloseButton) {
        // GONE removes the button from layout; shouldShowCloseButton reads this visibility back.
        closeButton.setVisibility(shouldShowCloseButton ? VISIBLE : GONE);
    }

    /**
     * Method to get whether the line is drawn as a cubic curve
     */
    public boolean shouldDrawCubic() {
        return chartView.getDrawCubic();
    }

    /**
     * Method to get whether the grid should be drawn
     */
    public boolean shouldDrawGrid() {
        return chartView.getDrawGrid();
    }

    /**
     * Method to get whether the close button should be shown
     */
    public boolean shouldShowCloseButton() {
        // INVISIBLE counts as not shown, the same as GONE.
        return closeButton.getVisibility() == VISIBLE;
    }


    //endregion

}

/*
 * A square overlay that inflates a region-of-interest layout and starts hidden;
 * showThermalMetering shows it and places it on a tap point, and updateTemperatureView labels it
 * with a Celsius reading.
 */
package dji.ux.internal;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dji.ux.R;

public class ThermalMeteringView extends RelativeLayout {
    /**
     * Side length in dp; the constructor multiplies it by the screen density, so a density of 2.0
     * gives a 160 px square.
     */
    private static final int METERING_VIEW_SIZE = 80;
    /**
     * Bounds for rx and ry, the tap's offset from lastX, lastY measured in view widths and
     * heights; a tap inside them snaps the view to the layout centre.
     */
    private static final float RATIO_X_LEFT = 0.75f;
    private static final float RATIO_X_RIGHT = 1.25f;
    private static final float RATIO_Y_BOTTOM = 0.25f;
    private static final float RATIO_Y_TOP = -0.25f;
    private float lastX = -1.0f;
    private float lastY = -1.0f;
    private Context mContext;
    private ImageView mImgBg = null;
    private TextView mTvDesc = null;

    public ThermalMeteringView(Context context) {
        super(context);
        this.mContext = context;
        int size = (int) (METERING_VIEW_SIZE * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new LayoutParams(size, size));
        LayoutInflater.from(context).inflate(R.layout.camera_roi_view, this, true);
        this.mTvDesc = (TextView) findViewById(R.id.camera_roi_tv);
        this.mImgBg = (ImageView) findViewById(R.id.camera_roi_img);
        setVisibility(GONE);
    }

    public String getResString(int resId, Object... formatArgs) {
        // Returns an empty string instead of looking up the resource when there is no context or
        // resId is not positive.
        return (this.mContext == null || resId <= 0) ? "" : this.mContext.getString(resId, formatArgs);
    }

    private void addBackground() {
        setBackgroundResource(R.drawable.center_roi_icon);
    }

    public void removeBackground() {
        // setBackground exists only from API 16, so older devices fall back to the older setter.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(null);
        } else {
            setBackground(null);
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void showThermalMetering(float x, float y, float layoutWidth, float layoutHeight) {
        setVisibility(View.VISIBLE);
        // Example: with lastX -1, a width of 100 and a tap at x 99, rx is 1.0, which is inside the
        // window. Before layout the width is 0, so the division gives Infinity or NaN, every
        // comparison fails and the view is not centred.
        float rx = (x - this.lastX) / ((float) getWidth());
        float ry = (y - this.lastY) / ((float) getHeight());
        // Inside the ratio window the view is moved to the centre of the layout
        if (rx >= RATIO_X_LEFT && rx <= RATIO_X_RIGHT && ry >= RATIO_Y_TOP && ry <= RATIO_Y_BOTTOM) {
            setAlpha(1.0f);
            x = layoutWidth / 2.0f;
            y = layoutHeight / 2.0f;
        }
        // Subtracting half the view's size centres the view on the point; getWidth() / 2 is
        // integer division.
        setTranslationX(x - ((float) (getWidth() / 2)));
        setTranslationY(y - ((float) (getHeight() / 2)));
    }

    public void updateTemperatureView(float temperature) {
        TextView textView = this.mTvDesc;
        if (textView != null) {
            // The temperature goes in as a format argument to the celsius_unit string.
            textView.setText(getResString(R.string.celsius_unit, Float.valueOf(temperature)));
        }
    }
}

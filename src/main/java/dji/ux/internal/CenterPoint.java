/*
 * Shows a center-point marker image whose shape and tint follow events on UXSDKEventBus. initView
 * inflates the layout, loads a typed array of marker drawables indexed by CenterPointType.value(),
 * and subscribes on the main thread to CenterPointType and CenterPointColorEvent events, which
 * feed setType and setColor. Both subscriptions live in one CompositeSubscription that is released
 * when the view detaches. Each setter does nothing when the value is unchanged, and each change to
 * a visible type reapplies the current tint to the new image.
 */
package dji.ux.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import dji.common.bus.UXSDKEventBus;
import dji.keysdk.DJIKey;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.subscriptions.CompositeSubscription;
import dji.ux.R;
import dji.ux.base.SimpleFrameLayoutWidget;
import dji.ux.widget.FPVOverlayWidget;

/**
 * Widgets Used to display the center of drone and handheld camera field of view
 */

public class CenterPoint extends SimpleFrameLayoutWidget {

    /**
     * Resolved ARGB color int, not a resource id; it is 0 until initView sets white.
     */
    private int color;
    /**
     * Null until initView runs, so the first setType(NONE) call counts as a change and hides the
     * view.
     */
    private FPVOverlayWidget.CenterPointType type;

    private CompositeSubscription subscription;

    //Ref to layout component
    private ImageView image;
    /**
     * Each entry holds a drawable resource id, looked up by the index that CenterPointType.value()
     * returns.
     */
    private TypedArray itemImageIdArray;

    //region Constructor
    public CenterPoint(Context context) {
        this(context, null);
    }

    public CenterPoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No DJI keys are used; the widget is driven only by bus events, so this method and
     * transformValue are empty.
     */
    @Override
    public void initKey() {

    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        FrameLayout.inflate(context, R.layout.center_point, this);

        image = (ImageView) findViewById(R.id.center_point);
        itemImageIdArray  = getResources().obtainTypedArray(R.array.camera_center_point_img_array);
        subscription = new CompositeSubscription();

        subscription.add(
                UXSDKEventBus.getInstance().register(FPVOverlayWidget.CenterPointType.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FPVOverlayWidget.CenterPointType>() {
                                @Override
                                public void call(FPVOverlayWidget.CenterPointType type) {
                                    setType(type);
                                }
                            }));

        subscription.add(
                UXSDKEventBus.getInstance().register(Events.CenterPointColorEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.CenterPointColorEvent>() {
                                @Override
                                public void call(Events.CenterPointColorEvent wrapper) {
                                    // The event carries a color resource id, which is resolved to
                                    // a color int here before it reaches setColor.
                                    setColor(ContextCompat.getColor(getContext(), wrapper.getColor()));
                                }
                            }));
        // Starting state: hidden, with a white tint stored for the first visible type.
        setType(FPVOverlayWidget.CenterPointType.NONE);
        setColor(ContextCompat.getColor(getContext(), R.color.white));

    }

    //endregion

    //region system events
    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribing stops bus callbacks from reaching a view that is no longer on screen.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }
    //endregion

    //region Data
    public void setColor(int color) {
        // Repeated events with the same color skip the re-tint.
        if (this.color != color) {
            this.color = color;
            updateImageTint();
        }
    }

    public int getColor() {
        return color;
    }

    public void setType(FPVOverlayWidget.CenterPointType type) {
        if (this.type != type) {
            this.type = type;
            // GONE removes the marker from layout; the old drawable and tint are kept and simply
            // not shown.
            if (type == FPVOverlayWidget.CenterPointType.NONE) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                // type.value() picks the array index, so a value of 2 loads the third entry; an
                // entry with no resource falls back to ic_centerpoint_standard.
                image.setImageDrawable(getResources().getDrawable(itemImageIdArray.getResourceId(type.value(), R.drawable.ic_centerpoint_standard)));
                // The tint was applied to the previous drawable only, so the new image needs it
                // applied again.
                updateImageTint();
            }

        }
    }

    public FPVOverlayWidget.CenterPointType getType() {
        return type;
    }

    @Override
    public void transformValue(Object djiInputData, DJIKey djiKey) {

    }

    private void updateImageTint() {
        if (image.getDrawable() != null) {
            // mutate() keeps the tint from spreading to other drawables that share the same
            // resource state, and wrap() lets DrawableCompat tint it on older APIs.
            Drawable drawable = DrawableCompat.wrap(image.getDrawable().mutate());
            DrawableCompat.setTint(drawable, color);

            // Force a redraw of the tinted image on API 21
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                image.invalidate();
            }
        }
    }

    //endregion
}

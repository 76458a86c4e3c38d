/*
 * Shows the spotlight accessory: the widget is visible only while the spotlight reports connected,
 * and its foreground image shows an enabled or disabled icon. initKey registers a connection key
 * and an enabled key; transformValue stores each boolean in its own field, and updateWidget passes
 * the matching field to setWidgetVisibility or setWidgetState. Tapping the foreground image posts
 * a spotlight panel event on the event bus.
 */
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import dji.common.bus.UXSDKEventBus;
import dji.keysdk.AccessoryAggregationKey;
import dji.keysdk.DJIKey;
import dji.ux.R;
import dji.ux.appearance.widget.SpotlightWidgetAppearance;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.internal.Events;
import dji.ux.model.base.BaseWidgetAppearances;

/**
 * The spotlight widget shows the status of the spotlight accessory, when connected.
 */
public class SpotlightWidget extends FrameLayoutWidget implements View.OnClickListener {

    // region Fields
    private static final String TAG = "SpotlightWidget";
    /**
     * Holds the icon and is the only view given the click listener, so taps outside it post
     * nothing.
     */
    private ImageView foregroundImage;
    private DJIKey spotlightConnectedKey;
    private DJIKey spotlightEnabledKey;
    private BaseWidgetAppearances widgetAppearances;
    private boolean spotlightEnabled;
    /**
     * Defaults to false, so the visibility call in initView hides the widget until a connection
     * value says otherwise.
     */
    private boolean spotlightConnected;
    // endregion

    // region Constructors
    public SpotlightWidget(Context context) {
        this(context, null, 0);
    }

    public SpotlightWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpotlightWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // endregion

    // region Lifecycle
    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        foregroundImage = findViewById(R.id.image_button_foreground);
        foregroundImage.setOnClickListener(this);
        // Applies the current connection flag once at setup, since updateWidget only changes
        // visibility when a connection update arrives.
        setWidgetVisibility(spotlightConnected);
    }
    // endregion

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (widgetAppearances == null)
            widgetAppearances = new SpotlightWidgetAppearance();
        return widgetAppearances;
    }

    @Override
    public void initKey() {
        spotlightConnectedKey =
                AccessoryAggregationKey.createSpotlightKey(AccessoryAggregationKey.CONNECTION);
        addDependentKey(spotlightConnectedKey);

        spotlightEnabledKey =
                AccessoryAggregationKey.createSpotlightKey(AccessoryAggregationKey.SPOTLIGHT_ENABLED);
        addDependentKey(spotlightEnabledKey);
    }

    @Override
    public void transformValue(Object newValue, DJIKey key) {
        if (key.equals(spotlightConnectedKey)) {
            spotlightConnected = (boolean) newValue;
        } else if (key.equals(spotlightEnabledKey)) {
            // Both keys carry booleans; the unboxing cast throws if a null or a value of another
            // type arrives.
            spotlightEnabled = (boolean) newValue;
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        if (key.equals(spotlightConnectedKey)) {
            setWidgetVisibility(spotlightConnected);
        } else if (key.equals(spotlightEnabledKey)) {
            // The icon is only refreshed on enabled updates, so it keeps whatever image it had
            // until the first one.
            setWidgetState(spotlightEnabled);
        }
    }

    @Override
    public void onClick(View v) {
        UXSDKEventBus.getInstance().post(new Events.SpotlightPanelControlEvent());
    }

    private void setWidgetState(boolean enabled) {
        if (enabled)
            foregroundImage.setImageResource(R.drawable.ic_spotlight_enabled);
        else
            foregroundImage.setImageResource(R.drawable.ic_spotlight_disabled);
    }

    private void setWidgetVisibility(boolean connected) {
        // Hidden with GONE, so a disconnected spotlight takes no layout space.
        int visibility = connected ? VISIBLE : GONE;
        setVisibility(visibility);
    }

}

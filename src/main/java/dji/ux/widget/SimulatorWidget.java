/*
 * Shows a simulator icon that switches between an active and an inactive drawable according to the
 * flight controller's simulator-active key, and posts a simulator panel event on the event bus
 * when tapped. initKey registers the key, transformValue caches its boolean in simulatorActive,
 * and updateWidget redraws the icon from that cached flag, so the flag must be stored before the
 * redraw for the same key.
 */
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import dji.common.bus.UXSDKEventBus;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.ux.R;
import dji.ux.appearance.widget.SimulatorWidgetAppearance;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.internal.Events;
import dji.ux.model.base.BaseWidgetAppearances;

/**
 * The simulator widget displays information about the simulator state and allows the user to
 * configure the simulator.
 */
public class SimulatorWidget extends FrameLayoutWidget {

    // region Fields
    private BaseWidgetAppearances widgetAppearances;
    /**
     * Created in initKey; transformValue and updateWidget compare incoming keys against it with
     * equals to pick out simulator updates.
     */
    private DJIKey simulatorActiveKey;
    /**
     * Last value received for the key; it stays false until the first update, which is also what
     * isSimulatorActive returns before then.
     */
    private boolean simulatorActive;
    private ImageView iconImageView;
    // endregion

    // region Constructor
    public SimulatorWidget(Context context) {
        this(context, null, 0);
    }

    public SimulatorWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimulatorWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // endregion

    // region Lifecycle
    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        initViewItems();
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // Created lazily on the first request and reused afterwards.
        if (widgetAppearances == null)
            widgetAppearances = new SimulatorWidgetAppearance();
        return widgetAppearances;
    }
    // endregion

    private void initViewItems() {
        iconImageView = findViewById(R.id.imageview_simulator_icon);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the widget only posts an event; opening the panel is left to
                // whatever listens on the bus.
                UXSDKEventBus.getInstance().post(new Events.SimulatorPanelControlEvent());
            }
        });
    }

    public boolean isSimulatorActive() {
        return simulatorActive;
    }

    private void updateWidgetStatus() {
        if (simulatorActive) {
            iconImageView.setImageResource(R.drawable.ic_simulator_active);
        } else {
            iconImageView.setImageResource(R.drawable.ic_simulator);
        }
    }

    @Override
    public void initKey() {
        simulatorActiveKey = FlightControllerKey.create(FlightControllerKey.IS_SIMULATOR_ACTIVE);
        addDependentKey(simulatorActiveKey);
    }

    @Override
    public void transformValue(Object newValue, DJIKey key) {
        if (key.equals(simulatorActiveKey)) {
            // Unboxing cast: a non-Boolean value would throw ClassCastException, and a null one
            // NullPointerException.
            simulatorActive = (boolean) newValue;
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        if (key.equals(simulatorActiveKey)) {
            updateWidgetStatus();
        }
    }
}

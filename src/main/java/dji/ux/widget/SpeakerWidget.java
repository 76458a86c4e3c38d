/*
 * Shows the speaker accessory state: the widget is hidden unless the speaker reports connected,
 * and its icon shows an active drawable while the speaker is playing and a selector drawable
 * otherwise. initKey registers two aggregation keys; transformValue caches the connection flag and
 * the latest SpeakerState, and updateWidget applies whichever one changed, visibility for
 * connection and the icon for state. A tap posts a speaker panel event on the event bus.
 */
package dji.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import dji.common.accessory.SettingsDefinitions;
import dji.common.accessory.SpeakerState;
import dji.common.bus.UXSDKEventBus;
import dji.keysdk.AccessoryAggregationKey;
import dji.keysdk.DJIKey;
import dji.ux.R;
import dji.ux.appearance.widget.SpeakerWidgetAppearance;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.internal.Events;
import dji.ux.model.base.BaseWidgetAppearances;

/**
 * The speaker widget shows the current speaker status when a speaker is connected, and opens
 * the speaker panel when clicked.
 */
public class SpeakerWidget extends FrameLayoutWidget {


    // region Fields
    private ImageView iconImageView;
    /**
     * The connection key drives visibility, while speakerActiveKey carries the whole SpeakerState
     * object rather than a boolean.
     */
    private DJIKey speakerConnectionKey;
    private DJIKey speakerActiveKey;
    private BaseWidgetAppearances widgetAppearances;
    private boolean speakerConnected;
    /**
     * Null until the first state update; setWidgetState dereferences it, so it depends on a state
     * value having been stored first.
     */
    private SpeakerState speakerState;
    // endregion

    // region Lifecycle
    public SpeakerWidget(Context context) {
        this(context, null, 0);
    }

    public SpeakerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeakerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        initViewItems();
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (widgetAppearances == null)
            widgetAppearances = new SpeakerWidgetAppearance();
        return widgetAppearances;
    }
    // endregion

    // region Private Methods
    private void initViewItems() {
        iconImageView = findViewById(R.id.imageview_speaker_icon);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the speaker panel
                UXSDKEventBus.getInstance().post(new Events.SpeakerPanelControlEvent());
            }
        });
        // Resets the flag and hides the widget, so it stays GONE until the connection key reports
        // true.
        speakerConnected = false;
        setSpeakerWidgetVisibility();
    }

    private void setWidgetState() {
        // Only PLAYING selects the active icon; every other playing state falls back to the
        // selector drawable.
        if (speakerState.getPlayingState() == SettingsDefinitions.SpeakerPlayingState.PLAYING) {
            iconImageView.setImageResource(R.drawable.fpv_speaker_active);
        } else {
            iconImageView.setImageResource(R.drawable.selector_speaker_widget);
        }
    }

    private void setSpeakerWidgetVisibility() {
        // GONE rather than INVISIBLE, so a disconnected speaker takes no layout space.
        int visibility = speakerConnected ? VISIBLE : GONE;
        setVisibility(visibility);
    }
    // endregion

    // region DJIKey Processing
    @Override
    public void initKey() {
        speakerConnectionKey =
                AccessoryAggregationKey.createSpeakerKey(AccessoryAggregationKey.CONNECTION);
        addDependentKey(speakerConnectionKey);
        speakerActiveKey =
                AccessoryAggregationKey.createSpeakerKey(AccessoryAggregationKey.SPEAKER_STATE);
        addDependentKey(speakerActiveKey);
    }

    @Override
    public void transformValue(Object newValue, DJIKey key) {
        if (key.equals(speakerConnectionKey)) {
            speakerConnected = (boolean) newValue;
        } else if (key.equals(speakerActiveKey)) {
            speakerState = (SpeakerState) newValue;
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        // Each key updates only its own part of the view; a state change does not touch
        // visibility, and a connection change does not touch the icon.
        if (key.equals(speakerConnectionKey)) {
            setSpeakerWidgetVisibility();
        } else if (key.equals(speakerActiveKey)) {
            setWidgetState();
        }
    }
    // endregion
}

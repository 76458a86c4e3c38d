/*
 * Lets the user pick a peak focus threshold from a fixed resource list, with no SDK keys involved.
 * The chosen index is saved in shared preferences and announced on the UX event bus as a
 * `FPVWidget.PeakFocusThreshold`. `initView` loads the names and values, restores the saved index
 * (0 by default) and reapplies it. User taps go through `updateSelectedItem` to the same
 * `setSelectedItem` path.
 */
package dji.ux.internal.advance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import dji.common.bus.UXSDKEventBus;
import dji.keysdk.DJIKey;
import dji.ux.R;
import dji.ux.base.BaseListWidget;
import dji.ux.model.ListItem;
import dji.ux.utils.UXSDKSharedPreferences;
import dji.ux.widget.FPVWidget;

public class CameraPeakFocusThresholdListWidget extends BaseListWidget {

    //region Fields
    private int[] rangeArray;
    private int selectedItem;
    /**
     * Stores the list index, not the threshold number itself.
     */
    private static final String PEAK_THRESHOLD_PREF_KEY = "peakthresholdvalue";
    //endregion

    //region Constructor
    public CameraPeakFocusThresholdListWidget(Context context) {
        this(context, null);
    }

    public CameraPeakFocusThresholdListWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPeakFocusThresholdListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region Helper methods
    private void setSelectedItem(int index) {
        // Posts the threshold for this index, saves the index and highlights it in the adapter, so
        // listeners, storage and UI stay in step.
        UXSDKEventBus.getInstance().post(FPVWidget.PeakFocusThreshold.find(index));
        UXSDKSharedPreferences.putInt(getContext(), PEAK_THRESHOLD_PREF_KEY, index);
        adapter.setSelectedIndex(index);
    }
    //endregion

    //region Lifecycle
    @Override
    public void initKey() {
        // The threshold is stored locally, so there are no keys to observe.
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        itemNameArray = getResources().getStringArray(R.array.camera_peak_focus_threshold_array);
        itemImageIdArray = null;
        rangeArray = getResources().getIntArray(R.array.camera_peak_focus_threshold_default_value_array);
        // With nothing saved yet, this yields 0, so the first entry is selected.
        selectedItem = UXSDKSharedPreferences.getInt(getContext(), PEAK_THRESHOLD_PREF_KEY, 0);
        initAdapter(rangeArray);
        // Reapplies the saved choice at startup, so listeners hear the threshold without waiting
        // for a tap.
        setSelectedItem(selectedItem);
    }
    //endregion

    //region UI Updates
    @Override
    public void updateTitle(TextView textView) {
        if (textView != null) {
            textView.setText(R.string.camera_peak_focus_threshold);
        }
    }

    @Override
    public void updateSelectedItem(ListItem item, View view) {
        int position = adapter.indexOf(item);
        // Positions at or past the value count are dropped; with three values, position 3 changes
        // nothing.
        if (position < rangeArray.length) {
            setSelectedItem(position);
        }
    }
    //endregion

    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        // No key values are transformed for this widget.
    }
}

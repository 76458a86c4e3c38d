/*
 * Shows the saved simulator presets as a list of rows, each with a name to load and an icon to
 * delete, or an empty-list message when none are stored. The rows are rebuilt from
 * SimulatorPresetUtils whenever the page loads with a null or true payload. Tapping a name parses
 * its stored string and posts a load event and then a dismiss event on UXSDKEventBus. Tapping the
 * delete icon posts a change to the next page, carrying the preset name.
 */
package dji.ux.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dji.common.bus.UXSDKEventBus;
import dji.ux.R;
import dji.ux.utils.SimulatorPresetUtils;

import java.util.Map;

/**
 *
 *SimulatorLoadPresetView is dialog page view
 *
 */
public class SimulatorLoadPresetView extends MultiplePageDialogPageView implements View.OnClickListener {
    private Context context;
    /**
     * Maps preset names to their stored values, and each value is cast to String when its row is
     * built.
     */
    private Map<String, ?> presetList;
    private LinearLayout linearLayout;
    private TextView emptyListMessageTextView;
    private SimulatorPresetUtils presetUtils;

    public SimulatorLoadPresetView(Context context) {
        super(context);
        this.context = context;

        inflate(context, R.layout.simulator_load_preset_view, this);
        init();
    }

    private void init() {
        linearLayout = findViewById(R.id.simulator_preset_list);
        emptyListMessageTextView = findViewById(R.id.preset_list_empty);
        presetUtils = SimulatorPresetUtils.getInstance();
    }

    /**
     * Appends one row at the end of the list. The name view is tagged with the preset data and the
     * delete icon with the name, which gives onClick what each action needs.
     */
    private void insertView(String name, String data) {
        View presetRow = LayoutInflater.from(context).inflate(R.layout.simulator_load_preset_row, null);
        linearLayout.addView(presetRow, linearLayout.getChildCount());

        TextView loadView = presetRow.findViewById(R.id.tv_preset_name);
        loadView.setText(name);
        loadView.setTag(data);
        loadView.setOnClickListener(this);
        ImageView deleteView = presetRow.findViewById(R.id.image_preset_delete);
        deleteView.setTag(name);
        deleteView.setOnClickListener(this);
    }

    private void loadPresetData() {
        presetList = presetUtils.getPresetList();
        // An empty map hides the list entirely and shows only the message.
        if (presetList.isEmpty()) {
            emptyListMessageTextView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        } else {
            emptyListMessageTextView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);

            //insert present preset view.
            for (Map.Entry<String, ?> entry : presetList.entrySet()) {
                insertView(entry.getKey(), (String) entry.getValue());
            }
        }
    }

    /**
     * Expects four space-separated fields: latitude, longitude, GPS count and RSSI, so "22.5 113.9
     * 12 100" gives 22.5, 113.9, 12 and 100.
     */
    private void sendPresetEvent(String presetData) {
        String[] mData = presetData.split(" ");
        double latitude = Double.parseDouble(mData[0]);
        double longitude = Double.parseDouble(mData[1]);
        int gpsNum = Integer.parseInt(mData[2]);
        int rssi = Integer.parseInt(mData[3]);

        UXSDKEventBus.getInstance().post(
                new Events.SimulatorLoadPresetEvent(latitude, longitude, gpsNum, rssi));
    }

    @Override
    public void onClick(View v) {
        // Name rows are TextViews and delete icons are ImageViews, so the type of the clicked view
        // picks the action.
        if (v instanceof TextView) {
            sendPresetEvent((String) v.getTag());
            //clicked to dismiss the dialog
            UXSDKEventBus.getInstance().post(new Events.MultiPageDialogDismissEvent());
        } else {
            // click Go to delete preset
            UXSDKEventBus.getInstance().post(new Events.MultiPageDialogPageChangeEvent((String) v.getTag(),
                    Events.MultiPageDialogPageChangeEvent.Page.NEXT));
        }
    }

    @Override
    public void onPageLoaded(Object data) {
        super.onPageLoaded(data);
        // true: refresh load preset view data
        // false: do nothing if deleted
        if (data != null && !(boolean) data) {
            return;
        }
        reloadPresetList();
    }

    /**
     * Reload preset list
     */
    public void reloadPresetList() {
        // Existing rows are cleared first so that a reload does not append a second copy of every
        // preset.
        linearLayout.removeAllViews();
        loadPresetData();
    }
}

/*
 * Shows the RTK base stations reported by an RTKController: a list of detected stations, a
 * separate panel for the connected one, and a refresh button that swaps with a searching label
 * while a scan runs. setRtkController first feeds the controller's current state through three
 * listeners, then registers them, and their callbacks post the updates onto the UI thread. The
 * connected station's id is kept in BaseStationInfoAdapter, which blanks that station's row so it
 * appears only in the panel. updateNoBaseStationsLabel reads the adapter's list and id to decide
 * whether the empty-state text shows. setRtkController must run before any row tap or refresh
 * click, since both call the controller directly.
 */
package com.dalrevo.android.vsm.dji.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dalrevo.android.vsm.dji.drone.controller.RTKController;
import com.dalrevo.android.vsm.dji.service.BaseStationInfo;
import com.dalrevo.android.vsm.dji.service.BaseStationState;
import com.dalrevo.android.vsm.djishared.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RtkSelectBaseStationView extends FrameLayout {
    private ListView baseStationsList;
    private TextView noBaseStationsText;
    private View refreshBtn;
    private TextView searchingLabel;
    private BaseStationInfoAdapter listAdapter;
    private TextView selectedBaseStationTitle;
    private TextView selectedBaseStationText;
    private View selectedBaseStationLayout;
    private ImageView selectedBaseStationSignal;
    private TextView selectedBaseStationStatus;
    private RTKController rtkController;
    private boolean isSearching;

    /**
     * A null array from the controller becomes an empty list, so the adapter reports zero rows
     * instead of holding null; otherwise the array is wrapped as a fixed-size list.
     */
    private RTKController.BaseStationListListener baseStationsListener = pBaseStationInfos -> {
        if (pBaseStationInfos == null) {
            setBaseStationsList(new ArrayList<>());
        } else {
            setBaseStationsList(Arrays.asList(pBaseStationInfos));
        }
    };

    private RTKController.SearchingStateListener searchingStateListener = RtkSelectBaseStationView.this::setIsSearching;

    private RTKController.ConnectedBaseStationInfoListener connectedBaseStationIdListener = RtkSelectBaseStationView.this::setConnectedBaseStation;

    public RtkSelectBaseStationView(Context context) {
        this(context, null);
    }

    public RtkSelectBaseStationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RtkSelectBaseStationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Adapter and panel updates are posted so they run on the UI thread whatever thread the
     * controller calls from. A null station hides the panel and clears the adapter's connected id,
     * so every row renders normally again.
     */
    private void setConnectedBaseStation(BaseStationInfo pBaseStationInfo) {
        post(() -> {
            listAdapter.setConnectedBaseStation(pBaseStationInfo == null ? null : pBaseStationInfo.id);
            if (pBaseStationInfo != null) {
                selectedBaseStationTitle.setVisibility(VISIBLE);
                selectedBaseStationLayout.setVisibility(VISIBLE);
                selectedBaseStationText.setText(pBaseStationInfo.name);
                selectedBaseStationStatus.setText(getBaseStationStatus(pBaseStationInfo.state));
                selectedBaseStationSignal.setImageResource(getSignalLevelIcon(pBaseStationInfo.signalLevel));
            } else {
                selectedBaseStationLayout.setVisibility(GONE);
                selectedBaseStationTitle.setVisibility(GONE);
            }
            // The empty-state label depends on the connected id as well as the list, so it is
            // recomputed here too.
            updateNoBaseStationsLabel();
        });
    }

    private void setBaseStationsList(List<BaseStationInfo> pBaseStationInfoList) {
        post(() -> {
            listAdapter.setBaseStationInfoList(pBaseStationInfoList);
            updateNoBaseStationsLabel();
        });
    }

    /**
     * The label shows when there are no rows, or when the only station is the connected one,
     * because the adapter draws that row blank; e.g. list [id 5] with connected id 5 shows the
     * label, while list [5, 8] hides it.
     */
    private void updateNoBaseStationsLabel() {
        if (listAdapter.baseStationInfoList == null ||
                listAdapter.baseStationInfoList.size() == 0 ||
                (listAdapter.baseStationInfoList.size() == 1 &&
                        listAdapter.connectedBaseStationId != null &&
                        listAdapter.baseStationInfoList.get(0).id ==
                                listAdapter.connectedBaseStationId)) {
            noBaseStationsText.setVisibility(VISIBLE);
        } else {
            noBaseStationsText.setVisibility(GONE);
        }
    }

    /**
     * The flag is stored at once, but each visibility change is posted to its own view so it runs
     * on the UI thread; searching hides the refresh button and shows the label, and the reverse
     * happens when the search ends.
     */
    private void setIsSearching(boolean pIsSearching) {
        this.isSearching = pIsSearching;
        if (refreshBtn != null && searchingLabel != null) {
            if (pIsSearching) {
                refreshBtn.post(() -> {
                    refreshBtn.setVisibility(GONE);
                });
                searchingLabel.post(() -> searchingLabel.setVisibility(VISIBLE));
            } else {
                refreshBtn.post(() -> refreshBtn.setVisibility(VISIBLE));
                searchingLabel.post(() -> searchingLabel.setVisibility(GONE));
            }
        }
    }

    /**
     * Builds the child views once, from the constructor: the layout is inflated without a parent
     * and then added as this FrameLayout's child.
     */
    private void init(Context context) {
        listAdapter = new BaseStationInfoAdapter(context);
        View layout = inflate(context, R.layout.select_base_station_view,
                null);
        baseStationsList = layout.findViewById(R.id.base_stations_list);
        baseStationsList.setAdapter(listAdapter);
        baseStationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The long argument is the adapter's getItemId value, which is the station id, so
                // the tapped row's station is what gets passed to the controller.
                rtkController.connectToD2RtkBaseStation(l);
            }
        });
        searchingLabel = layout.findViewById(R.id.rtk_searching_label);
        searchingLabel.setVisibility(GONE);
        selectedBaseStationLayout = layout.findViewById(R.id.rtk_selected_base_station_layout);
        selectedBaseStationText = layout.findViewById(R.id.rtk_connected_base_station_text);
        selectedBaseStationTitle = layout.findViewById(R.id.rtk_connected_base_station_title);
        selectedBaseStationStatus = layout.findViewById(R.id.rtk_base_station_connection_status);
        selectedBaseStationSignal = layout.findViewById(R.id.rtk_connected_signal_level);
        noBaseStationsText = layout.findViewById(R.id.rtk_no_base_stations_text);
        refreshBtn = layout.findViewById(R.id.rtk_refresh_btn);
        // When init runs from the constructor, isSearching still holds its default false, so the
        // refresh button starts visible until the controller reports a search.
        if (isSearching) {
            refreshBtn.setVisibility(GONE);
            searchingLabel.setVisibility(VISIBLE);
        } else {
            refreshBtn.setVisibility(VISIBLE);
            searchingLabel.setVisibility(GONE);
        }
        refreshBtn.setOnClickListener(view -> rtkController.startSearchingForBaseStations());

        // ViewGroups skip their own drawing by default; clearing that flag lets this view's draw
        // pass run.
        this.setWillNotDraw(false);
        addView(layout);
        invalidate();
    }

    /**
     * Detaches the three listeners from any previous controller. It then pushes the new
     * controller's current list, search state and connected station through the same callbacks
     * before registering them, so the view matches the controller at once rather than waiting for
     * the next change. pRtkController must be non-null because its getters are called directly.
     */
    public void setRtkController(RTKController pRtkController) {
        if (rtkController != null) {
            rtkController.removeBaseStationListListener(baseStationsListener);
            rtkController.removeConnectedBaseStationInfoListener(connectedBaseStationIdListener);
            rtkController.removeSearchingStateListener(searchingStateListener);
        }

        this.rtkController = pRtkController;
        baseStationsListener.onChange(pRtkController.getDetectedBaseStations());
        searchingStateListener.onChange(pRtkController.isSearchingForBaseStations());
        connectedBaseStationIdListener.onChange(pRtkController.getConnectedBaseStationInfo());

        pRtkController.addBaseStationListListener(baseStationsListener);
        pRtkController.addConnectedBaseStationInfoListener(connectedBaseStationIdListener);
        pRtkController.addSearchingStateListener(searchingStateListener);
    }

    @DrawableRes
    private static int getSignalLevelIcon(int signalLevel) {
        switch (signalLevel) {
            case 1:
                return R.drawable.ic_antenna_signal_bars_24_px_1;
            case 2:
                return R.drawable.ic_antenna_signal_bars_24_px_2;
            case 3:
                return R.drawable.ic_antenna_signal_bars_24_px_3;
            case 4:
                return R.drawable.ic_antenna_signal_bars_24_px_4;
            case 5:
                return R.drawable.ic_antenna_signal_bars_24_px_5;
            default:
                return R.drawable.ic_antenna_signal_bars_24_px_0;
        }
    }

    @StringRes
    private static int getBaseStationStatus(BaseStationState bsState){
        switch (bsState) {
            case CONNECTED:
                return R.string.pref_rtk_base_station_connected;
            case IDLE:
                return R.string.pref_rtk_base_station_idle;
            case DISCONNECTED:
                return R.string.pref_rtk_base_station_disconnected;
            case CONNECTING:
                return R.string.pref_rtk_base_station_connecting;
                default:
                    return R.string.pref_rtk_base_station_unknown;
        }
    }

    /**
     * List adapter over the detected stations whose row ids are the station ids; it also holds the
     * connected station's id so that station's row can be drawn blank.
     */
    static class BaseStationInfoAdapter extends BaseAdapter {

        private Context context;
        private List<BaseStationInfo> baseStationInfoList;
        private Long connectedBaseStationId;

        public BaseStationInfoAdapter(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context can't be null");
            }
            this.context = context;
        }

        /**
         * Replaces the list wholesale and tells the attached ListView to rebuild its rows from it.
         */
        public void setBaseStationInfoList(List<BaseStationInfo> pBaseStationInfoList) {
            this.baseStationInfoList = pBaseStationInfoList;
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return baseStationInfoList != null ? baseStationInfoList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Relies on a list having been set; getCount reports 0 while it is null, so the
            // ListView requests no items then.
            return baseStationInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return baseStationInfoList.get(i).id;
        }

        public void setConnectedBaseStation(Long pConnectedBaseStationId) {
            this.connectedBaseStationId = pConnectedBaseStationId;
            notifyDataSetInvalidated();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            BaseStationInfo item = (BaseStationInfo) getItem(i);
            if (inflater == null) {
                return null;
            }
            // The connected station is shown separately, so its row stays empty.
            if (connectedBaseStationId != null && connectedBaseStationId == item.id) {
                return new View(context);
            }

            // A fresh row is inflated on each call rather than reusing the recycled view argument.
            View listItem = LayoutInflater.from(context).inflate(R.layout.base_station_list_item, viewGroup, false);

            TextView nameText = listItem.findViewById(R.id.base_station_name_text);
            ImageView signalLevel = listItem.findViewById(R.id.rtk_signal_level);
            nameText.setText(item.name);
            signalLevel.setImageResource(getSignalLevelIcon(item.signalLevel));
            return listItem;
        }

        /**
         * Scans the current list for the first entry whose id equals the connected id and returns
         * null when none matches; it needs a list to have been set.
         */
        public BaseStationInfo getConnectedBaseStation() {
            for (BaseStationInfo bs : baseStationInfoList) {
                if (bs.id == connectedBaseStationId) {
                    return bs;
                }
            }
            return null;
        }
    }
}

package com.dalrevo.android.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base class to show map in mini size
 */
public abstract class BaseMapMiniFragment extends BaseMapFragment {

    /*******************************Variables********************************/
    /** TextView to show text in main view */
    private TextView overlayText;

    /******************************Override**********************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run after super.onCreateView, which is expected to set up mMapFragment; a small
        // padding suits the mini map.
        mMapFragment.setZoomToFitPadding(10);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filled here, so overlay updates before view creation would hit a null field.
        overlayText = view.findViewById(R.id.map_text_overlay);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_maps_mini_base;
    }

    /**
     * On text overlay update
     *
     * @param text The text to update with
     */
    @Override
    public void onMapTextOverlayUpdate(String text) {
        // A null text hides the overlay rather than showing an empty label.
        if (text == null) {
            overlayText.setVisibility(View.GONE);
        } else {
            overlayText.setVisibility(View.VISIBLE);
            overlayText.setText(text);
        }
    }

    /**
     * On text overlay update
     *
     * @param resId The text resource id to update with
     */
    @Override
    public void onMapTextOverlayUpdate(Integer  resId) {
        // A null id hides the overlay; the boxed type is what allows null to be passed.
        if (resId == null) {
            overlayText.setVisibility(View.GONE);
        } else {
            overlayText.setVisibility(View.VISIBLE);
            overlayText.setText(resId);
        }
    }
}

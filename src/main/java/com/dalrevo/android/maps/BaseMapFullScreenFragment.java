package com.dalrevo.android.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base class to show any type of map in fullscreen
 */
public abstract class BaseMapFullScreenFragment extends BaseMapFragment {

    /*******************************Variables********************************/
    /** TextView to show text in main view */
    private TextView overlayText;

    /******************************Override**********************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Adds nothing to the parent behaviour; the fullscreen layout comes from getLayoutId.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filled here, so the overlay update methods must not be called before the view exists.
        overlayText = view.findViewById(R.id.map_text_overlay);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_maps_fullscreen_base;
    }

    /** On text overlay update
     * @param text The text to update with
     */
    @Override
    public void onMapTextOverlayUpdate(String text) {
        // A null text hides the overlay completely instead of showing an empty label.
        if (text == null) {
            overlayText.setVisibility(View.GONE);
        } else {
            overlayText.setVisibility(View.VISIBLE);
            overlayText.setText(text);
        }
    }

    /** On text overlay update
     * @param resId The text resource id to update with
     */
    @Override
    public void onMapTextOverlayUpdate(Integer resId) {
        // A null resource id hides the overlay; boxed Integer is used so that null is possible.
        if (resId == null) {
            overlayText.setVisibility(View.GONE);
        } else {
            overlayText.setVisibility(View.VISIBLE);
            overlayText.setText(resId);
        }
    }
}

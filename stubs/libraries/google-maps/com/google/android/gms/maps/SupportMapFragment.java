// Stand-in for com.google.android.gms.maps.SupportMapFragment of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment that shows a Google map: a plain view, on which a tap and a long press reach the
 * map's click listeners. Its one GoogleMap is handed to each getMapAsync callback on the main
 * thread once the view is made, as the engine does once its map is loaded.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFDDE6D5); // the map's area, no tiles
        // Only taps and long presses are read, so dragging or pinching never moves the camera,
        // unlike Google Maps, which pans and zooms.
        final GestureDetector gestures = new GestureDetector(inflater.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongPress(e.getX(), e.getY());
            }
        });
        view.setOnTouchListener((v, event) -> gestures.onTouchEvent(event));
        map.setView(view);
        loaded = true;
        for (OnMapReadyCallback callback : waiting) {
            getMapAsync(callback);
        }
        waiting.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (loaded) {
            mainThread.post(() -> callback.onMapReady(map));
        } else {
            waiting.add(callback);
        }
    }
}

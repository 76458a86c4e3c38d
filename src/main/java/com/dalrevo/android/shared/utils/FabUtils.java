package com.dalrevo.android.shared.utils;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabUtils {

    private FabUtils() {
        // prevent instantiation
    }

    /**
     * Shows or hides the given FloatingActionButton.
     *
     * @param fab       FloatingActionButton
     * @param visible   visible flag
     */
    public static void setVisibility(@NonNull FloatingActionButton fab, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        if (visible) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
    }

}

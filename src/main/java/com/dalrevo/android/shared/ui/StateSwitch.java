/*
 * Switch that dims to stateAlpha (0.3 by default) whenever its drawable state changes while it is
 * focused or disabled, and returns to full opacity otherwise.
 */
package com.dalrevo.android.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

/**
 * SwitchCompat with supporting alpha states
 */

public class StateSwitch extends SwitchCompat {

    /**
     * Fixed at the shared default, since no setter exists here.
     */
    private float stateAlpha = IHideAbleView.STATE_ALPHA;

    public StateSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isFocused() || !isEnabled()) {
            setAlpha(stateAlpha);
        } else {
            setAlpha(IHideAbleView.OPAQUE_ALPHA);
        }
    }
}

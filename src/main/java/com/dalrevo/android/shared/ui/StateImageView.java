package com.dalrevo.android.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * ImageView that sets state alpha while pressed, focused or disabled and restores full alpha otherwise.
 */

public class StateImageView extends HideAbleImageViewX {

    private float stateAlpha = STATE_ALPHA;
    private boolean onlyDisable = false;

    public StateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setup OnlyDisabledState on ImageView.
     * Default is false
     * @param onlyDisable if true, only the disabled state changes the alpha
     */
    public void setOnlyDisable(boolean onlyDisable) {
        // Takes effect on the next drawable state change, not immediately.
        this.onlyDisable = onlyDisable;
    }

    /**
     * Define State alpha for StateImageView
     * @param stateAlpha [STATE_ALPHA = 0.3f]
     */
    public void setStateAlpha(float stateAlpha) {
        // Applied on the next drawable state change; the current alpha is not updated here.
        this.stateAlpha = stateAlpha;
    }

    /**
     * Runs on every drawable state change and overwrites alpha. Any alpha set elsewhere, including
     * fades from animHide or animShow, is replaced by stateAlpha or 1.0f.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (onlyDisable) {
            if (!isEnabled()) {
                setAlpha(stateAlpha);
            } else {
                setAlpha(OPAQUE_ALPHA);
            }

        } else {
            if (isPressed() || isFocused() || !isEnabled()) {
                setAlpha(stateAlpha);
            } else {
                setAlpha(OPAQUE_ALPHA);
            }
        }
    }
}

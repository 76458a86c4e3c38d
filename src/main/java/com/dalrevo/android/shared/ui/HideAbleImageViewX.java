/*
 * Image view with three direct visibility switches and three fading counterparts. show, hide and
 * gone call setVisibility only when the state differs, and they never touch alpha, so after a
 * fade-out the view stays transparent until animShow runs. The animated methods drive the view's
 * animate() animator to alpha 0 or 1 over ANIMATION_DURATION and apply the visibility from
 * listener callbacks.
 */
package com.dalrevo.android.shared.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Extended ImageView that contains 4 states of visibility: visible, gone, invisible and animated
 */
public class HideAbleImageViewX extends AppCompatImageView
        implements IHideAbleView {

    /**
     * This constructor creates the view in code, while the two-argument one serves layout
     * inflation.
     */
    public HideAbleImageViewX(Context context) {
        super(context);
    }

    public HideAbleImageViewX(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void show() {
        if (getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (getVisibility() != INVISIBLE) {
            this.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void gone() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    /**
     * Switches to INVISIBLE only after alpha has reached 0, then detaches itself so later
     * animate() calls do not hide the view again.
     */
    private AnimatorListenerAdapter animHideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            hide();
            animate().setListener(null);
        }
    };

    private AnimatorListenerAdapter animShowListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Visibility is set at the start so the fade-in can be seen from its first frame.
            show();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animate().setListener(null);
        }
    };

    private AnimatorListenerAdapter animGoneListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            gone();
            animate().setListener(null);
        }
    };

    @Override
    public void animHide() {
        // Example: from alpha 1 the view fades to 0 over 300 ms and then becomes INVISIBLE.
        animate().alpha(TRANSPARENT_ALPHA)
                .setDuration(ANIMATION_DURATION)
                .setListener(animHideListener)
                .start();
    }

    @Override
    public void animGone() {
        animate().alpha(TRANSPARENT_ALPHA)
                .setDuration(ANIMATION_DURATION)
                .setListener(animGoneListener)
                .start();
    }

    @Override
    public void animShow() {
        animate().alpha(OPAQUE_ALPHA)
                .setDuration(ANIMATION_DURATION)
                .setListener(animShowListener)
                .start();
    }
}

/*
 * Text view with three direct visibility switches and three fading counterparts. show, hide and
 * gone call setVisibility only when the state differs and leave alpha as it is, so text faded out
 * by animHide stays transparent after show until animShow runs. The animated methods fade alpha
 * over ANIMATION_DURATION through the view's animate() animator and apply visibility in listener
 * callbacks.
 */
package com.dalrevo.android.shared.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Extended TextView that contains 4 states of visibility: visible, gone, invisible and animated
 */
public class HideAbleTextView extends AppCompatTextView
        implements IHideAbleView {

    public HideAbleTextView(Context context, @Nullable AttributeSet attrs) {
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
     * Applies INVISIBLE after the fade to 0 completes, then detaches so the shared animator does
     * not hide the text on a later run.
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
            // Visibility is set when the animation starts so the text can be seen fading in.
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
        animate().alpha(TRANSPARENT_ALPHA)
                .setDuration(ANIMATION_DURATION)
                .setListener(animHideListener)
                .start();
    }

    @Override
    public void animGone() {
        // Example: from alpha 1 the text fades to 0 over 300 ms, then becomes GONE and releases
        // its layout space.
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

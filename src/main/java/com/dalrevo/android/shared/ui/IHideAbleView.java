package com.dalrevo.android.shared.ui;

/**
 * Description for view with 4 states: visible, gone, invisible and animated.
 */
public interface IHideAbleView {
    /**
     * Interface fields are implicitly final. The duration is in milliseconds, as passed to
     * ViewPropertyAnimator.setDuration.
     */
    public static int ANIMATION_DURATION = 300;
    public static float OPAQUE_ALPHA = 1.0f;
    public static float TRANSPARENT_ALPHA = 0.0f;
    /**
     * Dimmed alpha used by StateImageView and StateSwitch for their pressed, focused or disabled
     * looks.
     */
    public static float STATE_ALPHA = 0.3f;

    /**
     * Change Visibility to VISIBLE state
     */
    void show();
    /**
     * Change Visibility to INVISIBLE state
     */
    void hide();
    /**
     * Change Visibility to GONE state
     */
    void gone();
    /**
     * animate View to alpha = 0.0f and set Visibility to INVISIBLE state onAnimationEnd()
     */
    void animHide();
    /**
     * animate View to alpha = 0.0f and set Visibility to GONE state onAnimationEnd()
     */
    void animGone();
    /**
     * animate View to alpha = 1.0f and set Visibility to VISIBLE state onAnimationStart()
     */
    void animShow();



}

/*
 * Shows a square marker where a tap set the focus or metering point, with a vertical seek bar for
 * exposure. clickEvent moves the view so its center sits on the tap and picks a background
 * drawable by control mode; for modes other than spot and center metering it also plays a
 * scale-and-blink animation. When an animation ends, a delayed runnable clears the background and
 * the remembered position. Seek bar changes go to the ProgressChangeListener, and the bar's
 * progress drawable is switched between transparent and active to hide or show it.
 */
package dji.ux.internal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dji.ux.R;
import dji.ux.base.g;
import dji.ux.widget.FocusExposureSwitchWidget;

public class CrossHair extends RelativeLayout {

    /**
     * Side length in dp; on a screen with density 2 this gives 150 × 2 = 300 px.
     */
    private static final int CROSS_HAIR_SIZE = 150;
    /**
     * Also the delay before the scale animation starts.
     */
    private static final int WAIT_DURATION = 400;

    private static final int CENTER_WAIT_DURATION = 900;

    /**
     * Horizontal stretch used in center-meter mode, so the box is about 1.376 times wider than it
     * is tall.
     */
    public static final float CENTER_METER_SCALE_X = 1.376f;

    private static final int ALPHA_DURATION = 400;
    private static final int SCALE_DURATION = 100;
    private static final float SCALE_FACTOR = 1.15f;
    /**
     * With REVERSE mode, a repeat count of 3 means four 100 ms passes (up, down, up, down), ending
     * back at scale 1.
     */
    private static final int REPEAT_TIME = 3;

    /**
     * Time in ms after an animation ends before the background is cleared.
     */
    private static final int DELAY_CROSS_HAIR_GONE = 2500;

    /**
     * Hold the last spot-meter translation; -1 means it has been reset.
     */
    private float lastY = -1;
    private float lastX = -1;
    /**
     * Stored by setControlMode; clickEvent works from the mode passed to it instead.
     */
    private FocusExposureSwitchWidget.ControlMode controlMode;


    ImageView mIvBackGround;
    OffsetVSeekBar mExposeVSeekBar;

    ProgressChangeListener mProgressChangeListener;

    private AnimatorSet scaleAnimatorSet;
    private AnimatorSet waitAnimatorSet;


    public CrossHair(Context mContext) {
        super(mContext);
        LayoutInflater.from(getContext()).inflate(R.layout.expose_focus_view, this, true);
        initView();
        int size = (int) (CROSS_HAIR_SIZE * mContext.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        setLayoutParams(lp);

        //缩放动画
        scaleAnimatorSet = new AnimatorSet();
        // Returns the view to full opacity in 50 ms, in step with the first scale-up.
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(this, "alpha", 1f).setDuration(50);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(this, "scaleX", 1f, SCALE_FACTOR).setDuration(SCALE_DURATION);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(this, "scaleY", 1f, SCALE_FACTOR).setDuration(SCALE_DURATION);
        // These are the blink animators; their 200 ms start delay counts from the end of the first
        // scale-up.
        ObjectAnimator xR = ObjectAnimator.ofFloat(this, "scaleX", 1f, SCALE_FACTOR).setDuration(SCALE_DURATION);
        ObjectAnimator yR = ObjectAnimator.ofFloat(this, "scaleY", 1f, SCALE_FACTOR).setDuration(SCALE_DURATION);
        xR.setRepeatCount(REPEAT_TIME);
        xR.setRepeatMode(ValueAnimator.REVERSE);
        xR.setStartDelay(200);
        yR.setRepeatCount(REPEAT_TIME);
        yR.setRepeatMode(ValueAnimator.REVERSE);
        yR.setStartDelay(200);
        //重复闪烁动画


        scaleAnimatorSet.play(xAnim).with(alpha1).after(WAIT_DURATION).with(yAnim)
                .before(xR).before(yR);
        // An interpolator set on the AnimatorSet is applied to each child animation.
        scaleAnimatorSet.setInterpolator(new OvershootInterpolator());
        scaleAnimatorSet.addListener(new AnimListener());

        //等待动画
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.5f).setDuration(WAIT_DURATION);
        alpha.setRepeatCount(REPEAT_TIME);
        alpha.setRepeatMode(ValueAnimator.REVERSE);

        waitAnimatorSet = new AnimatorSet();
        // Animates a dummy int from 0 to 1 only for its 900 ms timing; its end triggers the same
        // delayed clear through AnimListener.
        ValueAnimator centerWait = ValueAnimator.ofInt(0,1).setDuration(CENTER_WAIT_DURATION);
        waitAnimatorSet.play(centerWait);
        waitAnimatorSet.addListener(new AnimListener());
    }


    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.mProgressChangeListener = listener;
    }


    public void setVisble(boolean isVisible) {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        setVisibility(isVisible ? VISIBLE : INVISIBLE);
        hideProgressBar();
    }

    public void updateSeekRange(int max) {
        // initView sets a default maximum of 100.
        mExposeVSeekBar.setMax(max);
    }

    public void setCurProgress(int curProgress) {
        if (mExposeVSeekBar != null)
            mExposeVSeekBar.setProgress(curProgress);
    }

    public void setControlMode(FocusExposureSwitchWidget.ControlMode controlMode) {
        this.controlMode = controlMode;
        // Center metering shows no crosshair background, so it is cleared as soon as the mode is
        // set.
        if (controlMode == FocusExposureSwitchWidget.ControlMode.CENTER_METER) {
            removeCrossHairBackground();
        }
    }


    private void addCrossHairBackground(FocusExposureSwitchWidget.ControlMode mode) {
        float scale = 1.0f;
        // Scale is set on every call, so switching away from center meter undoes the 1.376
        // stretch.
        if (mode == FocusExposureSwitchWidget.ControlMode.CENTER_METER) {
            mIvBackGround.setBackgroundResource(R.drawable.rectangle_866_copy);
            scale = CENTER_METER_SCALE_X;
        } else if (mode == FocusExposureSwitchWidget.ControlMode.AUTO_FOCUS ||
                mode == FocusExposureSwitchWidget.ControlMode.AUTO_FOCUS_CONTINUE) {
            mIvBackGround.setBackgroundResource(R.drawable.rectangle_310);
        } else if (mode == FocusExposureSwitchWidget.ControlMode.MANUAL_FOCUS) {
            mIvBackGround.setBackgroundResource(R.drawable.mf_area);
        } else {
            mIvBackGround.setBackgroundResource(R.drawable.new_exposure_ic);
        }
        setScaleX(scale);
    }

    public void removeCrossHairBackground() {
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mIvBackGround.setBackgroundDrawable(null);
        } else {
            mIvBackGround.setBackground(null);
        }
    }

    private void initView() {
        this.mIvBackGround = (ImageView) this.findViewById(R.id.expose_focus_iv);
        this.mExposeVSeekBar = (OffsetVSeekBar) this.findViewById(R.id.expose_level_seekbar);
        mExposeVSeekBar.setMax(100);
        mExposeVSeekBar.setIsOnlyDarg(true);
        mExposeVSeekBar.setOnChangeListener(new g.a() {

            @Override
            public void onProgressChanged(g seekBar, int progress, boolean fromUser) {
                if (mProgressChangeListener != null) {
                    // Forwards seekBar.getProgress() rather than the progress argument.
                    mProgressChangeListener.update(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(g seekBar) {
            }

            @Override
            public void onStartTrackingTouch(g seekBar) {
                // The active look is switched on when dragging starts; onStopTrackingTouch does
                // not switch it off.
                showProgressBar();
            }
        });
    }


    public FocusExposureSwitchWidget.ControlMode clickEvent(FocusExposureSwitchWidget.ControlMode controlMode, float x, float y, float maxX, float maxY) {
        switch (controlMode) {
            // This case has no break: it resets the stored position, replaces the mode with
            // SPOT_METER, and continues into the spot-meter branch.
            case CENTER_METER:
                lastX = lastY = -1;
                controlMode = FocusExposureSwitchWidget.ControlMode.SPOT_METER;
            case SPOT_METER:
                addCrossHairBackground(controlMode);
                // Centers the view on the tap: with a width of 300 and x = 500, the translation is
                // 500 − 150 = 350. getWidth()/2 is integer division, so a width of 301 also
                // subtracts 150.
                float i = x - getWidth() / 2;
                float j = y - getHeight() / 2;

                setTranslationX(i);
                setTranslationY(j);
                lastX = i;
                lastY = j;
                break;
            default:
                addCrossHairBackground(controlMode);
                CrossHair.this.scaleAnimatorSet.start();
                setTranslationX(x - getWidth() / 2);
                setTranslationY(y - getHeight() / 2);
                break;
        }
        // Returns the mode that was actually applied, which is SPOT_METER when CENTER_METER was
        // passed in.
        return controlMode;
    }


    public void hideProgressBar() {
        // Hides the bar by swapping in a transparent drawable rather than changing the seek bar's
        // visibility.
        this.mExposeVSeekBar.setProgressDrawable(getResources().getDrawable(R.color.transparent));
        invalidate();
    }

    public void showProgressBar() {
        this.mExposeVSeekBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.expose_seekbar_active_bg));
        invalidate();
    }


    /**
     * Shared by both animator sets, so both end with the same delayed reset.
     */
    private class AnimListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // getHandler() is null when the view is not attached; in that case no delayed clear is
            // scheduled.
            if (getHandler() != null) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For the scale animation this runs about 1100 + 2500 = 3600 ms after
                        // start.
                        lastX = lastY = -1;
                        removeCrossHairBackground();
                    }
                }, DELAY_CROSS_HAIR_GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Receives the seek bar's current progress, from 0 up to the maximum set by updateSeekRange.
     */
    public interface ProgressChangeListener {

        void update(int progress);
    }

}

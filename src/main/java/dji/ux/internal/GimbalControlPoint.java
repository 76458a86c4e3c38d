/*
 * Turns a gimbal at a speed set by how far a drag has moved from where it started, and draws the
 * touch markers and a direction arrow. show places the markers at the touch, records that anchor
 * and vibrates. onMove follows the finger, redraws the arrow and, on its first call, starts a 200
 * ms timer that reads the offsets stored by later moves. onMoveEnd stops the timer and clears the
 * offsets. Each tick scales the offsets into speeds and sends a speed-mode rotation to the gimbal,
 * which is looked up by index from the connected product and cached.
 */
package dji.ux.internal;

import android.content.Context;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dji.common.error.DJIError;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.thirdparty.rx.Observable;
import dji.thirdparty.rx.Subscription;
import dji.thirdparty.rx.functions.Action1;
import dji.ux.R;
import dji.ux.base.v;
import dji.ux.utils.DJIProductUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GimbalControlPoint extends FrameLayout implements v {

    private static final String TAG = "GimbalControlPoint";

    /**
     * Divisor from pixel offset to speed: a 48 px drag gives a speed of 3, and offsets under 16 px
     * on both axes send nothing.
     */
    private static final float VELOCITY_FACTOR = 16;

    private ImageView gimbalPoint;
    private ImageView gimbalMove;
    private ImageView gimbalArrow;

    private int gimbalArrowW = 0;
    private int gimbalArrowH = 0;

    private int keyIndex;
    private Gimbal gimbal;
    private Rotation.Builder builder;
    private Vibrator vibrator;
    private Subscription gimbalMoveSubscription;

    /**
     * Anchor set by show; every delta and arrow position is measured from it.
     */
    private float firstX;
    private float firstY;
    /**
     * Written by onMove and read by the timer thread; zeroed by onMoveEnd.
     */
    private float moveDeltaX;
    private float moveDeltaY;



    public GimbalControlPoint(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Defaults to true when no gimbal or capabilities are known yet; false when yaw adjustment is
     * unsupported or the DJIProductUtil series check is true.
     */
    private boolean canRotateGimbalYaw() {
        boolean canRotateGimbalYaw = true;
        Gimbal g = getGimbalInstance(this.keyIndex);
        if (!(g == null || g.getCapabilities() == null)) {
            if (!(g.getCapabilities().get(CapabilityKey.ADJUST_YAW).isSupported()
                    && !DJIProductUtil.isPhantom4Series())) {
                canRotateGimbalYaw = false;
            }
        }
        return canRotateGimbalYaw;
    }

    /**
     * Resolves lazily and caches; if no gimbal matches, the field stays null and the lookup is
     * retried on the next call.
     */
    private Gimbal getGimbalInstance(int keyIndex) {
        if (this.gimbal == null) {
            updateGimbal(keyIndex);
        }
        return this.gimbal;
    }

    private void rotateGimbalBySpeed(float yaw, float pitch) {
        // A zero axis is sent as Float.MAX_VALUE rather than 0.
        if (yaw == 0.0f) {
            yaw = Float.MAX_VALUE;
        }
        if (pitch == 0.0f) {
            pitch = Float.MAX_VALUE;
        }
        Rotation rotation = this.builder.yaw(yaw).pitch(pitch).build();
        if (getGimbalInstance(this.keyIndex) != null) {
            getGimbalInstance(this.keyIndex).rotate(rotation, new CommonCallbacks.CompletionCallback() {
                public void onResult(DJIError djiError) {
                }
            });
        }
    }

    private void toggleGimbalRotateBySpeed() {
        // Polls the latest offsets every 200 ms, so the first rotate happens one interval after
        // the drag starts and speed follows the finger while it moves.
        this.gimbalMoveSubscription = Observable.interval(200, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            public void call(Long aLong) {
                float yawSpeed = GimbalControlPoint.this.moveDeltaX / VELOCITY_FACTOR;
                float pitchSpeed = GimbalControlPoint.this.moveDeltaY / VELOCITY_FACTOR;
                if (Math.abs(yawSpeed) >= 1.0f || Math.abs(pitchSpeed) >= 1.0f) {
                    // Pitch is negated because screen y grows downward: dragging 32 px up gives
                    // deltaY -32, speed -2, sent as +2.
                    GimbalControlPoint.this.rotateGimbalBySpeed(yawSpeed, -pitchSpeed);
                }
            }
        });
    }

    private void transformArrow(float x, float y) {
        float deltaX = x - this.firstX;
        if (!canRotateGimbalYaw()) {
            deltaX = 0.0f;
        }
        float deltaY = y - this.firstY;
        // The arrow distance is compressed to d1^0.7; e.g. delta (30, 40) gives d1 50 and d2 about
        // 15.46, so with a 20 px arrow (threshold 12) it is shown at offset (9.27, 12.37), alpha
        // 0.258 and scale 1.077.
        float d1 = (float) Math.sqrt((double) ((deltaX * deltaX) + (deltaY * deltaY)));
        float d2 = (float) Math.pow((double) d1, 0.7d);
        if (d2 < ((float) this.gimbalArrowW) * 0.6f || d1 < 1.0f) {
            this.gimbalArrow.setVisibility(GONE);
            return;
        }
        this.gimbalArrow.setVisibility(VISIBLE);
        float ratio = d2 / d1;
        float offsetX = deltaX * ratio;
        float offsetY = deltaY * ratio;
        float newX = this.firstX + offsetX;
        float newY = this.firstY + offsetY;
        this.gimbalArrow.setX(newX - ((float) (this.gimbalArrowW / 2)));
        this.gimbalArrow.setY(newY - ((float) (this.gimbalArrowH / 2)));
        this.gimbalArrow.setAlpha(Math.min(0.7f, (d2 / ((float) this.gimbalArrowW)) / 3.0f));
        // asin alone gives only -90..90 degrees, so leftward offsets are mirrored with PI minus
        // the angle; (9.27, 12.37) gives about 53 degrees.
        double orientation = Math.asin((double) (offsetY / d2));
        if (offsetX < 0.0f) {
            orientation = Math.PI - orientation;
        }
        this.gimbalArrow.setRotation((float) Math.toDegrees(orientation));
        float scale = (float) (1.0d + Math.min(0.5d, (d2 / ((float) this.gimbalArrowW)) / 10.0d));
        this.gimbalArrow.setScaleX(scale);
        this.gimbalArrow.setScaleY(scale);
    }

    private void updateGimbal(int newKeyIndex) {
        if (DJISDKManager.getInstance() != null) {
            BaseProduct aircraft = DJISDKManager.getInstance().getProduct();
            if (aircraft != null) {
                // The product is cast to Aircraft to reach its gimbal list.
                List<Gimbal> gimbals = ((Aircraft) aircraft).getGimbals();
                if (gimbals != null) {
                    for (Gimbal g : gimbals) {
                        // Assigns only on a match, so a previously cached gimbal is kept when the
                        // new index is not found.
                        if (g != null && g.getIndex() == newKeyIndex) {
                            this.gimbal = g;
                            return;
                        }
                    }
                }
            }
        }
    }

    public int getKeyIndex() {
        return this.keyIndex;
    }

    public int getSubKeyIndex() {
        return 0;
    }

    public void hide() {
        if (isVisible()) {
            this.gimbalPoint.setVisibility(GONE);
            this.gimbalMove.setVisibility(GONE);
            this.gimbalArrow.setVisibility(GONE);
        }
    }

    public void initView(Context context) {
        inflate(context, R.layout.gimbal_control_point, this);
        this.gimbalPoint = (ImageView) findViewById(R.id.gimbal_control_point);
        this.gimbalMove = (ImageView) findViewById(R.id.gimbal_control_move);
        this.gimbalArrow = (ImageView) findViewById(R.id.gimbal_control_arrow);
        this.vibrator = (Vibrator) context.getSystemService("vibrator");
        // keyIndex is still 0 here, so the initial lookup targets gimbal index 0.
        this.gimbal = getGimbalInstance(this.keyIndex);
        // One builder in SPEED mode is reused for every rotate call.
        this.builder = new Rotation.Builder().mode(RotationMode.SPEED);
    }

    public boolean isVisible() {
        return this.gimbalPoint.getVisibility() == VISIBLE;
    }

    public void onMove(float x, float y) {
        if (canRotateGimbalYaw()) {
            this.gimbalMove.setX(x - (((float) this.gimbalMove.getWidth()) / 2.0f));
        }
        this.gimbalMove.setY(y - (((float) this.gimbalMove.getHeight()) / 2.0f));
        transformArrow(x, y);
        // Only the first move of a drag starts the timer; onMoveEnd nulls the subscription so the
        // next drag starts a new one.
        if (this.gimbalMoveSubscription == null) {
            toggleGimbalRotateBySpeed();
        }
        // The yaw offset is zeroed when yaw is locked, so only pitch reaches the timer.
        this.moveDeltaX = canRotateGimbalYaw() ? x - this.firstX : 0.0f;
        this.moveDeltaY = y - this.firstY;
    }

    public void onMoveEnd() {
        // Clearing the offsets as well stops a timer tick that is already running from sending the
        // previous drag's speed.
        if (!(this.gimbalMoveSubscription == null || this.gimbalMoveSubscription.isUnsubscribed())) {
            this.gimbalMoveSubscription.unsubscribe();
            this.gimbalMoveSubscription = null;
        }
        this.moveDeltaY = 0.0f;
        this.moveDeltaX = 0.0f;
    }

    public void setKeyIndex(int keyIndex) {
    }

    public void show(float x, float y) {
        this.gimbalPoint.setX(x - (((float) this.gimbalPoint.getWidth()) / 2.0f));
        this.gimbalPoint.setY(y - (((float) this.gimbalPoint.getHeight()) / 2.0f));
        this.gimbalMove.setX(x - (((float) this.gimbalMove.getWidth()) / 2.0f));
        this.gimbalMove.setY(y - (((float) this.gimbalMove.getHeight()) / 2.0f));
        this.gimbalPoint.setVisibility(VISIBLE);
        this.gimbalMove.setVisibility(VISIBLE);
        this.firstX = x;
        this.firstY = y;
        // The arrow size is read on the first show, after layout; if it is still 0 it is read
        // again on the next show.
        if (this.gimbalArrowW == 0) {
            this.gimbalArrowW = this.gimbalArrow.getWidth();
            this.gimbalArrowH = this.gimbalArrow.getHeight();
        }
        this.vibrator.vibrate(100);
    }

    public void updateKeyOnIndex(int mainIndex, int i) {
        // Sets the index and looks the gimbal up again at once, replacing the cached one when a
        // match exists.
        this.keyIndex = mainIndex;
        updateGimbal(this.keyIndex);
    }
}

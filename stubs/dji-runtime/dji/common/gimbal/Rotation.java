// Run-time stand-in for the DJI SDK's dji.common.gimbal.Rotation: a gimbal rotation command (angles in
// degrees, or degrees per second in SPEED mode); an axis left at NO_ROTATION stays as it is.
package dji.common.gimbal;

public class Rotation {
    public static final float NO_ROTATION = Float.MAX_VALUE;

    private final RotationMode mode;
    private final float pitch;

    private Rotation(Builder builder) {
        this.mode = builder.mode;
        this.pitch = builder.pitch;
    }

    public RotationMode getMode() {
        return mode;
    }

    public float getPitch() {
        return pitch;
    }

    /**
     * The stand-in gimbal turns its pitch only (roll and yaw are not adjustable) and at once, so
     * roll, yaw and the time a rotation may take are not kept.
     */
    public static final class Builder {
        private RotationMode mode = RotationMode.ABSOLUTE_ANGLE;
        private float pitch = NO_ROTATION;

        public Builder mode(RotationMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder roll(float roll) {
            return this;
        }

        public Builder yaw(float yaw) {
            return this;
        }

        public Builder time(double time) {
            return this;
        }

        public Rotation build() {
            return new Rotation(this);
        }
    }
}

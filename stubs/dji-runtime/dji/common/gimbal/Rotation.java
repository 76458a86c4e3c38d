// Run-time stand-in for the DJI SDK's dji.common.gimbal.Rotation and its Builder: a gimbal rotation
// (mode, pitch, roll, yaw in degrees, time in seconds); holds what the builder was given.
package dji.common.gimbal;

public class Rotation {
    /** An axis the builder was not given does not turn. */
    public static final float NO_ROTATION = Float.MAX_VALUE;

    private final RotationMode mode;
    private final float pitch;
    private final float roll;
    private final float yaw;
    private final double time;

    private Rotation(Builder builder) {
        mode = builder.mode;
        pitch = builder.pitch;
        roll = builder.roll;
        yaw = builder.yaw;
        time = builder.time;
    }

    public RotationMode getMode() {
        return mode;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getYaw() {
        return yaw;
    }

    public double getTime() {
        return time;
    }

    public static final class Builder {
        private RotationMode mode;
        private float pitch = NO_ROTATION;
        private float roll = NO_ROTATION;
        private float yaw = NO_ROTATION;
        private double time;

        public Builder mode(RotationMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder roll(float roll) {
            this.roll = roll;
            return this;
        }

        public Builder yaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public Builder time(double time) {
            this.time = time;
            return this;
        }

        public Rotation build() {
            return new Rotation(this);
        }
    }
}

// Run-time stand-in for the DJI SDK's dji.common.gimbal.Attitude (gimbal angles in degrees).
package dji.common.gimbal;

import java.util.Objects;

public class Attitude {
    private final float pitch;
    private final float roll;
    private final float yaw;

    public Attitude(float pitch, float roll, float yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attitude)) {
            return false;
        }
        final Attitude other = (Attitude) o;
        return pitch == other.pitch && roll == other.roll && yaw == other.yaw;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pitch, roll, yaw);
    }

    @Override
    public String toString() {
        return "(pitch " + pitch + ", roll " + roll + ", yaw " + yaw + ")";
    }
}

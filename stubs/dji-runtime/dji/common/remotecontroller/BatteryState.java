// Run-time stand-in for the DJI SDK's dji.common.remotecontroller.BatteryState: the remote
// controller's battery charge.
package dji.common.remotecontroller;

import java.util.Objects;

public class BatteryState {
    private final int remainingChargeInmAh;
    private final int remainingChargeInPercent;

    public BatteryState(int remainingChargeInmAh, int remainingChargeInPercent) {
        this.remainingChargeInmAh = remainingChargeInmAh;
        this.remainingChargeInPercent = remainingChargeInPercent;
    }

    public int getRemainingChargeInmAh() {
        return remainingChargeInmAh;
    }

    public int getRemainingChargeInPercent() {
        return remainingChargeInPercent;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BatteryState && ((BatteryState) o).remainingChargeInmAh == remainingChargeInmAh
                && ((BatteryState) o).remainingChargeInPercent == remainingChargeInPercent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(remainingChargeInmAh, remainingChargeInPercent);
    }
}

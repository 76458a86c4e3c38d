// Run-time stand-in for the DJI SDK's dji.sdk.gimbal.Gimbal: the stand-in aircraft's gimbal; it
// keeps its attitude and pushes it through KeyManager.
package dji.sdk.gimbal;

import dji.common.gimbal.Attitude;
import dji.keysdk.GimbalKey;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseComponent;

public class Gimbal extends BaseComponent {
    private Attitude attitude = new Attitude(0f, 0f, 0f);

    public Gimbal(int index, String serialNumber, String firmwareVersion) {
        super(index, serialNumber, firmwareVersion);
    }

    // ---- stand-in hooks (not SDK members) ----

    public synchronized Attitude standInAttitude() {
        return attitude;
    }

    public synchronized void standInSetAttitude(Attitude attitude) {
        this.attitude = attitude;
        KeyManager.getInstance().standInPush(GimbalKey.create(GimbalKey.ATTITUDE_IN_DEGREES, getIndex()), attitude);
    }
}

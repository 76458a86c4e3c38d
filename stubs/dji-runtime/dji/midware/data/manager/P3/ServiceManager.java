// Run-time stand-in for the DJI SDK's dji.midware.data.manager.P3.ServiceManager: nothing runs
// behind it here, so there is nothing to destroy.
package dji.midware.data.manager.P3;

public class ServiceManager {
    private ServiceManager() {
    }

    public static void destroyOuter() {
    }
}

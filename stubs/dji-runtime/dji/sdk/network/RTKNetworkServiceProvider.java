// Run-time stand-in for the DJI SDK's dji.sdk.network.RTKNetworkServiceProvider: the network RTK
// service (corrections from a caster on the internet). None is started here, so its state never
// changes and the state callbacks are kept without being called.
package dji.sdk.network;

import dji.common.flightcontroller.rtk.NetworkServiceState;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RTKNetworkServiceProvider {
    private static RTKNetworkServiceProvider instance;

    private final Set<NetworkServiceState.Callback> stateCallbacks = new CopyOnWriteArraySet<>();

    private RTKNetworkServiceProvider() {
    }

    public static synchronized RTKNetworkServiceProvider getInstance() {
        if (instance == null) {
            instance = new RTKNetworkServiceProvider();
        }
        return instance;
    }

    public void addNetworkServiceStateCallback(NetworkServiceState.Callback callback) {
        stateCallbacks.add(callback);
    }

    public void removeNetworkServiceStateCallback(NetworkServiceState.Callback callback) {
        stateCallbacks.remove(callback);
    }
}

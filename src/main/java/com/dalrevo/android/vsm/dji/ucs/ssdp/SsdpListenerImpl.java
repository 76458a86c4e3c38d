/*
 * Receives SSDP messages through its DjiSsdpListener base class and fans each one out on the
 * listenerWorker handler. The primary listener gets it first, then every additional listener. The
 * constructor hands the base class fixed values, and getRtspLocation supplies the current
 * rtspLocation.
 */
package com.dalrevo.android.vsm.dji.ucs.ssdp;

import android.content.Context;
import android.os.Handler;

import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.ucs.ssdp.DjiSsdpListener;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Provider;

public class SsdpListenerImpl extends DjiSsdpListener {
    /**
     * Public and mutable; getRtspLocation returns whatever is here, which is null until it is
     * assigned.
     */
    public String rtspLocation;
    /**
     * Delivery order among these listeners is undefined, and adding the same listener twice keeps
     * only one copy. UcsServerSSDPAdapter adds itself here in its constructor.
     */
    private Set<SSDPMessageListener> additionalSsdpMessageListeners = new HashSet<>();
    private SSDPMessageListener ssdpMessageListener;
    private final Handler listenerWorker;


    public SsdpListenerImpl(VehicleModelContainer vehicleModelContainer,
                            Context context, BaseVsmAppPrefs settings, Provider<VsmToUcsConnector> ucsConnector,
                            SSDPMessageListener ssdpMessageListener, Handler listenerWorker) {
        super(vehicleModelContainer, context, settings, 10000L, ucsConnector, "DJI Android VSM", "DJI Android Video");
        this.ssdpMessageListener = ssdpMessageListener;
        this.listenerWorker = listenerWorker;
    }

    @Override
    public void onMessageReceived(final String message, final InetAddress netAddr) {
        // Posting lets the receiving thread return at once; all listeners are then called one
        // after another on listenerWorker.
        listenerWorker.post(new Runnable() {
            @Override
            public void run() {
                if (ssdpMessageListener != null) {
                    ssdpMessageListener.messageReceived(message, netAddr);
                }

                if (additionalSsdpMessageListeners.size() > 0) {
                    for (SSDPMessageListener sl : additionalSsdpMessageListeners) {
                        sl.messageReceived(message, netAddr);
                    }
                }
            }
        });
    }

    @Override
    protected String getRtspLocation() {
        return rtspLocation;
    }

    /**
     * Passing null disables the primary listener; additional listeners still receive messages.
     */
    public void setSsdpMessageListener(SSDPMessageListener ssdpMessageListener) {
        this.ssdpMessageListener = ssdpMessageListener;
    }

    public void addAdditionalSsdpMessageListener(SSDPMessageListener sl) {
        additionalSsdpMessageListeners.add(sl);
    }

    public void removeAdditionalSsdpMessageListener(SSDPMessageListener sl) {
        additionalSsdpMessageListeners.remove(sl);
    }
}

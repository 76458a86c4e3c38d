package com.dalrevo.android.vsm.dji.ucs.ssdp;

import java.net.InetAddress;

/**
 * Receives the raw text of each SSDP message together with the address it came from.
 */
public interface SSDPMessageListener {
    void messageReceived(String message, InetAddress netAddr);
}

/*
 * Lifecycle contract for an SSDP service, plus the start lines used to classify messages and
 * common header names.
 */
package com.dalrevo.android.connector.ssdp;

public interface SsdpService {

    void startSsdp();
    void stopSsdp();
    boolean isRunning();

    /**
     * Compared for exact equality with a message's whole first line.
     */
    String SL_MSEARCH = "M-SEARCH * HTTP/1.1";
    String SL_NOTIFY = "NOTIFY * HTTP/1.1";

    String LOCATION = "Location";
    String NT = "NT";
    String ST = "ST";
    String USN = "USN";
    String ID = "ID";
}

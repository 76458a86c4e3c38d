package com.dalrevo.android.vsm.dji.gpr.logic;

import com.dalrevo.android.vsm.dji.gpr.protocol.Version;

/**
 * Whether the Skyhub answers pings, and with which protocol version.
 */
public abstract class ConnectionStatus {

    /**
     * The single shared instance for the disconnected state, so it can be compared by identity or
     * checked with isConnected.
     */
    public static final ConnectionStatus NotConnected = new ConnectionStatus() {
        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public String toString() {
            return "NotConnected";
        }
    };

    /**
     * Private, so only classes nested in this file, Connected and the NotConnected singleton, can
     * extend it. When isConnected returns true, the status can be cast to Connected.
     */
    private ConnectionStatus() {
    }

    public abstract boolean isConnected();

    public static final class Connected extends ConnectionStatus {
        private final Version skyhubProtocolVersion;
        /**
         * Null until the Skyhub's telemetry reports it.
         */
        private final Boolean isMissionExecutionAvailable;

        /**
         * Instances are immutable. The mission flag can be passed as null until telemetry reports
         * it.
         */
        public Connected(Version skyhubProtocolVersion, Boolean isMissionExecutionAvailable) {
            this.skyhubProtocolVersion = skyhubProtocolVersion;
            this.isMissionExecutionAvailable = isMissionExecutionAvailable;
        }

        public Version getSkyhubProtocolVersion() {
            return skyhubProtocolVersion;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public String toString() {
            // The mission flag prints as null while it is unreported.
            return "Connected(" + skyhubProtocolVersion + ", " + isMissionExecutionAvailable + ")";
        }
    }
}

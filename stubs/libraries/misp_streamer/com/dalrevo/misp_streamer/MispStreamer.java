// Stand-in for the MISP streamer library (com.dalrevo.misp_streamer), which no registry serves:
// only the members the video server client calls. A "udp://host:port" target gets the fed H.264
// bytes for real, in datagrams of up to 1316 bytes; telemetry is kept but not sent. A URTP target
// ("urtp+connect://...") stays INITIALIZING, as with a server that never answers.
package com.dalrevo.misp_streamer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;

public class MispStreamer {
    private static final int MAX_DATAGRAM = 1316;

    public enum Status {
        INITIALIZING,
        OPERATIONAL,
        CONNECTION_FAILURE,
        STREAMING_PROTOCOL_BAD_VERSION,
        OTHER_FAILURE,
        FINISHED
    }

    public interface StatusListener {
        void OnChange(Status status);
    }

    public interface QueueStatusListener {
        /** true while the send queue is full */
        void OnChange(boolean overflow);
    }

    public static class Params {
        public String tailNumber;
        public String vehicleId;
        public String targetUri;
        public long transcodeBitrate;
        public float transcodeScale;
        public int transcodeFramerateLimit;
    }

    public static class Telemetry {
        public Double latitude;
        public Double longitude;
        public Double altitude;
        public Double heading;
        public Double pitch;
        public Double roll;
        public Double sensorHorizontalFov;
        public Double sensorVerticalFov;
        public Double sensorRelativeAzimuth;
        public Double sensorRelativeElevation;
        public Double sensorRelativeRoll;
        public Double slantRange;
        public Double cameraFocalLength;
        public String platformDesignation;
        public String cameraModel;
        public String cameraManufacturer;
    }

    private final Params params;
    private StatusListener statusListener;
    private QueueStatusListener queueStatusListener;
    private volatile Telemetry telemetry;
    private DatagramSocket socket;
    private InetSocketAddress target;

    public MispStreamer(Params params) {
        this.params = params;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setQueueStatusListener(QueueStatusListener queueStatusListener) {
        this.queueStatusListener = queueStatusListener;
    }

    public void setTailNumber(String tailNumber) {
        params.tailNumber = tailNumber;
    }

    public synchronized void start() {
        notifyStatus(Status.INITIALIZING);
        final URI uri = URI.create(params.targetUri);
        if (!"udp".equals(uri.getScheme())) {
            return;
        }
        try {
            socket = new DatagramSocket();
            target = new InetSocketAddress(uri.getHost(), uri.getPort());
        } catch (IOException | IllegalArgumentException e) {
            notifyStatus(Status.CONNECTION_FAILURE);
            return;
        }
        notifyStatus(Status.OPERATIONAL);
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        notifyStatus(Status.FINISHED);
    }

    public synchronized void feedData(byte[] data, int offset, int length) {
        if (socket == null) {
            return;
        }
        try {
            for (int sent = 0; sent < length; sent += MAX_DATAGRAM) {
                socket.send(new DatagramPacket(data, offset + sent, Math.min(MAX_DATAGRAM, length - sent), target));
            }
        } catch (IOException e) {
            socket.close();
            socket = null;
            notifyStatus(Status.CONNECTION_FAILURE);
        }
    }

    public void feedTelemetry(Telemetry telemetry) {
        this.telemetry = telemetry;
    }

    /** URTP is not spoken here. */
    public int getUrtpVersion() {
        return 0;
    }

    public int getUrtpPeerVersion() {
        return 0;
    }

    private void notifyStatus(Status status) {
        if (statusListener != null) {
            statusListener.OnChange(status);
        }
    }
}

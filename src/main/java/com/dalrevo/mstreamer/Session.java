package com.dalrevo.mstreamer;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * What an RTSP client publishes: a name, a destination and its tracks (0 = video, 1 = audio).
 * The sync methods block and run on the client's worker.
 */
public class Session {

    /**
     * Track ids are array indexes and also the n of "trackID=n" in the SDP.
     */
    public static final int TRACK_VIDEO = 0;
    public static final int TRACK_AUDIO = 1;

    /**
     * Creation time in ms, used as both the id and the version in the SDP origin line.
     */
    private final long timestamp = System.currentTimeMillis();
    private String sessionName = "Unnamed";
    private String destinationHost;
    private InetAddress destination;
    /**
     * Indexed by TRACK_VIDEO and TRACK_AUDIO; a null slot means the session has no such track.
     */
    private final Stream[] tracks = new Stream[2];

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void addVideoTrack(Stream videoStream) {
        tracks[TRACK_VIDEO] = videoStream;
    }

    /**
     * @return the track or null when the session has none with this id
     */
    public Stream getTrack(int trackId) {
        // Any id outside 0..1 gives null instead of throwing.
        return trackId >= 0 && trackId < tracks.length ? tracks[trackId] : null;
    }

    /**
     * The host name is resolved in {@link #syncConfigure()}.
     */
    public void setDestination(String host) {
        this.destinationHost = host;
    }

    /**
     * Resolves the destination and configures every track.
     * @throws IOException when the host can't be resolved or a track can't be configured
     */
    public void syncConfigure() throws IOException {
        if (tracks[TRACK_VIDEO] == null && tracks[TRACK_AUDIO] == null) {
            throw new IOException("Session has no track");
        }
        // Resolved before any track is touched, so a bad host fails first; a null host resolves to
        // the loopback address.
        destination = InetAddress.getByName(destinationHost);
        for (Stream stream : tracks) {
            if (stream != null) {
                // Every track gets the address before its configure.
                stream.setDestinationAddress(destination);
                stream.configure();
            }
        }
    }

    public void syncStart() throws IOException {
        for (Stream stream : tracks) {
            if (stream != null) {
                stream.start();
            }
        }
    }

    public void stop() {
        for (Stream stream : tracks) {
            if (stream != null) {
                stream.stop();
            }
        }
    }

    /**
     * SDP of the session, valid after {@link #syncConfigure()}; each track is controlled as
     * "trackID=n".
     */
    public String getSessionDescription() {
        // Needs syncConfigure first: before it destination is null and this throws.
        final String address = (destination instanceof Inet6Address ? "IN IP6 " : "IN IP4 ") + destination.getHostAddress();
        // Session part of the SDP, each line ending in CRLF; the origin uses the creation time for
        // id and version, and the connection line names the destination.
        final StringBuilder sdp = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(timestamp).append(' ').append(timestamp).append(' ').append(address).append("\r\n")
                .append("s=").append(sessionName).append("\r\n")
                .append("c=").append(address).append("\r\n")
                .append("t=0 0\r\n");
        for (int trackId = 0; trackId < tracks.length; trackId++) {
            if (tracks[trackId] != null) {
                // Each track adds its media lines, then the control attribute that names it, for
                // example trackID=1 for audio.
                sdp.append(tracks[trackId].getSessionDescription())
                        .append("a=control:trackID=").append(trackId).append("\r\n");
            }
        }
        return sdp.toString();
    }
}

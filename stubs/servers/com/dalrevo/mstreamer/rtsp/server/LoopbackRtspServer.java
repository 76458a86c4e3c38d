// Stand-in for an RTSP server that takes published streams (the server the RTSP client job talks to):
// the project's own RtspServer interface over its RtspRequest/RtspResponse, on loopback only.
// It answers OPTIONS, ANNOUNCE, SETUP (interleaved TCP transport only), RECORD and TEARDOWN and
// keeps the announced SDP and the RTP packets of channel 0.
package com.dalrevo.mstreamer.rtsp.server;

import com.dalrevo.android.model.network.HttpStatus;
import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.mstreamer.Session;
import com.dalrevo.mstreamer.rtsp.common.CommonClientServer;
import com.dalrevo.mstreamer.rtsp.common.RtspRequest;
import com.dalrevo.mstreamer.rtsp.common.RtspResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class LoopbackRtspServer implements RtspServer {
    private static final String TAG = "LoopbackRtspServer";
    private static final String SESSION_ID = "1185d20035702ca";

    private final Logger logger;
    private String serverName = DEFAULT_SERVER_NAME;
    private int port = DEFAULT_RTSP_PORT;
    private ServerSocket serverSocket;
    private volatile boolean streaming;

    public final List<String> methods = new CopyOnWriteArrayList<>();
    public volatile String announcedSdp;
    public final BlockingQueue<byte[]> rtpPackets = new LinkedBlockingQueue<>();

    public LoopbackRtspServer(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void setTransportMode(boolean isTcpTransport, boolean isMulticast) {
        if (!isTcpTransport || isMulticast) {
            throw new UnsupportedOperationException("interleaved TCP transport only");
        }
    }

    @Override
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /** 0 takes any free port; see {@link #getLocalPort()}. */
    @Override
    public void setServerPort(int port) {
        this.port = port;
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public boolean isStreaming() {
        return streaming;
    }

    @Override
    public WeakHashMap<Session, Object> getSessions() {
        return new WeakHashMap<>();
    }

    @Override
    public void setAuthorization(String user, String pass) {
        throw new UnsupportedOperationException("no authorization");
    }

    @Override
    public boolean isRunning() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    @Override
    public void start() {
        try {
            serverSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final Thread thread = new Thread(() -> {
            while (isRunning()) {
                try (Socket socket = serverSocket.accept()) {
                    serve(new BufferedInputStream(socket.getInputStream()), socket.getOutputStream());
                } catch (IOException e) {
                    logger.d(TAG, "connection ended: " + e.getMessage());
                }
                streaming = false;
            }
        }, TAG);
        thread.start();
    }

    @Override
    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignore) {
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        int b;
        while ((b = in.read()) != -1) {
            if (b == '$') {
                final int channel = in.read();
                final int length = (in.read() << 8) | in.read();
                final byte[] packet = in.readNBytes(length);
                if (channel == 0) {
                    rtpPackets.add(packet);
                }
                continue;
            }
            final StringBuilder head = new StringBuilder().append((char) b);
            while (head.indexOf(CommonClientServer.CRLF + CommonClientServer.CRLF) < 0) {
                if ((b = in.read()) == -1) {
                    return;
                }
                head.append((char) b);
            }
            final RtspRequest request = RtspRequest.parseRequest(new BufferedReader(new StringReader(head.toString())), logger);
            final String contentLength = request.headers.get(CommonClientServer.CONTENT_LENGTH.toLowerCase());
            if (contentLength != null) {
                request.content = new String(in.readNBytes(Integer.parseInt(contentLength.trim())), StandardCharsets.UTF_8);
            }
            methods.add(request.method);
            final RtspResponse.Builder response = RtspResponse.newBuilder(request)
                    .setStatus(HttpStatus.OK)
                    .addHeader(CommonClientServer.SERVER, serverName)
                    .addHeader(CommonClientServer.SESSION, SESSION_ID);
            switch (request.method) {
                case RtspRequest.METHOD_OPTIONS:
                    response.addHeader(CommonClientServer.PUBLIC, "OPTIONS, ANNOUNCE, SETUP, RECORD, TEARDOWN");
                    break;
                case RtspRequest.METHOD_ANNOUNCE:
                    announcedSdp = request.content;
                    break;
                case RtspRequest.METHOD_SETUP:
                    final String transport = request.headers.get(CommonClientServer.TRANSPORT.toLowerCase());
                    if (transport != null && transport.contains("interleaved=")) {
                        response.addHeader(CommonClientServer.TRANSPORT, transport.trim());
                    } else {
                        response.setStatus(HttpStatus.UNSUPPORTED_TRANSPORT);
                    }
                    break;
                case RtspRequest.METHOD_RECORD:
                    streaming = true;
                    break;
                case RtspRequest.METHOD_TEARDOWN:
                    streaming = false;
                    break;
                default:
                    response.setStatus(HttpStatus.METHOD_NOT_ALLOWED);
            }
            response.build().send(out, logger);
            if (RtspRequest.METHOD_TEARDOWN.equals(request.method)) {
                return;
            }
        }
    }
}

/*
 * Plays the ground-station end of the app's protobuf link for tests. The constructor starts a
 * daemon reader thread and then sends a Register_peer that announces a server peer with the given
 * version. The reader answers every peer or device registration with STATUS_OK under the same
 * message and device ids, queues every message it reads, and ends the queue with the CLOSED
 * marker. Tests take messages through next or poll, and command sends a request and waits in that
 * same queue for its response. send is synchronized because both the reader thread and the test
 * thread write to the one socket.
 */
package com.dalrevo.android.vsm.dji.ucs;

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Peer_type;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_peer;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Test side of the station: a loopback client that registers as a peer, accepts every device
 * registration and hands each received message to the test.
 */
public final class TestStation implements AutoCloseable {
    /**
     * An end marker compared by identity in next; using the default instance keeps null out of the
     * queue, since poll reports a timeout with null.
     */
    public static final Vsm_message CLOSED = Vsm_message.getDefaultInstance();
    private final BlockingQueue<Vsm_message> received = new LinkedBlockingQueue<>();
    private final Socket socket;
    /**
     * Command ids are pre-incremented from here, so the first command goes out as 5001, clear of
     * the id 1 used by the registration.
     */
    private int messageIds = 5000;

    public TestStation(int port, int major, int minor) throws IOException, InterruptedException {
        this(connect(port), major, minor);
    }

    /**
     * The app reports its port just before its acceptor binds: a refused link is tried again for 5 s.
     */
    private static Socket connect(int port) throws IOException, InterruptedException {
        // Only ConnectException is retried, every 50 ms; after the 5000 ms deadline the last
        // refusal is rethrown, and any other IOException ends the attempt at once.
        final long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (ConnectException refused) {
                if (System.currentTimeMillis() >= end) {
                    throw refused;
                }
                Thread.sleep(50);
            }
        }
    }

    /**
     * The station on a link the app opened to it.
     */
    public TestStation(Socket socket, int major, int minor) throws IOException {
        this.socket = socket;
        // The reader starts before the registration is sent, so nothing the app sends in answer is
        // left unread.
        final Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
        send(Vsm_message.newBuilder().setMessageId(1).setDeviceId(0).setRegisterPeer(Register_peer.newBuilder()
                .setPeerId(77).setVersionMajor(major).setVersionMinor(minor).setPeerType(Peer_type.PEER_TYPE_SERVER)).build());
    }

    private void read() {
        try {
            Vsm_message message;
            // parseDelimitedFrom returns null at a clean end of stream, which ends the loop; the
            // acknowledgement is sent before the message is queued, so a test that sees a
            // registration knows it was already answered.
            while ((message = Vsm_message.parseDelimitedFrom(socket.getInputStream())) != null) {
                if (message.hasRegisterPeer() || message.hasRegisterDevice()) {
                    send(Vsm_message.newBuilder().setMessageId(message.getMessageId()).setDeviceId(message.getDeviceId())
                            .setDeviceResponse(Device_response.newBuilder().setCode(Status_code.STATUS_OK)).build());
                }
                received.add(message);
            }
        } catch (IOException ignored) {
        }
        // Queued both after a clean end and after an IOException such as the one raised when close
        // shuts the socket during a read.
        received.add(CLOSED);
    }

    synchronized void send(Vsm_message message) throws IOException {
        message.writeDelimitedTo(socket.getOutputStream());
        socket.getOutputStream().flush();
    }

    /**
     * The next message that matches, or CLOSED when the app ends the link; fails after 10 s.
     */
    public Vsm_message next(Predicate<Vsm_message> wanted) throws InterruptedException {
        // One deadline covers the whole search, so messages skipped for not matching use up the
        // same 10 s instead of restarting it; once the time is spent, poll returns without
        // waiting.
        final long deadline = System.currentTimeMillis() + 10000;
        Vsm_message message;
        do {
            message = received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (message == null) {
                throw new AssertionError("No expected message from the app");
            }
        } while (message != CLOSED && !wanted.test(message));
        return message;
    }

    /**
     * The next message within the given time, or null.
     */
    Vsm_message poll(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public Device_response command(int deviceId, Device_command.Builder command) throws Exception {
        final int messageId = ++messageIds;
        send(Vsm_message.newBuilder().setMessageId(messageId).setDeviceId(deviceId).setResponseRequired(true)
                .addDeviceCommands(command).build());
        // The response is matched by message id and by carrying a device_response; any other
        // message read before it is taken off the queue and dropped.
        return next(m -> m.getMessageId() == messageId && m.hasDeviceResponse()).getDeviceResponse();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}

/*
 * Tests SocketConnector against a plain ServerSocket on loopback that plays the peer and writes
 * raw encoded frames. The tests check that a frame split across writes is reassembled, that a
 * malformed frame leads to an error and then a close, that a connection reset closes the session,
 * and that closeNonBlocking calls its callback. Each test binds port 0, connects the connector,
 * and in the first two accepts the peer socket. A MessageFuture whose predicate accepts any
 * message waits for the first decoded message.
 */
package com.dalrevo.messaging.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevo.messaging.api.MessageFuture;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.messaging.api.MessageSessionEvent;
import com.dalrevo.messaging.api.MessageSessionListenerAdapter;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;
import com.dalrevo.ucs.vsm.proto.codec.ProtoCodecFactory;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SocketConnectorTest {
    @Test
    public void readsFramesInPiecesAndClosesOnAMalformedOne() throws Exception {
        final SocketConnector connector = new SocketConnector(new ProtoCodecFactory(), 2);
        // Listeners run on the connector's threads while the test thread reads the list, so a
        // concurrent list is used and the order of events is kept.
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch closed = new CountDownLatch(1);
        connector.addSessionListener(new MessageSessionListenerAdapter() {
            @Override
            public void sessionClosed(MessageSessionEvent event) {
                events.add("closed");
                closed.countDown();
            }

            @Override
            public void sessionError(MessageSessionEvent event) {
                events.add("error");
            }
        });
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final MessageSession session = connector.connect(new InetSocketAddress(server.getInetAddress(), server.getLocalPort()));
            // The future is created before the peer writes anything, so the first decoded message
            // is caught.
            final MessageFuture response = new MessageFuture(session, message -> true);
            final Vsm_message message = Vsm_message.newBuilder().setMessageId(5).setDeviceId(9).build();
            final byte[] frame = new ProtoCodecFactory().getEncoder().encode(message);
            try (Socket peer = server.accept()) {
                final OutputStream output = peer.getOutputStream();
                // Only the first two bytes are sent, then 100 ms later the rest. The decoder must
                // therefore hold a partial frame and complete it on a later read.
                output.write(frame, 0, 2);
                output.flush();
                Thread.sleep(100);
                output.write(frame, 2, frame.length - 2);
                output.flush();
                assertEquals(message, response.get(5, TimeUnit.SECONDS));

                // A size beyond any frame: the connector reports the error, then closes.
                output.write(new byte[]{-1, -1, -1, -1, 7});
                output.flush();
                assertTrue(closed.await(5, TimeUnit.SECONDS));
            }
        }
        // The error must be reported before the close, and each only once.
        assertEquals(List.of("error", "closed"), events);
    }

    @Test
    public void aPeerThatResetsTheConnectionClosesTheSession() throws Exception {
        final SocketConnector connector = new SocketConnector(new ProtoCodecFactory(), 2);
        final CountDownLatch closed = new CountDownLatch(1);
        connector.addSessionListener(new MessageSessionListenerAdapter() {
            @Override
            public void sessionClosed(MessageSessionEvent event) {
                closed.countDown();
            }
        });
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final MessageSession session = connector.connect(new InetSocketAddress(server.getInetAddress(), server.getLocalPort()));
            final MessageFuture response = new MessageFuture(session, message -> true);
            final Vsm_message message = Vsm_message.newBuilder().setMessageId(5).setDeviceId(9).build();
            // With SO_LINGER set to 0, closing the peer socket at the end of this block sends a
            // TCP reset rather than a normal end of stream. The connector's failed read must still
            // end in sessionClosed.
            try (Socket peer = server.accept()) {
                peer.getOutputStream().write(new ProtoCodecFactory().getEncoder().encode(message));
                assertEquals(message, response.get(5, TimeUnit.SECONDS));

                // The peer drops the link with a reset instead of an orderly end of stream.
                peer.setSoLinger(true, 0);
            }
            assertTrue("no sessionClosed after the reset", closed.await(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void aSessionClosedWithoutBlockingTellsItsListener() throws Exception {
        final SocketConnector connector = new SocketConnector(new ProtoCodecFactory(), 2);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final MessageSession session = connector.connect(new InetSocketAddress(server.getInetAddress(), server.getLocalPort()));
            final CountDownLatch closed = new CountDownLatch(1);
            // The server never accepts this connection. The callback alone shows that the close
            // finished without the test thread blocking.
            session.closeNonBlocking(closedSession -> closed.countDown());
            assertTrue(closed.await(5, TimeUnit.SECONDS));
        }
    }
}

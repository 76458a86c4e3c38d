/*
 * Runs a MINA acceptor and connector over a loopback TCP port. The tests cover request and
 * response pairing through MessageFuture, waiting on a future inside a listener, frames split
 * across TCP writes, and close notification. The acceptor's listener puts each received message in
 * received. It answers with a device response that copies the message id, and counts down
 * serverSessionClosed when a server session closes. Each test gets fresh instances, started in
 * startAcceptor and closed in stop.
 */
package com.dalrevo.messaging.mina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrevo.messaging.api.MessageEvent;
import com.dalrevo.messaging.api.MessageFuture;
import com.dalrevo.messaging.api.MessageListenerAdapter;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.messaging.api.MessageSessionEvent;
import com.dalrevo.messaging.api.MessageSessionListenerAdapter;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_peer;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;
import com.dalrevo.ucs.vsm.proto.codec.ProtoCodecFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MinaMessagingTest {
    /**
     * Message id 7 is what the response filter matches, because the acceptor's answer copies the
     * request's id.
     */
    private static final Vsm_message PEER = Vsm_message.newBuilder().setMessageId(7)
            .setRegisterPeer(Register_peer.newBuilder().setPeerId(42).setVersionBuild("3.4.0")).build();

    private final MinaAcceptor acceptor = new MinaAcceptor(new ProtoCodecFactory(), 1, 4);
    private final MinaConnector connector = new MinaConnector(new ProtoCodecFactory(), 1, 4);
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private final CountDownLatch serverSessionClosed = new CountDownLatch(1);
    private InetSocketAddress address;

    @Before
    public void startAcceptor() throws IOException {
        // Port 0 makes the OS pick a free port; the probe is closed at once so the acceptor can
        // bind that port itself.
        try (ServerSocket probe = new ServerSocket(0)) {
            address = new InetSocketAddress("localhost", probe.getLocalPort());
        }
        acceptor.addSessionListener(new MessageSessionListenerAdapter() {
            @Override
            public void sessionOpened(MessageSessionEvent event) {
                final MessageSession session = event.getSession();
                // Added per session as it opens, so the reply goes out on the same session the
                // request came in on.
                session.addListener(new MessageListenerAdapter() {
                    @Override
                    public void messageReceived(MessageEvent messageEvent) {
                        final Vsm_message message = (Vsm_message) messageEvent.getMessage();
                        received.add(message);
                        // Answers like the station answers a registration.
                        session.sendAsync(Vsm_message.newBuilder().setMessageId(message.getMessageId())
                                .setDeviceResponse(Device_response.newBuilder().setCode(Status_code.STATUS_OK)).build());
                    }
                });
            }

            @Override
            public void sessionClosed(MessageSessionEvent event) {
                serverSessionClosed.countDown();
            }
        });
        acceptor.start(address);
    }

    @After
    public void stop() {
        connector.close();
        acceptor.stop();
    }

    @Test
    public void requestGetsItsResponseThroughMessageFuture() throws Exception {
        final MessageSession session = connector.connect(address);
        // Created before sending so a fast answer cannot arrive before the future is listening.
        final MessageFuture response = new MessageFuture(session,
                message -> ((Vsm_message) message).getMessageId() == PEER.getMessageId());

        // This get waits only for the write, not for the answer.
        session.sendAsync(PEER).get(5, TimeUnit.SECONDS);

        // The acceptor decoded a message equal field for field to the one sent.
        assertEquals(PEER, received.poll(5, TimeUnit.SECONDS));
        final Vsm_message answer = (Vsm_message) response.get(5, TimeUnit.SECONDS);
        assertEquals(Status_code.STATUS_OK, answer.getDeviceResponse().getCode());
    }

    @Test
    public void aListenerMayWaitForTheNextMessageOfItsSession() throws Exception {
        final MessageSession session = connector.connect(address);
        // Made before anything is sent, so message 2 is caught whether it arrives before or after
        // the listener starts waiting.
        final MessageFuture second = new MessageFuture(session, message -> ((Vsm_message) message).getMessageId() == 2);
        final BlockingQueue<Object> waited = new LinkedBlockingQueue<>();
        // Waits inside the callback, as the device registration waits for the station's answer.
        session.addListener(new MessageListenerAdapter() {
            @Override
            public void messageReceived(MessageEvent event) {
                try {
                    // Blocks inside the callback for message 1. It returns message 2 only if the
                    // session keeps delivering messages while this callback still runs. Otherwise
                    // a TimeoutException is queued after five seconds.
                    waited.add(second.get(5, TimeUnit.SECONDS));
                } catch (Exception e) {
                    waited.add(e);
                }
            }
        }, message -> ((Vsm_message) message).getMessageId() == 1);

        // Neither send is awaited. The client receives ids 1 and 2 because the acceptor answers
        // each with the same id. The answer to 1 fires the waiting listener, and the answer to 2
        // completes second.
        session.sendAsync(Vsm_message.newBuilder().setMessageId(1).build());
        session.sendAsync(Vsm_message.newBuilder().setMessageId(2).build());

        // A queued exception, or null after ten seconds, both fail the instanceof check.
        assertTrue(waited.poll(10, TimeUnit.SECONDS) instanceof Vsm_message);
    }

    @Test
    public void framesArrivingInPiecesAreReadWhole() throws Exception {
        // The second frame differs by its device id, so the two decoded messages can be told
        // apart.
        final byte[] first = new ProtoCodecFactory().getEncoder().encode(PEER);
        final byte[] second = new ProtoCodecFactory().getEncoder().encode(Vsm_message.newBuilder().setDeviceId(3).build());
        try (Socket socket = new Socket(address.getHostString(), address.getPort())) {
            final OutputStream output = socket.getOutputStream();
            // First one byte, then all but the last two, with flushes and pauses so the parts are
            // likely to reach the acceptor as separate reads; the decoder must keep partial data
            // between reads.
            output.write(first, 0, 1);
            output.flush();
            Thread.sleep(100);
            output.write(first, 1, first.length - 3);
            output.flush();
            Thread.sleep(100);
            // The end of one frame and a whole frame in one write.
            final byte[] rest = Arrays.copyOf(Arrays.copyOfRange(first, first.length - 2, first.length), 2 + second.length);
            // copyOf padded the two-byte tail with zeros to the full length; this overwrites those
            // zeros, from index 2 on, with the whole second frame.
            System.arraycopy(second, 0, rest, 2, second.length);
            output.write(rest);
            output.flush();

            // The raw socket reads nothing back, so only the acceptor's received queue shows that
            // both frames were decoded.
            final Object one = received.poll(5, TimeUnit.SECONDS);
            final Object two = received.poll(5, TimeUnit.SECONDS);
            // Listeners run on a pool, so the two may come in either order.
            assertTrue(PEER.equals(one) ? ((Vsm_message) two).getDeviceId() == 3 : PEER.equals(two));
        }
    }

    @Test
    public void closingASessionFiresTheCloseListeners() throws Exception {
        final MessageSession session = connector.connect(address);
        // Its filter never matches, so this future can only end through the session closing.
        final MessageFuture neverAnswered = new MessageFuture(session, message -> false);
        final CountDownLatch closed = new CountDownLatch(1);

        // Returns at once; the callback counts down closed when the close has finished.
        session.closeNonBlocking(s -> closed.countDown());

        assertTrue(closed.await(5, TimeUnit.SECONDS));
        // The server side also sees the close, which shows it travelled over the connection.
        assertTrue(serverSessionClosed.await(5, TimeUnit.SECONDS));
        assertFalse(session.isOpened());
        try {
            neverAnswered.get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            // A future still pending when its session closes fails with an IOException cause
            // instead of waiting out its timeout.
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}
